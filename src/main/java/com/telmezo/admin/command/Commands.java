/*
 * Collects command handlers in an insertion-ordered map, adds the built-in /forgeadmin handler,
 * then lets four other command modules add theirs before binding each handler to its plugin.yml
 * PluginCommand as both executor and tab completer. Names listed under general.disabled-commands
 * are not bound; they are removed from the server's live command map through reflection instead.
 * The /forgeadmin handler dispatches on its first argument to menus, reload, version details,
 * restart scheduling or a paged text help built from the usage text of every registered handler.
 * Handlers added after registerAll's binding loop are never bound.
 */
package com.telmezo.admin.command;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

/** Registers the plugin's commands and binds them to their plugin.yml entries. */
public final class Commands {
    private final ForgeAdminPlugin plugin;
    /**
     * Keyed by the command name, which must match a plugin.yml entry; adding an existing name
     * replaces the earlier handler. Disabled commands stay in this map, so counts and the help
     * list still include them.
     */
    private final Map<String, Cmd> commands = new LinkedHashMap<>();

    public Commands(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    /** Lets other command modules add their commands before registration. */
    public void add(String name, Cmd cmd) { commands.put(name, cmd); }
    /**
     * Returns the map itself, so callers see and can change the same entries that registerAll
     * binds.
     */
    public Map<String, Cmd> all() { return commands; }

    /** Builds every command function and binds executors (honouring disabled-commands). */
    public void registerAll() {
        // Anonymous handler: run dispatches the subcommand and complete supplies tab suggestions.
        add("forgeadmin", new Cmd(plugin, null, "/fa [menu|open <page> [player]|settings|help|reload|version|restart <seconds>|cancelrestart]") {
            protected void run(CommandSender s, String l, String[] a) {
                // With no arguments a player gets the menu and the console gets help; for example
                // the console typing /fa gets "help", which is not a Player, so it falls through
                // to the text list.
                String sub = a.length == 0 ? (s instanceof Player ? "menu" : "help") : a[0].toLowerCase(Locale.ROOT);
                if (sub.equals("menu")) {
                    // Each staff or admin check also passes for the forgeadmin.* wildcard, which
                    // is tested explicitly alongside the specific node.
                    if (!s.hasPermission("forgeadmin.staff") && !s.hasPermission("forgeadmin.*")) { plugin.messages().send(s, "no-permission", "permission", "forgeadmin.staff"); return; }
                    plugin.menus().home(player(s));
                } else if (sub.equals("reload")) {
                    if (!s.hasPermission("forgeadmin.admin") && !s.hasPermission("forgeadmin.*")) { plugin.messages().send(s, "no-permission", "permission", "forgeadmin.admin"); return; }
                    // Only reloadAll is timed, and the elapsed milliseconds are passed to the
                    // "reloaded" message.
                    long t = System.currentTimeMillis(); plugin.reloadAll();
                    plugin.messages().send(s, "reloaded", "ms", String.valueOf(System.currentTimeMillis() - t));
                    plugin.audit(name(s), "reload");
                } else if (sub.equals("version") || sub.equals("info")) {
                    s.sendMessage(Text.colour("&6ForgeAdmin &e" + plugin.getDescription().getVersion() + " &7on " + Compat.describe()));
                    // The command count is the size of the handler map, so disabled commands are
                    // included in it.
                    s.sendMessage(Text.colour("&7Commands: &f" + Commands.this.commands.size() + " &7| Players known: &f" + plugin.players().count()
                            + " &7| Punishments: &f" + plugin.punishments().store().size()
                            + " &7| Hooks: &f" + (plugin.hooks().vault() ? "Vault " : "") + (plugin.hooks().placeholderApi() ? "PlaceholderAPI " : "") + (plugin.hooks().forgeGuard() ? "ForgeGuard" : "")));
                } else if (sub.equals("restart")) {
                    if (!s.hasPermission("forgeadmin.admin") && !s.hasPermission("forgeadmin.*")) { plugin.messages().send(s, "no-permission", "permission", "forgeadmin.admin"); return; }
                    // Without a seconds argument the restart is set for 300 seconds; a given value
                    // is raised to at least 5, so "restart 2" schedules 5 and "restart 60"
                    // schedules 60.
                    plugin.monitor().scheduleRestart(a.length > 1 ? Math.max(5, integer(a[1])) : 300, name(s));
                } else if (sub.equals("cancelrestart")) {
                    if (!s.hasPermission("forgeadmin.admin") && !s.hasPermission("forgeadmin.*")) { plugin.messages().send(s, "no-permission", "permission", "forgeadmin.admin"); return; }
                    // A confirmation is sent only when cancelRestart reports true; otherwise
                    // nothing is sent.
                    if (plugin.monitor().cancelRestart()) plugin.messages().send(s, "server.restart-cancelled");
                } else if (sub.equals("open") || sub.equals("gui")) {
                    if (!s.hasPermission("forgeadmin.staff") && !s.hasPermission("forgeadmin.*")) { plugin.messages().send(s, "no-permission", "permission", "forgeadmin.staff"); return; }
                    Player p = player(s);
                    // Unknown page names fall through to the home menu, as do pages that need a
                    // player argument (player, history, notes, alts, punish) when the third
                    // argument is missing.
                    String page = a.length > 1 ? a[1].toLowerCase(Locale.ROOT) : "home";
                    if (page.equals("players")) plugin.menus().players(p, 0);
                    else if (page.equals("player") && a.length > 2) plugin.menus().player(p, known(a[2]));
                    else if (page.equals("punishments")) plugin.punishMenus().overview(p, 0);
                    else if (page.equals("bans")) plugin.punishMenus().active(p, true, 0);
                    else if (page.equals("mutes")) plugin.punishMenus().active(p, false, 0);
                    else if (page.equals("history") && a.length > 2) { UUID id = known(a[2]); plugin.menus().history(p, id, plugin.players().name(id), 0); }
                    else if (page.equals("notes") && a.length > 2) plugin.punishMenus().notes(p, known(a[2]));
                    else if (page.equals("alts") && a.length > 2) plugin.punishMenus().alts(p, known(a[2]));
                    else if (page.equals("reports")) plugin.menus().reports(p, 0);
                    else if (page.equals("server")) plugin.serverMenus().server(p);
                    else if (page.equals("world")) plugin.serverMenus().world(p, a.length > 2 && Bukkit.getWorld(a[2]) != null ? Bukkit.getWorld(a[2]) : p.getWorld());
                    else if (page.equals("maintenance")) plugin.serverMenus().maintenance(p);
                    else if (page.equals("announcer")) plugin.serverMenus().announcer(p);
                    else if (page.equals("logs")) plugin.serverMenus().logs(p, 0);
                    else if (page.equals("frozen")) plugin.serverMenus().frozen(p);
                    else if (page.equals("staff")) plugin.serverMenus().staffOnline(p);
                    else if (page.equals("tools")) plugin.serverMenus().tools(p);
                    else if (page.equals("chat")) plugin.menus().chat(p);
                    else if (page.equals("warps") || page.equals("teleports")) plugin.menus().warps(p);
                    else if (page.equals("homes")) plugin.menus().homes(p);
                    else if (page.equals("settings")) plugin.settingsMenus().open(p, a.length > 2 ? a[2].replace('-', ' ') : null);
                    else if (page.equals("help")) {
                        // Hyphens become spaces so a multi-word category name can be typed as one
                        // argument; the settings page does the same.
                        if (a.length > 2) plugin.helpMenus().category(p, a[2].replace('-', ' '), 0);
                        else plugin.helpMenus().open(p);
                    } else if (page.equals("punish") && a.length > 2) plugin.punishMenus().picker(p, known(a[2]));
                    else if (page.equals("recentchat") || page.equals("chatlog")) plugin.serverMenus().recentChat(p, 0);
                    else if (page.equals("requests") || page.equals("tpa")) plugin.serverMenus().requests(p);
                    else plugin.menus().home(p);
                } else if (sub.equals("cancel")) {
                    // Cancels whatever menu prompt the player is in.
                    if (!(s instanceof Player) || !plugin.prompts().cancel((Player) s))
                        plugin.messages().send(s, "usage", "usage", "/fa cancel (only while a menu is asking you something)");
                } else if (sub.equals("settings")) {
                    // Unlike the open pages, the settings shortcut needs the admin node, not
                    // staff.
                    if (!s.hasPermission("forgeadmin.admin") && !s.hasPermission("forgeadmin.*")) { plugin.messages().send(s, "no-permission", "permission", "forgeadmin.admin"); return; }
                    plugin.settingsMenus().open(player(s));
                } else if (sub.equals("help") && s instanceof Player
                        && !(a.length > 1 && a[1].equalsIgnoreCase("text"))
                        && !(a.length > 1 && a[1].matches("\\d+"))) {
                    // Players get the graphical help unless the second argument is "text" or all
                    // digits, so "/fa help 2" and "/fa help text" both reach the text list below.
                    plugin.helpMenus().open((Player) s);
                } else {
                    // Reached by "help" from the console, by the text or numbered help forms, and
                    // by any unrecognised subcommand, whose second argument is then read as a
                    // page.
                    s.sendMessage(Text.colour("&6ForgeAdmin &7commands you can use:"));
                    List<String> lines = new ArrayList<>();
                    for (Map.Entry<String, Cmd> e : Commands.this.commands.entrySet()) {
                        // A handler with a null permission is always listed; otherwise the sender
                        // needs that permission or the wildcard.
                        if (e.getValue().permission() != null && !s.hasPermission(e.getValue().permission()) && !s.hasPermission("forgeadmin.*")) continue;
                        lines.add("&e" + e.getValue().usageText());
                    }
                    // Every line begins with the same colour code, so this sorts by usage text and
                    // map order has no effect on the listing.
                    Collections.sort(lines);
                    int page = a.length > 1 && !a[1].equalsIgnoreCase("text") ? Math.max(1, integer(a[1])) : 1;
                    // Ceiling division with at least one page: 25 lines at 12 per page gives (25 +
                    // 11) / 12 = 3 pages, and an empty list still gives 1.
                    int per = 12, pages = Math.max(1, (lines.size() + per - 1) / per);
                    // A page past the end is clamped, so page 9 of 3 shows page 3, which for 25
                    // lines prints only index 24.
                    page = Math.min(page, pages);
                    for (int i = (page - 1) * per; i < Math.min(page * per, lines.size()); i++)
                        s.sendMessage(Text.colour(lines.get(i)));
                    s.sendMessage(Text.colour("&7Page " + page + "/" + pages + " &8- &7/fa help <page>"));
                }
            }
            protected List<String> complete(CommandSender s, String[] a) {
                // First-argument suggestions; the aliases info, gui, chatlog, tpa and teleports
                // are accepted by run but not offered here.
                if (a.length == 1) return Arrays.asList("menu", "help", "reload", "version", "restart", "cancelrestart", "open", "settings", "cancel");
                if (a.length == 2 && a[0].equalsIgnoreCase("open")) return Arrays.asList("home", "players", "player", "punish", "punishments", "bans", "mutes", "history", "notes", "alts", "reports", "server", "world", "maintenance", "announcer", "logs", "frozen", "staff", "tools", "chat", "recentchat", "requests", "warps", "homes", "settings", "help");
                // The third argument suggests settings categories or world names for those pages
                // and known players for every other page, including pages that take no third
                // argument.
                if (a.length == 3 && a[0].equalsIgnoreCase("open")) return a[1].equalsIgnoreCase("settings") ? plugin.settingsMenus().categoryNames()
                        : a[1].equalsIgnoreCase("world") ? plugin.monitor().sortedWorlds() : knownPlayers();
                return Collections.emptyList();
            }
        });

        // Each module adds its commands through add; this must happen before the binding loop
        // below or those commands stay unbound.
        PunishCommands.register(plugin, this);
        ModerationCommands.register(plugin, this);
        PlayerCommands.register(plugin, this);
        TeleportCommands.register(plugin, this);

        List<String> disabled = new ArrayList<>();
        // Config names are lowercased while map keys are compared unchanged, so a key containing
        // uppercase letters would never match a disabled entry.
        for (String d : plugin.getConfig().getStringList("general.disabled-commands")) disabled.add(d.toLowerCase(Locale.ROOT));
        int bound = 0;
        for (Map.Entry<String, Cmd> e : commands.entrySet()) {
            PluginCommand command = plugin.getCommand(e.getKey());
            // Commands absent from plugin.yml are only logged, left unbound and not counted.
            if (command == null) { plugin.getLogger().warning("Command " + e.getKey() + " is missing from plugin.yml"); continue; }
            if (disabled.contains(e.getKey())) { unregister(command); continue; } // unresolvable by the dispatcher (and out of /help)
            // The same handler object serves as executor and tab completer.
            command.setExecutor(e.getValue());
            command.setTabCompleter(e.getValue());
            bound++;
        }
        // The count covers only bound commands, and the log lists every configured name, including
        // names that matched no command.
        plugin.getLogger().info("Registered " + bound + " commands" + (disabled.isEmpty() ? "." : "; disabled by config: " + disabled));
    }

    /** Removes a command from the live CommandMap so it can never run or appear in /help. */
    @SuppressWarnings("unchecked")
    private void unregister(PluginCommand command) {
        try {
            Object map;
            // Prefers a public getCommandMap method on the server's runtime class; failing that,
            // reads a commandMap field declared on that exact class, since getDeclaredField does
            // not search superclasses.
            try { map = Bukkit.getServer().getClass().getMethod("getCommandMap").invoke(Bukkit.getServer()); }
            catch (NoSuchMethodException e) {
                Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
                f.setAccessible(true); map = f.get(Bukkit.getServer());
            }
            Map<String, Command> known;
            try {
                // Same two-step lookup for the label-to-command map: a getKnownCommands method
                // first, then a knownCommands field.
                Method m = map.getClass().getMethod("getKnownCommands");
                known = (Map<String, Command>) m.invoke(map);
            } catch (NoSuchMethodException e) {
                Field f = map.getClass().getDeclaredField("knownCommands");
                f.setAccessible(true);
                known = (Map<String, Command>) f.get(map);
            }
            // Keys are gathered first and removed afterwards, because removing entries while
            // iterating the entry set would throw ConcurrentModificationException. Matching is by
            // identity, so every label and alias pointing at this command object is removed.
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, Command> e : known.entrySet())
                if (e.getValue() == command) keys.add(e.getKey());
            for (String k : keys) known.remove(k);
            // Detaches the command from the map through the standard Bukkit call.
            command.unregister((CommandMap) map);
        } catch (Throwable e) {
            // Any failure is logged as a warning and registration of the other commands continues;
            // the command is still left without an executor.
            plugin.getLogger().warning("Could not unregister /" + command.getName() + ": " + e);
        }
    }
}
