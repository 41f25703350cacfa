/*
 * Registers a set of staff, chat and server-status commands with the given registry, each as an
 * anonymous Cmd subclass that carries a permission node and a usage string. Each run method reads
 * the raw argument array and resolves targets through helpers such as online, known, player and
 * targetOrSelf. It then hands the real work to services reached through the plugin, such as
 * freeze, vanish, reports, chat, maintenance, monitor and punishments, and replies through the
 * message catalogue. Many state-changing actions also write an audit entry under the sender's
 * name. Commands that override complete return fixed or looked-up suggestion lists.
 */
package com.telmezo.admin.command;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;
import com.telmezo.admin.moderation.ReportService;
import com.telmezo.admin.punish.Punishment;
import com.telmezo.admin.punish.PunishmentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Registers the moderation, chat and server-information commands. */
public final class ModerationCommands {
    /**
     * The private constructor keeps this holder of the static register method from being
     * instantiated.
     */
    private ModerationCommands() {}

    /**
     * The plugin parameter is final so every anonymous Cmd below can capture it; commands are
     * added one after another under the given names.
     */
    public static void register(final ForgeAdminPlugin plugin, Commands commands) {
        commands.add("freeze", new Cmd(plugin, "forgeadmin.moderation.freeze", "/freeze <player>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                if (a.length < 1) { usage(); }
                // The target is resolved to an online player and passed through exemptCheck before
                // the freeze service toggles its state; toggle also receives the sender.
                Player t = online(s, a[0]); exemptCheck(s, t);
                plugin.freeze().toggle(s, t);
            }
        });

        commands.add("invsee", new Cmd(plugin, "forgeadmin.moderation.invsee", "/invsee <player>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                if (a.length < 1) { usage(); }
                Player me = player(s);
                Player t = online(s, a[0]);
                // Players who name themselves get the same player-not-found message as for an
                // unknown name, so /invsee can only open someone else's inventory.
                if (t == me) { throw new IllegalArgumentException(plugin.messages().get("player-not-found", "input", a[0])); }
                me.openInventory(t.getInventory());
                // The inventory is opened first; a viewer without the edit node is then registered
                // as read-only with the listener by UUID.
                if (!me.hasPermission("forgeadmin.moderation.invsee.edit")) {
                    plugin.listener().readOnly(me.getUniqueId());
                }
                plugin.audit(me.getName(), "invsee " + t.getName());
            }
        });

        commands.add("enderchest", new Cmd(plugin, "forgeadmin.moderation.enderchest", "/enderchest [player]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                Player me = player(s);
                // With no argument the target is the sender, so a player can open their own ender
                // chest; only viewing another player's chest leads to read-only registration and
                // an audit entry.
                Player t = a.length > 0 ? online(s, a[0]) : me;
                me.openInventory(t.getEnderChest());
                if (t != me) {
                    if (!me.hasPermission("forgeadmin.moderation.invsee.edit")) {
                        plugin.listener().readOnly(me.getUniqueId());
                    }
                    plugin.audit(me.getName(), "enderchest " + t.getName());
                }
            }
        });

        commands.add("vanish", new Cmd(plugin, "forgeadmin.moderation.vanish", "/vanish [player]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // Index 0 is the optional target; naming someone else is tied to the extra
                // vanish.others node passed to targetOrSelf.
                Player t = targetOrSelf(s, a, 0, "forgeadmin.moderation.vanish.others");
                // toggle returns the new state, with true meaning now vanished, and that picks the
                // enabled or disabled message keys.
                boolean on = plugin.vanish().toggle(t);
                t.sendMessage(plugin.messages().get(on ? "vanish.enabled" : "vanish.disabled"));
                // The sender gets a separate confirmation only when they changed someone else's
                // state; the audit line records both the on and off cases.
                if (t != s) {
                    s.sendMessage(plugin.messages().get(on ? "vanish.enabled-other" : "vanish.disabled-other", "target", t.getName()));
                }
                plugin.audit(name(s), (on ? "vanish on " : "vanish off ") + t.getName());
            }
        });

        commands.add("spectate", new Cmd(plugin, "forgeadmin.moderation.spectate", "/spectate [player]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                Player me = player(s);
                // With no argument the command stops spectating; stopSpectating returns false when
                // the player was not spectating, and that case raises the not-spectating message.
                if (a.length == 0) {
                    if (!plugin.listener().stopSpectating(me)) {
                        throw new IllegalArgumentException(plugin.messages().get("spectate.not-spectating"));
                    }
                    me.sendMessage(plugin.messages().get("spectate.ended"));
                    return;
                }
                Player t = online(s, a[0]);
                // Spectating oneself is rejected with the usage text.
                if (t == me) { usage(); }
                plugin.listener().spectate(me, t);
                me.sendMessage(plugin.messages().get("spectate.started", "target", t.getName()));
            }
        });

        commands.add("staffchat", new Cmd(plugin, "forgeadmin.staff", "/staffchat [message]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // With no message the sender must be a player and their staff-chat mode is
                // toggled. With words, the text is sent once as a staff message under name(s),
                // which also works from the console.
                if (a.length == 0) {
                    Player me = player(s);
                    boolean on = plugin.staff().toggleStaffChat(me);
                    me.sendMessage(plugin.messages().get(on ? "staffchat.toggled-on" : "staffchat.toggled-off"));
                    return;
                }
                plugin.staff().staffMessage(name(s), join(a, 0));
            }
            // Staff chat text is free-form, so completion returns nothing instead of offering
            // names.
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("commandspy", new Cmd(plugin, "forgeadmin.moderation.commandspy", "/commandspy") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                Player me = player(s);
                // toggleCommandSpy returns the new state, which selects the on or off message.
                me.sendMessage(plugin.messages().get(plugin.staff().toggleCommandSpy(me) ? "spy.commandspy-on" : "spy.commandspy-off"));
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("socialspy", new Cmd(plugin, "forgeadmin.moderation.socialspy", "/socialspy") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                Player me = player(s);
                // This works the same way as commandspy, but for the social-spy flag.
                me.sendMessage(plugin.messages().get(plugin.staff().toggleSocialSpy(me) ? "spy.socialspy-on" : "spy.socialspy-off"));
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("report", new Cmd(plugin, "forgeadmin.report", "/report <player> <reason>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // At least a target and one reason word are needed.
                if (a.length < 2) { usage(); }
                Player me = player(s);
                // known resolves the name to a UUID instead of requiring an online player. The
                // stored target name then comes from players().name(id), not from the typed text.
                UUID id = known(a[0]);
                ReportService.Report r = plugin.reports()
                        .file(me, id, plugin.players().name(id), join(a, 1));
                // The reply quotes the id assigned by the report service, which is what /reports
                // close expects.
                me.sendMessage(plugin.messages().get("report.sent", "target", r.targetName, "id", String.valueOf(r.id)));
            }
        });

        commands.add("reports", new Cmd(plugin, "forgeadmin.moderation.reports", "/reports [list|close <id>|clear]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // A player with no arguments gets the reports menu at page 0; the console falls
                // through to the text list.
                if (a.length == 0 && s instanceof Player) { plugin.menus().reports((Player) s, 0); return; }
                // With no arguments the subcommand defaults to list. Any unrecognised word also
                // ends up listing, because only close and clear are checked.
                String sub = a.length == 0 ? "list" : a[0].toLowerCase();
                // close needs an id, so /reports close alone falls through to the list. integer
                // parses the id, and a false result from close leads to the usage text.
                if (sub.equals("close") && a.length > 1) {
                    if (!plugin.reports().close(integer(a[1]), name(s))) { usage(); }
                    plugin.messages().send(s, "report.closed", "id", a[1]);
                    return;
                }
                if (sub.equals("clear")) {
                    plugin.reports().clear(name(s));
                    plugin.messages().send(s, "report.cleared");
                    return;
                }
                // Only open reports are listed; an empty list sends report.none and no header.
                List<ReportService.Report> open = plugin.reports().open();
                if (open.isEmpty()) { plugin.messages().send(s, "report.none"); return; }
                plugin.messages().send(s, "report.list-header", "count", String.valueOf(open.size()));
                for (ReportService.Report r : open) {
                    // Each entry is formatted with raw and sent directly, with the filing time
                    // rendered by PunishmentService.when.
                    s.sendMessage(plugin.messages().raw("report.list-entry",
                            "id", String.valueOf(r.id), "reporter", r.reporterName, "target", r.targetName,
                            "reason", r.reason, "when", PunishmentService.when(r.time)));
                }
            }
            @Override protected List<String> complete(CommandSender s, String[] a) {
                // Only the first argument gets suggestions; report ids after close are not
                // suggested.
                return a.length == 1 ? Arrays.asList("list", "close", "clear") : Collections.emptyList();
            }
        });

        commands.add("chat", new Cmd(plugin, "forgeadmin.moderation.chat", "/chat <clear|lock|unlock|slow <seconds>|toggle>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // A player with no arguments opens the chat menu; the console gets the usage text
                // instead.
                if (a.length == 0) {
                    if (s instanceof Player) { plugin.menus().chat((Player) s); return; }
                    usage();
                }
                // The subcommand is lowercased, so LOCK and lock behave alike. toggle reads the
                // current locked flag and sets its inverse. slow needs a number, so a bare slow
                // falls through to usage.
                String sub = a[0].toLowerCase();
                if (sub.equals("clear")) plugin.chat().clear(name(s));
                else if (sub.equals("lock")) plugin.chat().setLocked(true, name(s));
                else if (sub.equals("unlock")) plugin.chat().setLocked(false, name(s));
                else if (sub.equals("toggle")) plugin.chat().setLocked(!plugin.chat().locked(), name(s));
                else if (sub.equals("slow") && a.length > 1) plugin.chat().setSlow(integer(a[1]), name(s));
                else usage();
            }
            @Override protected List<String> complete(CommandSender s, String[] a) {
                if (a.length == 1) return Arrays.asList("clear", "lock", "unlock", "slow", "toggle");
                // Second-argument suggestions are seconds values and appear only after slow,
                // matched case-insensitively.
                if (a.length == 2 && a[0].equalsIgnoreCase("slow")) return Arrays.asList("0", "3", "5", "10", "30");
                return Collections.emptyList();
            }
        });

        commands.add("clearchat", new Cmd(plugin, "forgeadmin.moderation.chat", "/clearchat") {
            // This is a shortcut for /chat clear and uses the same permission node.
            @Override protected void run(CommandSender s, String l, String[] a) { plugin.chat().clear(name(s)); }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("broadcast", new Cmd(plugin, "forgeadmin.moderation.broadcast", "/broadcast <message>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                if (a.length == 0) { usage(); }
                // The joined words are placed into the chat.broadcast-format template and sent to
                // everyone; the sender then gets a confirmation.
                Bukkit.broadcastMessage(plugin.messages().raw("chat.broadcast-format", "message", join(a, 0)));
                plugin.messages().send(s, "server.broadcast-sent");
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("alert", new Cmd(plugin, "forgeadmin.moderation.broadcast", "/alert <message>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                if (a.length == 0) { usage(); }
                // The text is coloured once so the title and the chat line show the same
                // formatting.
                String message = Text.colour(join(a, 0));
                for (Player online : Bukkit.getOnlinePlayers()) {
                    // Each online player gets the message as a title with an empty subtitle and
                    // the timing values 10, 70 and 20.
                    Compat.title(online, message, "", 10, 70, 20);
                    // Volume and pitch are both 1; three alternative sound constant names are
                    // handed to Compat.sound.
                    Compat.sound(online, 1f, 1f, "BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_PLING", "NOTE_PLING");
                }
                // Unlike /broadcast, the template here receives text that has already been
                // coloured.
                Bukkit.broadcastMessage(plugin.messages().raw("chat.broadcast-format", "message", message));
                plugin.messages().send(s, "server.broadcast-sent");
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("sudo", new Cmd(plugin, "forgeadmin.admin", "/sudo <player> <command|c:message>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // A target and at least one word to run are both needed.
                if (a.length < 2) { usage(); }
                Player t = online(s, a[0]); exemptCheck(s, t);
                String rest = join(a, 1);
                // The c: prefix makes the target chat instead of running a command; for example,
                // "c: hello" becomes "hello" after substring(2) and trim.
                if (rest.startsWith("c:")) {
                    t.chat(rest.substring(2).trim());
                } else {
                    // performCommand takes a command without its slash, so a leading one is
                    // stripped: /spawn becomes spawn.
                    t.performCommand(rest.startsWith("/") ? rest.substring(1) : rest);
                }
                // The confirmation and the audit entry show rest as typed, including any c: prefix
                // or slash.
                plugin.messages().send(s, "server.sudo", "target", t.getName(), "command", rest);
                plugin.audit(name(s), "sudo " + t.getName() + " " + rest);
            }
        });

        commands.add("seen", new Cmd(plugin, "forgeadmin.moderation.seen", "/seen <player>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                if (a.length < 1) { usage(); }
                UUID id = known(a[0]);
                PlayerData d = plugin.players().get(id);
                long now = System.currentTimeMillis();
                // The online form is used only when the player is online and either not vanished
                // or the viewer holds the staff node. A vanished player therefore looks offline to
                // other viewers.
                if (Bukkit.getPlayer(id) != null && (!plugin.vanish().isVanished(id) || s.hasPermission("forgeadmin.staff"))) {
                    plugin.messages().send(s, "player.seen-online",
                            "player", d.name(), "playtime", Text.formatDuration(d.playtime(now)));
                } else {
                    plugin.messages().send(s, "player.seen-offline",
                            "player", d.name(),
                            "ago", d.lastQuit() == 0 ? plugin.messages().raw("never") : Text.formatDuration(now - d.lastQuit()),
                            "playtime", Text.formatDuration(d.playtime(now)));
                }
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return a.length == 1 ? knownPlayers() : Collections.emptyList(); }
        });

        commands.add("whois", new Cmd(plugin, "forgeadmin.moderation.whois", "/whois <player>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                if (a.length < 1) { usage(); }
                UUID id = known(a[0]);
                PlayerData d = plugin.players().get(id);
                Player t = Bukkit.getPlayer(id);
                long now = System.currentTimeMillis();
                plugin.messages().send(s, "server.whois-header", "player", d.name());
                line(s, "UUID", id.toString());
                // Offline players show the time since their last quit or never; online ones are
                // tagged when vanished or AFK. Unlike /seen, this status does not hide vanished
                // players.
                line(s, "Status", t == null
                        ? "offline, last seen " + (d.lastQuit() == 0 ? "never" : Text.formatDuration(now - d.lastQuit()) + " ago")
                        : "online" + (plugin.vanish().isVanished(id) ? " (vanished)" : "") + (plugin.afk().isAfk(id) ? " (AFK)" : ""));
                // A firstJoin of 0 is shown as unknown instead of as a date.
                line(s, "First join", d.firstJoin() == 0 ? "unknown" : PunishmentService.when(d.firstJoin()));
                line(s, "Playtime", Text.formatDuration(d.playtime(now)));
                if (s.hasPermission("forgeadmin.admin")) {
                    // IP details need the admin node; an empty lastIp shows unknown, otherwise the
                    // count of stored IPs is appended.
                    line(s, "Last IP", d.lastIp().isEmpty() ? "unknown" : d.lastIp() + " (" + d.ips().size() + " known)");
                }
                // Location, mode, health, ping and op status are read from the live Player, so
                // they appear only while the target is online.
                if (t != null) {
                    line(s, "Location", t.getWorld().getName() + " " + t.getLocation().getBlockX() + ", "
                            + t.getLocation().getBlockY() + ", " + t.getLocation().getBlockZ());
                    // The game mode enum name is lowercased, with flight and god appended when
                    // they are active.
                    line(s, "Game mode", t.getGameMode().name().toLowerCase() + (t.getAllowFlight() ? ", flight" : "") + (plugin.listener().god(id) ? ", god" : ""));
                    // Health keeps one decimal and max health none; for example, 17.5 out of 20
                    // with food 18 shows as 17.5/20, food 18.
                    line(s, "Health", String.format("%.1f/%.0f, food %d", t.getHealth(), Compat.maxHealth(t), t.getFoodLevel()));
                    line(s, "Ping", Compat.ping(t) + " ms");
                    line(s, "Operator", t.isOp() ? "yes" : "no");
                }
                // Both lookups use the same now, so the active ban and mute are judged at one
                // instant; their ids are appended with colour codes.
                Punishment ban = plugin.punishments().store().activeBan(id, now);
                Punishment mute = plugin.punishments().store().activeMute(id, now);
                line(s, "Punishments", plugin.punishments().store().history(id).size() + " total, "
                        + plugin.punishments().store().activeWarnings(id, 0).size() + " active warnings"
                        + (ban != null ? ", &cbanned #" + ban.id : "")
                        + (mute != null ? ", &emuted #" + mute.id : ""));
                line(s, "Frozen", plugin.freeze().isFrozen(id) ? "yes" : "no");
                line(s, "Notes", String.valueOf(d.notes().size()));
            }
            // The helper formats one key/value pair with the whois-line template and sends it to
            // the viewer.
            private void line(CommandSender s, String k, String v) {
                s.sendMessage(plugin.messages().raw("server.whois-line", "key", k, "value", v));
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return a.length == 1 ? knownPlayers() : Collections.emptyList(); }
        });

        commands.add("near", new Cmd(plugin, "forgeadmin.moderation.near", "/near [radius]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                Player me = player(s);
                // The radius defaults to 100 and is clamped to the range 1 to 500; for example,
                // /near 900 gives 500, and /near 0 or a negative value gives 1.
                int radius = a.length > 0 ? Math.max(1, Math.min(500, integer(a[0]))) : 100;
                List<String> lines = new ArrayList<String>();
                // Only players in the sender's own world are checked, which keeps
                // Location.distance between locations of the same world.
                for (Player o : me.getWorld().getPlayers()) {
                    // The sender is skipped, and vanished players are hidden unless the viewer
                    // holds the staff node.
                    if (o == me || (plugin.vanish().isVanished(o.getUniqueId()) && !s.hasPermission("forgeadmin.staff"))) { continue; }
                    double d = o.getLocation().distance(me.getLocation());
                    if (d <= radius) {
                        // The distance is truncated, not rounded, so 12.9 blocks shows as 12.
                        lines.add(plugin.messages().raw("player.near-entry", "player", o.getName(), "distance", String.valueOf((int) d)));
                    }
                }
                // Entries are collected first so the header is sent only when at least one player
                // is in range.
                if (lines.isEmpty()) { plugin.messages().send(s, "player.near-none"); return; }
                plugin.messages().send(s, "player.near-header", "radius", String.valueOf(radius));
                for (String line : lines) { s.sendMessage(line); }
            }
            @Override protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? Arrays.asList("25", "50", "100", "250") : Collections.emptyList();
            }
        });

        // null is passed as the permission node, unlike most commands here.
        commands.add("who", new Cmd(plugin, null, "/who") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // The staff flag decides whether vanished players are counted, listed and tagged
                // with (v).
                boolean staff = s.hasPermission("forgeadmin.staff");
                plugin.messages().send(s, "server.who-header", "online", String.valueOf(count(staff)), "max", String.valueOf(Bukkit.getMaxPlayers()));
                for (World w : Bukkit.getWorlds()) {
                    List<String> names = new ArrayList<String>();
                    for (Player o : w.getPlayers()) {
                        if (!staff && plugin.vanish().isVanished(o.getUniqueId())) { continue; }
                        // AFK players are shown in grey and others in white; the (v) tag can only
                        // appear for staff viewers.
                        names.add((plugin.afk().isAfk(o.getUniqueId()) ? "&7" : "&f") + o.getName()
                                + (staff && plugin.vanish().isVanished(o.getUniqueId()) ? "&8(v)" : ""));
                    }
                    // Worlds with no visible players are left out of the list.
                    if (!names.isEmpty()) {
                        s.sendMessage(plugin.messages().raw("server.who-world",
                                "world", w.getName(), "count", String.valueOf(names.size()), "players", Text.join(names, "&7, ")));
                    }
                }
            }
            // The header total uses the same vanish rule as the per-world lists: every online
            // player for staff, only non-vanished ones otherwise.
            private int count(boolean staff) {
                int n = 0;
                for (Player o : Bukkit.getOnlinePlayers()) {
                    if (staff || !plugin.vanish().isVanished(o.getUniqueId())) { n++; }
                }
                return n;
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("staff", new Cmd(plugin, null, "/staff") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // A staff player with no arguments gets the staff menu; everyone else gets the
                // text list.
                if (s instanceof Player && a.length == 0 && s.hasPermission("forgeadmin.staff")) {
                    plugin.serverMenus().staffOnline((Player) s);
                    return;
                }
                List<String> names = new ArrayList<String>();
                for (Player o : Bukkit.getOnlinePlayers()) {
                    // Only holders of the staff node are listed, and vanished ones are hidden from
                    // non-staff viewers. The (vanished) tag can therefore only be seen by staff.
                    if (!o.hasPermission("forgeadmin.staff")) { continue; }
                    if (plugin.vanish().isVanished(o.getUniqueId()) && !s.hasPermission("forgeadmin.staff")) { continue; }
                    names.add(o.getName() + (plugin.vanish().isVanished(o.getUniqueId()) ? " &8(vanished)" : "")
                            + (plugin.afk().isAfk(o.getUniqueId()) ? " &8(AFK)" : ""));
                }
                if (names.isEmpty()) { plugin.messages().send(s, "server.staff-none"); return; }
                plugin.messages().send(s, "server.staff-header", "count", String.valueOf(names.size()));
                for (String n : names) { s.sendMessage(Text.colour("&8- &f" + n)); }
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("lag", new Cmd(plugin, "forgeadmin.moderation.lag", "/lag") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // l is the label that was typed, so running it as tps, with arguments, or from the
                // console prints the text report instead of opening the menu.
                if (s instanceof Player && a.length == 0 && !l.equals("tps")) {
                    plugin.serverMenus().server((Player) s);
                    return;
                }
                Runtime rt = Runtime.getRuntime();
                // Used heap is total minus free memory, and 1048576 bytes is one MiB; integer
                // division drops the remainder.
                long used = (rt.totalMemory() - rt.freeMemory()) / 1048576;
                long max = rt.maxMemory() / 1048576;
                plugin.messages().send(s, "server.lag-header");
                s.sendMessage(plugin.messages().raw("server.lag-tps",
                        "tps", plugin.monitor().tpsColoured(plugin.monitor().tps()) + " &7/ " + plugin.monitor().tpsColoured(plugin.monitor().tpsMinute()),
                        "tick", String.format("%.1f", plugin.monitor().tickMillis())));
                s.sendMessage(plugin.messages().raw("server.lag-memory",
                        "used", String.valueOf(used), "max", String.valueOf(max), "percent", String.valueOf(max == 0 ? 0 : used * 100 / max)));
                s.sendMessage(plugin.messages().raw("server.lag-uptime",
                        "uptime", Text.formatDuration(plugin.monitor().uptimeMillis()),
                        "online", String.valueOf(Bukkit.getOnlinePlayers().size()), "max", String.valueOf(Bukkit.getMaxPlayers())));
                // One line per loaded world reports its loaded chunk, entity and player counts.
                for (World w : Bukkit.getWorlds()) {
                    s.sendMessage(plugin.messages().raw("server.lag-world",
                            "world", w.getName(),
                            "chunks", String.valueOf(w.getLoadedChunks().length),
                            "entities", String.valueOf(w.getEntities().size()),
                            "players", String.valueOf(w.getPlayers().size())));
                }
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("gc", new Cmd(plugin, "forgeadmin.admin", "/gc") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                Runtime rt = Runtime.getRuntime();
                long before = rt.totalMemory() - rt.freeMemory();
                // System.gc only requests a collection, so the difference is clamped at 0 in case
                // usage grew meanwhile.
                System.gc();
                long after = rt.totalMemory() - rt.freeMemory();
                // The clamp happens on bytes before conversion; for example, 900 MiB before and
                // 700 MiB after reports 200.
                plugin.messages().send(s, "server.gc", "freed", String.valueOf(Math.max(0, before - after) / 1048576));
                plugin.audit(name(s), "gc");
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("entities", new Cmd(plugin, "forgeadmin.moderation.entities", "/entities [clear [items|mobs|all] [world]]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // && binds tighter than ||, so the clear path runs when the first argument is
                // clear or when the label is clearlag.
                if (a.length > 0 && a[0].equalsIgnoreCase("clear") || l.equals("clearlag")) {
                    // Under the clearlag label without a leading clear, the word is prepended so
                    // the indexes match; for example, /clearlag mobs world becomes clear, mobs,
                    // world.
                    if (a.length == 0 || !a[0].equalsIgnoreCase("clear")) { String[] b = new String[a.length + 1]; b[0] = "clear"; System.arraycopy(a, 0, b, 1, a.length); a = b; }
                    // The type defaults to items. mobs clears only mobs, all clears both, and any
                    // other word clears items but is still reported under that word.
                    String what = a.length > 1 ? a[1].toLowerCase() : "items";
                    boolean items = !what.equals("mobs");
                    boolean mobs = what.equals("mobs") || what.equals("all");
                    List<World> worlds = new ArrayList<World>();
                    // An optional third argument limits clearing to one world; an unknown name
                    // raises world.missing.
                    if (a.length > 2) {
                        World w = Bukkit.getWorld(a[2]);
                        if (w == null) { throw new IllegalArgumentException(plugin.messages().get("world.missing", "world", a[2])); }
                        worlds.add(w);
                    } else {
                        worlds.addAll(Bukkit.getWorlds());
                    }
                    int total = 0;
                    // monitor().clear returns how many entities it removed in a world, and these
                    // counts are added up.
                    for (World w : worlds) { total += plugin.monitor().clear(w, items, mobs); }
                    // The result is broadcast to the whole server, not only to the sender.
                    Bukkit.broadcastMessage(plugin.messages().get("server.entities-cleared",
                            "count", String.valueOf(total), "type", what, "worlds", String.valueOf(worlds.size())));
                    plugin.audit(name(s), "entities clear " + what);
                    return;
                }
                // count returns four counts per world, summed in the order items, monsters,
                // animals and other, as the message fields show.
                int[] sum = new int[4];
                for (World w : Bukkit.getWorlds()) {
                    int[] counts = plugin.monitor().count(w);
                    for (int i = 0; i < 4; i++) { sum[i] += counts[i]; }
                }
                plugin.messages().send(s, "server.entities-count",
                        "total", String.valueOf(sum[0] + sum[1] + sum[2] + sum[3]),
                        "items", String.valueOf(sum[0]), "monsters", String.valueOf(sum[1]),
                        "animals", String.valueOf(sum[2]), "other", String.valueOf(sum[3]));
            }
            @Override protected List<String> complete(CommandSender s, String[] a) {
                if (a.length == 1) return Collections.singletonList("clear");
                if (a.length == 2) return Arrays.asList("items", "mobs", "all");
                // The third argument suggests world names from sortedWorlds.
                if (a.length == 3) return plugin.monitor().sortedWorlds();
                return Collections.emptyList();
            }
        });

        commands.add("maintenance", new Cmd(plugin, "forgeadmin.admin", "/maintenance [on|off|add <player>|remove <player>|list]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // A player with no arguments gets the maintenance menu.
                if (a.length == 0 && s instanceof Player) { plugin.serverMenus().maintenance((Player) s); return; }
                // The console with no arguments toggles: off when maintenance is on, and on
                // otherwise.
                String sub = a.length == 0
                        ? (plugin.maintenance().enabled() ? "off" : "on") : a[0].toLowerCase();
                if (sub.equals("on")) plugin.maintenance().set(true, name(s));
                else if (sub.equals("off")) plugin.maintenance().set(false, name(s));
                else if (sub.equals("add") && a.length > 1) { plugin.maintenance().add(a[1]); plugin.messages().send(s, "server.maintenance-allowed", "player", a[1]); }
                else if (sub.equals("remove") && a.length > 1) { plugin.maintenance().remove(a[1]); plugin.messages().send(s, "server.maintenance-removed", "player", a[1]); }
                else if (sub.equals("list")) {
                    // An empty allow list is shown as a single dash.
                    plugin.messages().send(s, "server.maintenance-list", "list",
                            plugin.maintenance().allowList().isEmpty() ? "-" : Text.join(plugin.maintenance().allowList(), ", "));
                } else usage();
            }
            @Override protected List<String> complete(CommandSender s, String[] a) {
                if (a.length == 1) return Arrays.asList("on", "off", "add", "remove", "list");
                // Player names are suggested at the second argument for every subcommand,
                // including on, off and list.
                if (a.length == 2) return knownPlayers();
                return Collections.emptyList();
            }
        });

        commands.add("notes", new Cmd(plugin, "forgeadmin.moderation.notes", "/notes <player> [add <text>|clear]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                if (a.length < 1) { usage(); }
                // The player is resolved before any branch, so an unknown name fails before notes
                // are read or changed.
                UUID id = known(a[0]);
                PlayerData d = plugin.players().get(id);
                // A player giving only a name opens the notes menu; the console falls through to
                // the text listing.
                if (s instanceof Player && a.length == 1) {
                    plugin.punishMenus().notes((Player) s, id);
                    return;
                }
                // add needs at least one word of text; the note records the sender's name and the
                // current time, and the audit entry repeats the text.
                if (a.length >= 3 && a[1].equalsIgnoreCase("add")) {
                    d.addNote(name(s), join(a, 2), System.currentTimeMillis());
                    plugin.messages().send(s, "server.notes-added");
                    plugin.audit(name(s), "note " + d.name() + ": " + join(a, 2));
                    return;
                }
                if (a.length == 2 && a[1].equalsIgnoreCase("clear")) {
                    d.clearNotes();
                    plugin.messages().send(s, "server.notes-cleared");
                    return;
                }
                // Any other form, including the console with only a name, lists the notes with
                // their time and author.
                List<PlayerData.Note> notes = d.notes();
                if (notes.isEmpty()) { plugin.messages().send(s, "server.notes-none", "player", d.name()); return; }
                plugin.messages().send(s, "server.notes-header", "player", d.name());
                for (PlayerData.Note n : notes) {
                    s.sendMessage(plugin.messages().raw("server.notes-entry",
                            "when", PunishmentService.when(n.time), "staff", n.staff, "note", n.text));
                }
            }
            @Override protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : a.length == 2 ? Arrays.asList("add", "clear") : Collections.emptyList();
            }
        });

        commands.add("kickall", new Cmd(plugin, "forgeadmin.moderation.kickall", "/kickall [reason]") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // Without a reason, the configured default reason is used, falling back to Kicked.
                String reason = a.length == 0
                        ? plugin.getConfig().getString("punishments.default-reason", "Kicked") : join(a, 0);
                int n = 0;
                // Kicking changes the live online collection, so the loop walks a copy.
                for (Player o : new ArrayList<Player>(Bukkit.getOnlinePlayers())) {
                    // Staff and the sender are spared; the count covers only players actually
                    // kicked.
                    if (o.hasPermission("forgeadmin.staff") || o == s) { continue; }
                    o.kickPlayer(Text.colour(reason));
                    n++;
                }
                plugin.messages().send(s, "server.kickall", "count", String.valueOf(n));
                plugin.audit(name(s), "kickall " + reason);
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        commands.add("kill", new Cmd(plugin, "forgeadmin.moderation.kill", "/kill <player>") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                if (a.length == 0 || TeleportCommands.selector(a)) {
                    // No name or a selector: hand over to the vanilla command.
                    TeleportCommands.vanilla(s, "kill", a);
                    return;
                }
                Player t = online(s, a[0]); exemptCheck(s, t);
                // Setting health to 0 kills the target directly; exemptCheck has already run on
                // them.
                t.setHealth(0);
                plugin.messages().send(s, "player.killed", "target", t.getName());
                plugin.audit(name(s), "kill " + t.getName());
            }
        });

        commands.add("uptime", new Cmd(plugin, "forgeadmin.world.uptime", "/uptime") {
            @Override protected void run(CommandSender s, String l, String[] a) {
                // The uptime comes from the monitor in milliseconds and is formatted as a
                // duration.
                plugin.messages().send(s, "world.uptime",
                        "uptime", Text.formatDuration(plugin.monitor().uptimeMillis()));
            }
            @Override protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });
    }
}
