package com.telmezo.admin.punish;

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
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * The punishment ledger, kept in punishments.yml.
 *
 * <p>Loaded into memory once on construction. Bans, mutes and warnings are answered from the
 * in-memory indices below; the file is only written when a punishment is added or changed.
 */
public final class PunishmentStore {

    private final Yaml yaml;
    private final Map<Integer, Punishment> all = new HashMap<Integer, Punishment>();
    private final Map<UUID, List<Punishment>> byPlayer = new HashMap<UUID, List<Punishment>>();
    private final Map<String, List<Punishment>> byIp = new HashMap<String, List<Punishment>>();

    private int nextId;

    public PunishmentStore(Plugin plugin) {
        this(new Yaml(plugin, new File(plugin.getDataFolder(), "punishments.yml")));
    }

    PunishmentStore(Yaml yaml) {
        this.yaml = yaml;
        YamlConfiguration y = yaml.get();
        nextId = Math.max(1, y.getInt("next-id", 1));

        ConfigurationSection section = y.getConfigurationSection("punishments");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            try {
                index(read(section.getConfigurationSection(key)));
            } catch (RuntimeException e) {
                // One corrupt entry must not stop the rest from loading.
                plugin(yaml).getLogger().warning("Skipping unreadable punishment #" + key + ": " + e.getMessage());
            }
        }
    }

    private static Plugin plugin(Yaml yaml) {
        return Bukkit.getPluginManager().getPlugin("ForgeAdmin");
    }

    private Punishment read(ConfigurationSection s) {
        Punishment p = new Punishment(
                Integer.parseInt(s.getName()),
                Punishment.Type.valueOf(s.getString("type")),
                Yaml.uuid(s.getString("target")), s.getString("target-name", "?"), s.getString("ip", ""),
                Yaml.uuid(s.getString("staff")), s.getString("staff-name", "Console"),
                s.getString("reason", ""), s.getLong("created"), s.getLong("expires", 0),
                s.getBoolean("silent", false));
        p.active = s.getBoolean("active", p.type.lasting());
        p.removedBy = s.getString("removed-by", "");
        p.removedReason = s.getString("removed-reason", "");
        p.removedAt = s.getLong("removed-at", 0);
        return p;
    }

    private void write(Punishment p) {
        String path = "punishments." + p.id + ".";
        YamlConfiguration y = yaml.get();
        y.set(path + "type", p.type.name());
        y.set(path + "target", p.target == null ? null : p.target.toString());
        y.set(path + "target-name", p.targetName);
        y.set(path + "ip", p.ip.isEmpty() ? null : p.ip);
        y.set(path + "staff", p.staff == null ? null : p.staff.toString());
        y.set(path + "staff-name", p.staffName);
        y.set(path + "reason", p.reason);
        y.set(path + "created", p.created);
        y.set(path + "expires", p.expires);
        y.set(path + "silent", p.silent ? true : null);
        y.set(path + "active", p.active);
        y.set(path + "removed-by", p.removedBy.isEmpty() ? null : p.removedBy);
        y.set(path + "removed-reason", p.removedReason.isEmpty() ? null : p.removedReason);
        y.set(path + "removed-at", p.removedAt == 0 ? null : p.removedAt);
        y.set("next-id", nextId);
        yaml.save();
    }

    private void index(Punishment p) {
        all.put(p.id, p);
        if (p.target != null) {
            List<Punishment> list = byPlayer.get(p.target);
            if (list == null) byPlayer.put(p.target, list = new ArrayList<Punishment>());
            list.add(p);
        }
        if (!p.ip.isEmpty()) {
            // IP index keeps every punishment carrying an address, not just IP bans.
            List<Punishment> list = byIp.get(p.ip);
            if (list == null) byIp.put(p.ip, list = new ArrayList<Punishment>());
            list.add(p);
        }
    }

    // ------------------------------------------------------------------ access

    public int nextId() { return nextId; }

    /** @return total number of punishments stored */
    public int size() { return all.size(); }

    // -------------------------------------------------------------- mutations

    /**
     * Records a punishment. This is the one place an id is allocated.
     */
    public Punishment add(Punishment.Type type, UUID target, String targetName, String ip,
                          UUID staff, String staffName, String reason, long now,
                          long durationMillis, boolean silent) {
        Punishment p = new Punishment(nextId++, type, target, targetName, ip, staff, staffName,
                reason, now, durationMillis <= 0 ? 0 : now + durationMillis, silent);
        index(p);
        write(p);
        return p;
    }

    /** Writes a punishment back after its active state or removal fields have changed. */
    public void update(Punishment p) { write(p); }

    public Punishment get(int id) { return all.get(id); }

    // ---------------------------------------------------------------- queries

    /**
     * Everything ever done to a player, newest first, including punishments no longer active.
     */
    public List<Punishment> history(UUID target) {
        List<Punishment> list = byPlayer.get(target);
        List<Punishment> out = list == null ? new ArrayList<Punishment>() : new ArrayList<Punishment>(list);
        Collections.sort(out, new Comparator<Punishment>() {
            public int compare(Punishment a, Punishment b) { return Long.compare(b.created, a.created); }
        });
        return out;
    }

    /** The ban currently in force for a player UUID, or null. */
    public Punishment activeBan(UUID target, long now) {
        return active(byPlayer.get(target), now, true, false, false);
    }

    /** The mute currently in force for a player, or null. */
    public Punishment activeMute(UUID target, long now) {
        return active(byPlayer.get(target), now, false, true, false);
    }

    /** The IP ban currently in force for an address, or null. */
    public Punishment activeIpBan(String ip, long now) {
        return ip == null ? null : active(byIp.get(ip), now, false, false, true);
    }

    private Punishment active(List<Punishment> list, long now, boolean wantBan, boolean wantMute, boolean wantIpBan) {
        if (list == null) return null;
        Punishment best = null;
        for (Punishment p : list) {
            if (!p.inForce(now)) continue;
            if (wantBan && (p.type == Punishment.Type.BAN || p.type == Punishment.Type.TEMPBAN)) best = better(best, p);
            if (wantMute && p.type.mute()) best = better(best, p);
            if (wantIpBan && p.type.ip()) best = better(best, p);
        }
        return best;
    }

    /** Prefer a permanent entry, else the one that expires last. */
    private static Punishment better(Punishment a, Punishment b) {
        if (a == null) return b;
        if (a.permanent()) return a;
        if (b.permanent()) return b;
        return b.expires > a.expires ? b : a;
    }

    /** Still-active warnings created at or after {@code since}, newest first. */
    public List<Punishment> activeWarnings(UUID target, long since) {
        List<Punishment> out = new ArrayList<Punishment>();
        for (Punishment p : history(target)) {
            if (p.type == Punishment.Type.WARN && p.active && p.created >= since) out.add(p);
        }
        return out;
    }

    /** Bans currently in force, newest first. */
    public List<Punishment> activeBans(long now) {
        List<Punishment> out = new ArrayList<Punishment>();
        for (Punishment p : all.values()) {
            if (p.type.ban && p.inForce(now)) out.add(p);
        }
        Collections.sort(out, new Comparator<Punishment>() {
            public int compare(Punishment a, Punishment b) { return Long.compare(b.created, a.created); }
        });
        return out;
    }

    /**
     * Lifts a punishment. @return false if there was nothing active to lift.
     */
    public boolean lift(Punishment p, String by, String reason, long now) {
        if (p == null || !p.active) return false;
        p.active = false;
        p.removedBy = by;
        p.removedReason = reason == null ? "" : reason;
        p.removedAt = now;
        write(p);
        return true;
    }

    /** Forces a save. */
    public void flush() { yaml.flush(); }
}
