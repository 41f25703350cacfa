/*
 * Files, lists and closes player reports, holding them in memory by id and mirroring each one into
 * reports.yml. The constructor reloads saved reports and next-id, and every save writes next-id
 * again so numbering carries on across restarts. file() checks the enabled flag, self-reports and
 * a per-reporter cooldown. It then stores the report, alerts staff with clickable buttons and
 * writes an audit line. close() and clear() mark reports closed and then prune the oldest closed
 * ones beyond a configured limit. Cooldowns are held only in memory and reset on restart.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Chat;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.config.Yaml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * {@code /report}.
 *
 * <p>When a report is filed the staff on duty are told at once, with buttons to
 * open the case, teleport to the reported player, and close it. Reports are
 * numbered, kept across restarts, and prunable.
 */
public final class ReportService {

    /**
     * Everything but open and closedBy is final. Any change to those two must be followed by
     * save(), or it is lost on restart.
     */
    public static final class Report {
        public final int id;
        public final UUID reporter;
        public final String reporterName;
        public final UUID target;
        public final String targetName;
        public final String reason;
        public final long time;
        public boolean open = true;
        /** Who closed/actioned it. */
        public String closedBy = "";

        Report(int id, UUID reporter, String reporterName, UUID target, String targetName, String reason, long time) {
            this.id = id;
            this.reporter = reporter;
            this.reporterName = reporterName;
            this.target = target;
            this.targetName = targetName;
            this.reason = reason;
            this.time = time;
        }
    }

    private final ForgeAdminPlugin plugin;
    private final Yaml yaml;
    private final Map<Integer, Report> reports = new HashMap<Integer, Report>();
    private final Map<UUID, Long> cooldowns = new HashMap<UUID, Long>();
    private int nextId;

    public ReportService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
        this.yaml = new Yaml(plugin, new File(plugin.getDataFolder(), "reports.yml"));
        // Math.max keeps ids at 1 or above even if the file holds 0 or a negative next-id.
        nextId = Math.max(1, yaml.get().getInt("next-id", 1));
        ConfigurationSection section = yaml.get().getConfigurationSection("reports");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection s = section.getConfigurationSection(key);
                // An entry whose key is not an integer, or that throws any RuntimeException while
                // it is read, is skipped in memory but left in the file.
                try {
                    Report r = new Report(Integer.parseInt(key), Yaml.uuid(s.getString("reporter")),
                            s.getString("reporter-name", "?"), Yaml.uuid(s.getString("target")),
                            s.getString("target-name", "?"), s.getString("reason", ""), s.getLong("time"));
                    r.open = s.getBoolean("open", true);
                    r.closedBy = s.getString("closed-by", "");
                    reports.put(r.id, r);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /** File a report. Throws when reports are disabled, on cooldown or reporting yourself. */
    public Report file(Player reporter, UUID target, String targetName, String reason) {
        if (!plugin.getConfig().getBoolean("reports.enabled", true)) {
            throw new IllegalArgumentException(plugin.messages().get("report.disabled"));
        }
        if (reporter.getUniqueId().equals(target)) {
            throw new IllegalArgumentException(plugin.messages().get("report.self"));
        }
        long now = System.currentTimeMillis();
        // The configured seconds are converted to milliseconds as a long, so a 60 s default
        // becomes 60000.
        long cooldown = plugin.getConfig().getInt("reports.cooldown-seconds", 60) * 1000L;
        Long last = cooldowns.get(reporter.getUniqueId());
        // Staff ignore the cooldown. With a 60000 ms cooldown and a last report 15500 ms ago, the
        // message says (60000-15500)/1000+1 = 45 seconds.
        if (last != null && now - last < cooldown && !reporter.hasPermission("forgeadmin.staff")) {
            throw new IllegalArgumentException(plugin.messages().get("cooldown",
                    "seconds", String.valueOf((cooldown - (now - last)) / 1000 + 1)));
        }
        // The timestamp is only recorded once the checks pass, and it is recorded for staff too.
        cooldowns.put(reporter.getUniqueId(), now);

        // The id is taken before the increment, and the reason is cut to its first 200 characters.
        Report r = new Report(nextId++, reporter.getUniqueId(), reporter.getName(), target, targetName,
                reason.length() > 200 ? reason.substring(0, 200) : reason, now);
        reports.put(r.id, r);
        // save() also writes the advanced next-id, so a restart cannot reuse this number.
        save(r);

        if (plugin.getConfig().getBoolean("reports.notify-staff", true)) {
            String line = plugin.messages().get("report.staff-alert",
                    "id", String.valueOf(r.id), "reporter", r.reporterName, "target", r.targetName, "reason", r.reason);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.hasPermission("forgeadmin.moderation.reports")) continue;
                // The buttons build commands from the target's name and the report id, so Close
                // runs "/reports close 7" for report 7.
                Chat.send(p, line,
                        Chat.Button.run("&e[Open]", "/fa open player " + r.targetName, "&7Open &f" + r.targetName + "&7's page"),
                        Chat.Button.run("&a[Teleport]", "/tp " + r.targetName, "&7Teleport to the reported player"),
                        Chat.Button.run("&7[Close]", "/reports close " + r.id, "&7Close report #" + r.id));
                Compat.sound(p, 1f, 1.2f, "BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_PLING", "NOTE_PLING");
            }
            // Also to any console/log watcher.
            Bukkit.getConsoleSender().sendMessage(line);
        }
        plugin.audit().log("reports", r.reporterName + " reported " + r.targetName + ": " + r.reason);
        return r;
    }

    /**
     * Only open reports are listed, newest first by filing time.
     */
    public List<Report> open() {
        List<Report> out = new ArrayList<Report>();
        for (Report r : reports.values()) if (r.open) out.add(r);
        Collections.sort(out, new Comparator<Report>() {
            @Override public int compare(Report a, Report b) { return Long.compare(b.time, a.time); }
        });
        return out;
    }

    /**
     * Returns null for an unknown id. Closed reports can still be fetched until prune() drops
     * them.
     */
    public Report get(int id) { return reports.get(id); }

    public boolean close(int id, String by) {
        Report r = reports.get(id);
        // Closing a missing or already closed report returns false and changes nothing.
        if (r == null || !r.open) return false;
        r.open = false;
        r.closedBy = by;
        save(r);
        prune();
        return true;
    }

    public int clear(String by) {
        int n = 0;
        // open() builds a fresh list, so changing the reports while looping is fine. Each report
        // is saved one by one, and n counts them.
        for (Report r : open()) { r.open = false; r.closedBy = by; save(r); n++; }
        prune();
        return n;
    }

    private void save(Report r) {
        String path = "reports." + r.id + ".";
        yaml.get().set(path + "reporter", r.reporter.toString());
        yaml.get().set(path + "reporter-name", r.reporterName);
        // A null target stores null, which removes the key, and a null stored value loads back as
        // a null target.
        yaml.get().set(path + "target", r.target == null ? null : r.target.toString());
        yaml.get().set(path + "target-name", r.targetName);
        yaml.get().set(path + "reason", r.reason);
        yaml.get().set(path + "time", r.time);
        yaml.get().set(path + "open", r.open);
        // An empty closedBy removes the key, and loading puts back "" as the default.
        yaml.get().set(path + "closed-by", r.closedBy.isEmpty() ? null : r.closedBy);
        yaml.get().set("next-id", nextId);
        yaml.save();
    }

    private void prune() {
        // With keep at 200 and 203 closed reports, the three oldest by filing time are dropped
        // from memory and from the file.
        int keep = plugin.getConfig().getInt("reports.keep-closed", 200);
        List<Report> closed = new ArrayList<Report>();
        for (Report r : reports.values()) if (!r.open) closed.add(r);
        Collections.sort(closed, new Comparator<Report>() {
            @Override public int compare(Report a, Report b) { return Long.compare(a.time, b.time); }
        });
        while (closed.size() > keep) {
            Report r = closed.remove(0);
            reports.remove(r.id);
            // Setting the report's path to null removes its whole entry, not just one field.
            yaml.get().set("reports." + r.id, null);
            yaml.save();
        }
    }

    public void flush() { yaml.flush(); }
}
