/*
 * Registers the moderation commands on a Commands registry, each as an anonymous Cmd that carries
 * a permission node and a usage string. Commands that issue a punishment hand their arguments to
 * PunishmentService.parse and pass the result straight to apply. Commands that lift a punishment
 * resolve a known player and call the matching service method. The listing commands (history,
 * bans, alts) open a menu for a player sender and otherwise print paged or listed text. Each
 * complete override suggests players, durations or flags according to how many arguments have been
 * typed.
 */
package com.telmezo.admin.command;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;
import com.telmezo.admin.punish.Punishment;
import com.telmezo.admin.punish.PunishmentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** All the moderation commands, wired to {@link PunishmentService}. */
public final class PunishCommands {

    /**
     * The class only holds the static register method, so it is never instantiated.
     */
    private PunishCommands() {}

    /**
     * Fetches the punishment service once, and every handler below captures that same instance, so
     * the plugin must already be able to supply it when register is called.
     */
    public static void register(final ForgeAdminPlugin plugin, Commands cmds) {
        final PunishmentService service = plugin.punishments();
        // Shared by the tempban, tempipban and tempmute completers as suggestions for the duration
        // argument.
        final String[] DURATIONS = {"30m", "1h", "6h", "1d", "7d", "30d", "perm"};

        cmds.add("ban", new Cmd(plugin, "forgeadmin.punish.ban", "/ban <player> [-s] [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                // The last parse argument is false here and true only for the temp variants, whose
                // usage strings list a duration after the target.
                service.apply(sender, service.parse(sender, Punishment.Type.BAN, a, false));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                // A single argument means the target is being typed, so known players are offered;
                // with two, the silent flag is offered.
                return a.length == 1 ? knownPlayers() : a.length == 2 ? Collections.singletonList("-s") : Collections.<String>emptyList();
            }
        });

        cmds.add("tempban", new Cmd(plugin, "forgeadmin.punish.tempban", "/tempban <player> <duration> [-s] [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                service.apply(sender, service.parse(sender, Punishment.Type.TEMPBAN, a, true));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                // Here the silent flag is offered one position later than for ban, because the
                // duration takes the second slot.
                return a.length == 1 ? knownPlayers() : a.length == 2 ? Arrays.asList(DURATIONS)
                        : a.length == 3 ? Collections.singletonList("-s") : Collections.<String>emptyList();
            }
        });

        cmds.add("ipban", new Cmd(plugin, "forgeadmin.punish.ipban", "/ipban <player|ip> [-s] [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                service.apply(sender, service.parse(sender, Punishment.Type.IPBAN, a, false));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : Collections.<String>emptyList();
            }
        });

        // The temporary IP ban is gated by the same permission node as ipban, and tempmute below
        // reuses the mute node the same way.
        cmds.add("tempipban", new Cmd(plugin, "forgeadmin.punish.ipban", "/tempipban <player|ip> <duration> [-s] [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                service.apply(sender, service.parse(sender, Punishment.Type.TEMPIPBAN, a, true));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : a.length == 2 ? Arrays.asList(DURATIONS) : Collections.<String>emptyList();
            }
        });

        cmds.add("mute", new Cmd(plugin, "forgeadmin.punish.mute", "/mute <player> [-s] [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                service.apply(sender, service.parse(sender, Punishment.Type.MUTE, a, false));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : a.length == 2 ? Collections.singletonList("-s") : Collections.<String>emptyList();
            }
        });

        cmds.add("tempmute", new Cmd(plugin, "forgeadmin.punish.mute", "/tempmute <player> <duration> [-s] [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                service.apply(sender, service.parse(sender, Punishment.Type.TEMPMUTE, a, true));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : a.length == 2 ? Arrays.asList(DURATIONS) : Collections.<String>emptyList();
            }
        });

        cmds.add("kick", new Cmd(plugin, "forgeadmin.punish.kick", "/kick <player> [-s] [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                // This check has to come before a[0] is read on the next line.
                if (a.length < 1) usage();
                online(sender, a[0]);   //fail before the kick is recorded
                service.apply(sender, service.parse(sender, Punishment.Type.KICK, a, false));
            }
        });

        cmds.add("warn", new Cmd(plugin, "forgeadmin.punish.warn", "/warn <player> [-s] [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                service.apply(sender, service.parse(sender, Punishment.Type.WARN, a, false));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : Collections.<String>emptyList();
            }
        });

        cmds.add("unban", new Cmd(plugin, "forgeadmin.punish.unban", "/unban <player> [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                if (a.length < 1) usage();
                UUID id = known(a[0]);
                // The stored name comes from the player registry rather than the typed text, and
                // every word after the target is joined into the reason.
                service.unban(sender, id, plugin.players().name(id), join(a, 1));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                if (a.length != 1) return Collections.emptyList();
                List<String> out = new ArrayList<String>();
                // Entries with no target UUID are skipped, so only bans tied to a player are
                // suggested for completion.
                for (Punishment p : service.store().activeBans(System.currentTimeMillis())) if (p.target != null) out.add(p.targetName);
                return out;
            }
        });

        cmds.add("unbanip", new Cmd(plugin, "forgeadmin.punish.unbanip", "/unbanip <ip> [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                if (a.length < 1) usage();
                String ip = a[0];
                // Accepts either a literal address or a player name; for example, "/unbanip Steve"
                // lifts the ban on Steve's last recorded IP only, not on any other address in his
                // IP list.
                if (!Text.looksLikeIp(ip)) {
                    UUID id = known(a[0]);
                    ip = plugin.players().get(id).lastIp();
                }
                service.unbanIp(sender, ip, join(a, 1));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : Collections.<String>emptyList();
            }
        });

        cmds.add("unmute", new Cmd(plugin, "forgeadmin.punish.unmute", "/unmute <player> [reason]") {
            protected void run(CommandSender sender, String l, String[] a) {
                if (a.length < 1) usage();
                UUID id = known(a[0]);
                service.unmute(sender, id, plugin.players().name(id), join(a, 1));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : Collections.<String>emptyList();
            }
        });

        cmds.add("unwarn", new Cmd(plugin, "forgeadmin.punish.unwarn", "/unwarn <player> [all]") {
            protected void run(CommandSender sender, String l, String[] a) {
                if (a.length < 1) usage();
                UUID id = known(a[0]);
                // All warnings are cleared when the second word is "all", in any case, or when the
                // command was invoked under the label "clearwarns"; otherwise the flag is false.
                service.unwarn(sender, id, plugin.players().name(id),
                        (a.length > 1 && a[1].equalsIgnoreCase("all")) || l.equals("clearwarns"));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : a.length == 2 ? Collections.singletonList("all") : Collections.<String>emptyList();
            }
        });

        cmds.add("history", new Cmd(plugin, "forgeadmin.punish.history", "/history <player> [page]") {
            protected void run(CommandSender sender, String l, String[] a) {
                if (a.length < 1) usage();
                UUID id = known(a[0]);
                String name = plugin.players().name(id);
                // A player who gives only a name gets the menu at page 0; the console, or a player
                // who adds a page number, gets the text listing below.
                if (sender instanceof Player && a.length == 1) {
                    plugin.menus().history((Player) sender, id, name, 0);
                    return;
                }
                List<Punishment> all = service.store().history(id);
                if (all.isEmpty()) {
                    plugin.messages().send(sender, "punish.history-empty", "target", name);
                    return;
                }
                int perPage = 8;
                // Ceiling division: 17 entries at 8 per page gives (17 + 7) / 8 = 3 pages, and the
                // empty case has already returned, so pages is at least 1.
                int pages = (all.size() + perPage - 1) / perPage;
                // The requested page is clamped into 1..pages, so with 3 pages a request for 9
                // shows page 3 and a request for 0 shows page 1.
                int page = Math.max(1, Math.min(pages, a.length > 1 ? integer(a[1]) : 1));
                plugin.messages().send(sender, "punish.history-header", "target", name,
                        "page", String.valueOf(page), "pages", String.valueOf(pages), "total", String.valueOf(all.size()));
                long now = System.currentTimeMillis();
                // For page 3 of 17 entries, i runs from 16 to min(24, 17) = 17, printing just the
                // last entry.
                for (int i = (page - 1) * perPage; i < Math.min(page * perPage, all.size()); i++) {
                    Punishment p = all.get(i);
                    // A record in force is shown as active. A type that does not last shows no
                    // status. A lasting record that is no longer in force shows "expired" if its
                    // active flag is still set, otherwise it names who lifted it.
                    String inForce = p.inForce(now) ? " &a(active)"
                            : !p.type.lasting() ? ""
                            : p.active ? " &7(expired)" : " &7(lifted by " + p.removedBy + ")";
                    // Only lasting types get an expiry suffix: an end time for temporary records,
                    // or "permanent".
                    String ex = p.type.lasting() && !p.permanent() ? " &8| &7until " + PunishmentService.when(p.expires)
                            : p.type.lasting() ? " &8| &7permanent" : "";
                    sender.sendMessage(plugin.messages().raw("punish.history-entry",
                            "id", String.valueOf(p.id), "color", p.type.colour, "type", p.type.name(), "staff", p.staffName,
                            "reason", p.reason, "when", PunishmentService.when(p.created), "expiry", ex, "status", inForce));
                }
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : Collections.<String>emptyList();
            }
        });

        cmds.add("bans", new Cmd(plugin, "forgeadmin.punish.history", "/bans [page]") {
            protected void run(CommandSender sender, String l, String[] a) {
                if (sender instanceof Player && a.length == 0) {
                    plugin.menus().bans((Player) sender, 0);
                    return;
                }
                List<Punishment> all = service.store().activeBans(System.currentTimeMillis());
                plugin.messages().send(sender, "punish.bans-header", "total", String.valueOf(all.size()));
                // The page number has a lower bound but no upper one. With 25 bans, page 4 starts
                // at index 30, so the loop runs zero times and only the header is sent.
                int page = Math.max(1, a.length > 0 ? integer(a[0]) : 1);
                long now = System.currentTimeMillis();
                for (int i = (page - 1) * 10; i < Math.min(page * 10, all.size()); i++) {
                    Punishment p = all.get(i);
                    // Reuses the history entry template, putting the target's name in the "when"
                    // slot and the remaining time from service.expires in the expiry slot.
                    sender.sendMessage(plugin.messages().raw("punish.history-entry",
                            "id", String.valueOf(p.id), "color", p.type.colour, "type", p.type.name(), "staff", p.staffName,
                            "reason", p.reason, "when", p.targetName, "expiry", " &8| &7" + service.expires(p, now), "status", ""));
                }
            }
            protected List<String> complete(CommandSender s, String[] a) { return Collections.emptyList(); }
        });

        cmds.add("punish", new Cmd(plugin, "forgeadmin.punish.gui", "/punish <player>") {
            protected void run(CommandSender sender, String l, String[] a) {
                if (a.length < 1) usage();
                // Opens the punishment picker for the sender, aimed at the resolved player.
                plugin.punishMenus().picker(player(sender), known(a[0]));
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : Collections.<String>emptyList();
            }
        });

        cmds.add("alts", new Cmd(plugin, "forgeadmin.punish.alts", "/alts <player>") {
            protected void run(CommandSender sender, String l, String[] a) {
                if (a.length < 1) usage();
                UUID id = known(a[0]);
                String name = plugin.players().name(id);
                // Players get the alts menu unless they add "text" as a second word, which forces
                // the text listing.
                if (sender instanceof Player && !(a.length > 1 && a[1].equalsIgnoreCase("text"))) {
                    plugin.punishMenus().alts((Player) sender, id);
                    return;
                }
                PlayerData data = plugin.players().get(id);
                // Every account seen on any of the target's recorded IPs is gathered here, minus
                // the target itself. The linked set drops accounts that share several IPs with the
                // target and keeps them in the order they were found.
                Set<UUID> seen = new LinkedHashSet<UUID>();
                for (String ip : data.ips()) {
                    for (PlayerData p : plugin.players().byIp(ip)) if (!p.id().equals(id)) seen.add(p.id());
                }
                if (seen.isEmpty()) {
                    plugin.messages().send(sender, "punish.alts-none", "target", name);
                    return;
                }
                plugin.messages().send(sender, "punish.alts-header", "target", name);
                long now = System.currentTimeMillis();
                for (UUID alt : seen) {
                    PlayerData p = plugin.players().get(alt);
                    String status;
                    // Status takes the first match in this order: ban, then mute, then online, so
                    // a banned alt that is online still shows as banned.
                    if (service.store().activeBan(alt, now) != null) status = "&cbanned";
                    else if (service.store().activeMute(alt, now) != null) status = "&emuted";
                    else if (Bukkit.getPlayer(alt) != null) status = "&aonline";
                    else status = "&7clean";
                    // A lastQuit of zero is treated as no recorded quit, showing "now" if the alt
                    // is online and "unknown" otherwise; any other value is shown as the time
                    // elapsed since that quit.
                    sender.sendMessage(plugin.messages().raw("punish.alts-entry",
                            "name", p.name(), "status", status,
                            "seen", p.lastQuit() == 0 ? (Bukkit.getPlayer(alt) != null ? "now" : "unknown")
                                    : Text.formatDuration(now - p.lastQuit()) + " ago"));
                }
            }
            protected List<String> complete(CommandSender s, String[] a) {
                return a.length == 1 ? knownPlayers() : Collections.<String>emptyList();
            }
        });
    }
}
