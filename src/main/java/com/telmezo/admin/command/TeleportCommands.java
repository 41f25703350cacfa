/*
 * Registers the movement and world chat commands: teleports, teleport requests, homes, warps,
 * spawn, world travel, time and weather. register adds one anonymous Cmd per label to the Commands
 * table, each with its permission node and usage line, plus an optional tab-completion override.
 * Most handlers resolve players through Cmd helpers, then hand the move to plugin.teleports()
 * along with a message fetched from plugin.messages(). Homes live in per-player PlayerData, while
 * warps and the spawn point live in plugin.locations(). Input that only vanilla understands is
 * rebuilt by vanilla and dispatched as the namespaced built-in command.
 */
package com.telmezo.admin.command;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Movement - teleports, requests, homes, warps, spawn, time and weather.
 * Vanilla tp is passed through for selector or relative arguments, vanilla time for
 * set/add/query, and vanilla weather when a duration is given.
 */
public final class TeleportCommands {
    private TeleportCommands() {}

    static void vanilla(CommandSender sender, String command, String[] args) {
        StringBuilder line = new StringBuilder("minecraft:").append(command);
        for (String argument : args) {
            line.append(' ').append(argument);
        }
        Bukkit.dispatchCommand(sender, line.toString());
    }

    static boolean selector(String[] args) {
        for (String argument : args) {
            if (argument.startsWith("@") || argument.startsWith("~") || argument.startsWith("^")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each handler is an anonymous Cmd subclass bound to plugin; failures are reported by throwing
     * IllegalArgumentException carrying an already-localized message.
     */
    public static void register(ForgeAdminPlugin plugin, Commands commands) {
        commands.add("tp", new Cmd(plugin, "forgeadmin.teleport.tp", "/tp <player> [target]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // Three or more arguments (coordinates) or any selector or relative token goes to
                // vanilla tp, so only the one- and two-name forms below are handled here.
                if (args.length >= 3 || selector(args)) {
                    vanilla(sender, "tp", args);
                    return;
                }
                // Two names move the first player to the second; only the moved player goes
                // through exemptCheck, and the sender is told and the move is audited.
                if (args.length == 2) {
                    Player who = online(sender, args[0]);
                    Player to = online(sender, args[1]);
                    exemptCheck(sender, who);
                    plugin.teleports().teleport(who, to.getLocation(), plugin.messages().get("teleport.teleported", "target", to.getName()), false);
                    plugin.messages().send(sender, "teleport.teleported-here", "target", who.getName());
                    plugin.audit(name(sender), "tp " + who.getName() + " -> " + to.getName());
                } else if (args.length == 1) {
                    Player self = player(sender);
                    Player to = online(sender, args[0]);
                    plugin.teleports().teleport(self, to.getLocation(), plugin.messages().get("teleport.teleported", "target", to.getName()), false);
                } else usage();
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                // Offers player names for both name slots and nothing after them.
                return args.length <= 2 ? players() : Collections.emptyList();
            }
        });

        commands.add("tphere", new Cmd(plugin, "forgeadmin.teleport.tphere", "/tphere <player>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                Player self = player(sender);
                Player target = online(sender, args[0]);
                // The target is checked with exemptCheck before moving, the same check tp applies
                // to the player being moved.
                exemptCheck(sender, target);
                plugin.teleports().teleport(target, self.getLocation(), plugin.messages().get("teleport.teleported", "target", self.getName()), false);
                plugin.messages().send(sender, "teleport.teleported-here", "target", target.getName());
                plugin.audit(self.getName(), "tphere " + target.getName());
            }
        });

        commands.add("tpall", new Cmd(plugin, "forgeadmin.teleport.tpall", "/tpall") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player self = player(sender);
                int count = 0;
                // Iterates a copy of the online players, skips the sender by identity, and counts
                // each player moved, so the reported count excludes the sender.
                for (Player other : new ArrayList<>(Bukkit.getOnlinePlayers())) {
                    if (other == self) continue;
                    // A null message is passed here, unlike the single-player commands, which each
                    // pass a teleport.teleported text.
                    plugin.teleports().teleport(other, self.getLocation(), null, false);
                    count++;
                }
                plugin.messages().send(sender, "teleport.teleported-all", "count", String.valueOf(count));
                plugin.audit(self.getName(), "tpall");
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("tppos", new Cmd(plugin, "forgeadmin.teleport.tppos", "/tppos <x> <y> <z> [world]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 3) usage();
                Player self = player(sender);
                // An optional fourth argument names the world; otherwise the sender's current
                // world is used, so world can only be null when args[3] was given and no world by
                // that name is loaded.
                World world = args.length > 3 ? Bukkit.getWorld(args[3]) : self.getWorld();
                if (world == null) throw new IllegalArgumentException(plugin.messages().get("world.missing", "world", args[3]));
                try {
                    // The new Location keeps the player's current yaw and pitch so only position
                    // changes; any of the three coordinates failing Double.parseDouble lands in
                    // the catch below.
                    Location to = new Location(world, Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                            Double.parseDouble(args[2]), self.getLocation().getYaw(), self.getLocation().getPitch());
                    plugin.teleports().teleport(self, to, plugin.messages().get("teleport.position",
                            "x", args[0], "y", args[1], "z", args[2], "world", world.getName()), false);
                } catch (NumberFormatException exception) {
                    // The error message echoes all three coordinate arguments together, since the
                    // exception does not say which one failed to parse.
                    throw new IllegalArgumentException(plugin.messages().get("invalid-number", "input", args[0] + " " + args[1] + " " + args[2]));
                }
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                // World names are only offered for the fourth argument, the optional world.
                return args.length == 4 ? plugin.monitor().sortedWorlds() : Collections.emptyList();
            }
        });

        commands.add("tpa", new Cmd(plugin, "forgeadmin.teleport.tpa", "/tpa <player>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                Player self = player(sender);
                Player target = online(sender, args[0]);
                // Requesting a teleport to or from yourself is answered with the usage line.
                if (target == self) usage();
                // The last argument distinguishes the two request directions; tpahere below passes
                // true for the same sender and target pair.
                plugin.teleports().request(self, target, false);
            }
        });

        // Shares the forgeadmin.teleport.tpa permission with tpa, tpaccept, tpdeny and tptoggle.
        commands.add("tpahere", new Cmd(plugin, "forgeadmin.teleport.tpa", "/tpahere <player>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                Player self = player(sender);
                Player target = online(sender, args[0]);
                if (target == self) usage();
                plugin.teleports().request(self, target, true);
            }
        });

        commands.add("tpaccept", new Cmd(plugin, "forgeadmin.teleport.tpa", "/tpaccept") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // Accepting and denying act on whatever request plugin.teleports() holds for this
                // player; no argument is read.
                plugin.teleports().accept(player(sender));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("tpdeny", new Cmd(plugin, "forgeadmin.teleport.tpa", "/tpdeny") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                plugin.teleports().deny(player(sender));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("tptoggle", new Cmd(plugin, "forgeadmin.teleport.tpa", "/tptoggle") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player self = player(sender);
                PlayerData data = plugin.players().get(self);
                // Flips the stored tptoggle flag: an unset or false flag becomes true, which is
                // reported with teleport.toggle-off, and a true flag becomes false, reported with
                // teleport.toggle-on.
                boolean blocked = !data.flag("tptoggle");
                data.flag("tptoggle", blocked);
                plugin.messages().send(sender, blocked ? "teleport.toggle-off" : "teleport.toggle-on");
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("back", new Cmd(plugin, "forgeadmin.teleport.back", "/back") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player self = player(sender);
                Location back = plugin.players().get(self).back();
                // Fails with teleport.no-back when PlayerData holds no previous location for this
                // player.
                if (back == null) throw new IllegalArgumentException(plugin.messages().get("teleport.no-back"));
                plugin.teleports().teleport(self, back, plugin.messages().get("teleport.back"), true);
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("spawn", new Cmd(plugin, "forgeadmin.teleport.spawn", "/spawn [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // Without an argument the sender is the target; naming another player requires
                // forgeadmin.teleport.spawn.others.
                Player target = targetOrSelf(sender, args, 0, "forgeadmin.teleport.spawn.others");
                Location spawn = plugin.locations().spawn();
                // When no plugin spawn has been set, falls back to the spawn of the target's
                // current world, so players in different worlds can land in different places.
                if (spawn == null) spawn = target.getWorld().getSpawnLocation();
                // The final flag is true only when the sender moved themselves and false when
                // sending another player.
                plugin.teleports().teleport(target, spawn, plugin.messages().get("teleport.spawn"), target == sender);
            }
        });

        commands.add("setspawn", new Cmd(plugin, "forgeadmin.teleport.setspawn", "/setspawn") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player self = player(sender);
                // Stores the sender's full location, including yaw and pitch, as the plugin spawn
                // that /spawn prefers.
                plugin.locations().spawn(self.getLocation());
                try {
                    // Also sets the world's own spawn at the block coordinates; anything thrown is
                    // swallowed, so the plugin spawn, the confirmation and the audit entry still
                    // happen if this call fails.
                    self.getWorld().setSpawnLocation(self.getLocation().getBlockX(), self.getLocation().getBlockY(), self.getLocation().getBlockZ());
                } catch (Throwable ignored) {}
                plugin.messages().send(sender, "teleport.spawn-set");
                plugin.audit(self.getName(), "setspawn");
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("warp", new Cmd(plugin, "forgeadmin.teleport.warp", "/warp <name> [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // A player with no arguments gets the warp menu; from the console the empty case
                // falls through to the usage line.
                if (args.length < 1 && sender instanceof Player) {
                    plugin.menus().warps((Player) sender);
                    return;
                }
                if (args.length < 1) usage();
                // The warp is looked up before the target is resolved, so an unknown warp name is
                // reported even when a player argument is also given.
                Location warp = plugin.locations().warp(args[0]);
                if (warp == null) throw new IllegalArgumentException(plugin.messages().get("teleport.warp-missing", "warp", args[0]));
                Player target = targetOrSelf(sender, args, 1, "forgeadmin.teleport.warp.others");
                // The message shows the warp name in lower case whatever case was typed.
                plugin.teleports().teleport(target, warp, plugin.messages().get("teleport.warp", "warp", args[0].toLowerCase()),
                        target == sender);
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                // Warp names for the first argument, player names for any later one.
                return args.length == 1 ? plugin.locations().warps() : players();
            }
        });

        commands.add("setwarp", new Cmd(plugin, "forgeadmin.teleport.setwarp", "/setwarp <name>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // The name is validated before the sender is checked to be a player, so a bad name
                // is reported even from the console.
                if (args.length < 1 || !Text.validName(args[0])) throw new IllegalArgumentException(plugin.messages().get("teleport.invalid-name"));
                Player self = player(sender);
                plugin.locations().setWarp(args[0], self.getLocation());
                plugin.messages().send(sender, "teleport.warp-set", "warp", args[0].toLowerCase());
                plugin.audit(self.getName(), "setwarp " + args[0]);
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("delwarp", new Cmd(plugin, "forgeadmin.teleport.setwarp", "/delwarp <name>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                // deleteWarp returns false when no warp had that name, which becomes the
                // warp-missing error.
                if (!plugin.locations().deleteWarp(args[0])) {
                    throw new IllegalArgumentException(plugin.messages().get("teleport.warp-missing", "warp", args[0]));
                }
                plugin.messages().send(sender, "teleport.warp-deleted", "warp", args[0].toLowerCase());
                plugin.audit(name(sender), "delwarp " + args[0]);
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                // Uses the same permission node as setwarp and completes existing warp names.
                return args.length == 1 ? plugin.locations().warps() : Collections.emptyList();
            }
        });

        commands.add("warps", new Cmd(plugin, "forgeadmin.teleport.warp", "/warps") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // A player with no arguments gets the warp menu; the console, or a player who adds
                // any argument, gets the text list instead.
                if (sender instanceof Player && args.length == 0) {
                    plugin.menus().warps((Player) sender);
                    return;
                }
                List<String> warps = plugin.locations().warps();
                if (warps.isEmpty()) plugin.messages().send(sender, "teleport.warps-none");
                else plugin.messages().send(sender, "teleport.warps-list", "warps", Text.join(warps, ", "));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("home", new Cmd(plugin, "forgeadmin.teleport.home", "/home [name]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player self = player(sender);
                // Without an argument the home named "home" is tried first.
                String name = args.length > 0 ? args[0] : "home";
                PlayerData data = plugin.players().get(self);
                Location home = data.home(name);
                // If that default is missing but the player has exactly one home, that home is
                // used whatever its name; for example homes {base} makes plain /home go to base,
                // while /home home still fails.
                if (home == null && args.length == 0 && data.homeCount() == 1) {
                    Map.Entry<String, Location> only = data.homes().entrySet().iterator().next();
                    name = only.getKey();
                    home = only.getValue();
                }
                // The error names the home that was looked up, the typed name or "home".
                if (home == null) throw new IllegalArgumentException(plugin.messages().get("teleport.home-missing", "home", name));
                plugin.teleports().teleport(self, home, plugin.messages().get("teleport.home", "home", name.toLowerCase()), true);
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return sender instanceof Player && args.length == 1
                        ? new ArrayList<>(plugin.players().get((Player) sender).homes().keySet()) : Collections.emptyList();
            }
        });

        commands.add("sethome", new Cmd(plugin, "forgeadmin.teleport.sethome", "/sethome [name]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player self = player(sender);
                String name = args.length > 0 ? args[0] : "home";
                // The default name "home" goes through the same name check as a typed one.
                if (!Text.validName(name)) throw new IllegalArgumentException(plugin.messages().get("teleport.invalid-name"));
                PlayerData data = plugin.players().get(self);
                int limit = homeLimit(self);
                // The limit only blocks new names: overwriting an existing home always works, a
                // limit of -1 means no cap, and with limit 3 and three homes a fourth new name is
                // refused.
                if (data.home(name) == null && limit >= 0 && data.homeCount() >= limit) {
                    throw new IllegalArgumentException(plugin.messages().get("teleport.home-limit", "limit", String.valueOf(limit)));
                }
                data.home(name, self.getLocation());
                plugin.messages().send(sender, "teleport.home-set", "home", name.toLowerCase());
            }

            // Returns -1 for the unlimited or wildcard permission; otherwise starts from
            // teleport.default-homes (3 when unset) and raises it to the highest granted
            // forgeadmin.teleport.homes.N for N from 1 to 100, so homes.5 gives 5 while homes.2
            // still gives 3.
            private int homeLimit(Player player) {
                if (player.hasPermission("forgeadmin.teleport.homes.unlimited") || player.hasPermission("forgeadmin.*")) return -1;
                int limit = plugin.getConfig().getInt("teleport.default-homes", 3);
                for (int i = 1; i <= 100; i++) {
                    if (player.hasPermission("forgeadmin.teleport.homes." + i)) limit = Math.max(limit, i);
                }
                return limit;
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("delhome", new Cmd(plugin, "forgeadmin.teleport.sethome", "/delhome <name>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                Player self = player(sender);
                PlayerData data = plugin.players().get(self);
                // The home must exist before it is cleared; storing null is how the home is
                // removed.
                if (data.home(args[0]) == null) throw new IllegalArgumentException(plugin.messages().get("teleport.home-missing", "home", args[0]));
                data.home(args[0], null);
                plugin.messages().send(sender, "teleport.home-deleted", "home", args[0].toLowerCase());
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return sender instanceof Player && args.length == 1
                        ? new ArrayList<>(plugin.players().get((Player) sender).homes().keySet()) : Collections.emptyList();
            }
        });

        commands.add("homes", new Cmd(plugin, "forgeadmin.teleport.home", "/homes") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player self = player(sender);
                // No arguments opens the homes menu; any argument switches to the plain text list
                // of home names.
                if (args.length == 0) {
                    plugin.menus().homes(self);
                    return;
                }
                Map<String, Location> homes = plugin.players().get(self).homes();
                if (homes.isEmpty()) plugin.messages().send(sender, "teleport.homes-none");
                else plugin.messages().send(sender, "teleport.homes-list", "homes", Text.join(homes.keySet(), ", "));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return Collections.emptyList();
            }
        });

        commands.add("time", new Cmd(plugin, "forgeadmin.world.time", "/time <day|night|noon|midnight|ticks> [world]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                // Vanilla-style subcommands set, add and query are handed to the built-in time
                // command unchanged.
                if (args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("query")) {
                    vanilla(sender, "time", args);
                    return;
                }
                // The optional second argument names the world; otherwise the sender's world, or
                // the first loaded world when the sender is not a player.
                World world = args.length > 1 ? Bukkit.getWorld(args[1])
                        : sender instanceof Player ? ((Player) sender).getWorld() : Bukkit.getWorlds().get(0);
                if (world == null) throw new IllegalArgumentException(plugin.messages().get("world.missing", "world", args[1]));
                String in = args[0].toLowerCase();
                long ticks;
                // Named times map to fixed tick values; anything else is parsed by integer, so
                // "/time 500" sets tick 500 and "/time noon" sets 6000.
                if (in.equals("day")) ticks = 1000L;
                else if (in.equals("noon")) ticks = 6000L;
                else if (in.equals("night")) ticks = 13000L;
                else if (in.equals("midnight")) ticks = 18000L;
                else ticks = integer(args[0]);
                world.setTime(ticks);
                // The reply echoes the argument as typed rather than the tick number it produced.
                plugin.messages().send(sender, "world.time-set", "time", args[0], "world", world.getName());
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return args.length == 1 ? Arrays.asList("day", "night", "noon", "midnight")
                        : plugin.monitor().sortedWorlds();
            }
        });

        commands.add("weather", new Cmd(plugin, "forgeadmin.world.weather", "/weather <clear|rain|storm> [world]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                // A purely numeric second argument is read as a duration and the whole command
                // goes to vanilla weather, so "/weather rain 600" is vanilla while "/weather rain
                // world_nether" is handled here.
                if (args.length > 1 && args[1].matches("[0-9]+")) {
                    vanilla(sender, "weather", args);
                    return;
                }
                World world = args.length > 1 ? Bukkit.getWorld(args[1])
                        : sender instanceof Player ? ((Player) sender).getWorld() : Bukkit.getWorlds().get(0);
                if (world == null) throw new IllegalArgumentException(plugin.messages().get("world.missing", "world", args[1]));
                String in = args[0].toLowerCase();
                // Matching is by prefix: "c" or "su", as in clear or sun, clears; "r" rains; any
                // other "s" or a "t", as in storm or thunder, sets storm with thunder; anything
                // else gives the usage line.
                if (in.startsWith("c") || in.startsWith("s") && in.startsWith("su")) {
                    world.setStorm(false);
                    world.setThundering(false);
                } else if (in.startsWith("r")) {
                    world.setStorm(true);
                    world.setThundering(false);
                } else if (in.startsWith("s") || in.startsWith("t")) {
                    world.setStorm(true);
                    world.setThundering(true);
                } else usage();
                // Every weather set here lasts 12000 ticks before the world's own weather cycle
                // resumes.
                world.setWeatherDuration(12000);
                plugin.messages().send(sender, "world.weather-set", "weather", in, "world", world.getName());
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return args.length == 1 ? Arrays.asList("clear", "rain", "storm") : plugin.monitor().sortedWorlds();
            }
        });

        commands.add("world", new Cmd(plugin, "forgeadmin.world.travel", "/world [name]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // With no name the command only lists the loaded worlds, so the console can use it
                // too.
                if (args.length == 0) {
                    plugin.messages().send(sender, "world.list", "worlds", Text.join(plugin.monitor().sortedWorlds(), ", "));
                    return;
                }
                World world = Bukkit.getWorld(args[0]);
                if (world == null) throw new IllegalArgumentException(plugin.messages().get("world.missing", "world", args[0]));
                // Travel lands on the target world's spawn location, not on any stored plugin
                // spawn.
                plugin.teleports().teleport(player(sender), world.getSpawnLocation(),
                        plugin.messages().get("world.teleported", "world", world.getName()), false);
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return args.length == 1 ? plugin.monitor().sortedWorlds() : Collections.emptyList();
            }
        });
    }
}
