/*
 * Builds chest-style menus for server-wide state. These are a dashboard (TPS, memory, entity
 * counts, restart and per-world buttons) and pages for one world, maintenance, the announcer,
 * today's staff log, frozen players, online staff, recent chat, teleport requests and the viewer's
 * own staff tools. Each public method creates a Menu and fills slots with buttons whose anonymous
 * Action handlers usually check a permission through can, change state through a plugin service,
 * the config or a player command, and then call a page method again so the view is rebuilt from
 * fresh values. Pages link to each other only through these handlers, and the frame action leads
 * back to the server dashboard or the main menu. Values read while building a page are captured by
 * its handlers and reused when a click arrives.
 */
package com.telmezo.admin.gui;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Mats;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.moderation.ChatService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Menus for everything that isn't about one specific player: the server
 * dashboard (TPS, memory, world management, maintenance, announcer, logs)
 * and the read-mostly pages that show up in the main menu.
 */
public final class ServerMenus {

    /**
     * Only state held here; the monitor, messages, config and every other service used by the
     * pages are reached through it.
     */
    private final ForgeAdminPlugin plugin;

    public ServerMenus(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Passes if the player holds the exact node or the forgeadmin.* wildcard, so wildcard holders
     * pass every check made through this method even when the specific node is not set on them.
     */
    private boolean can(Player p, String perm) {
        return p.hasPermission(perm) || p.hasPermission("forgeadmin.*");
    }

    /**
     * Gives a legacy colour-coded word, green "on" or red "off", used in labels and lore lines.
     */
    private String yn(boolean b) {
        return b ? "&aon" : "&coff";
    }

    // ---- server dashboard ----

    public void server(Player p) {
        // Six rows give slots 0 to 53; this page uses 4, 10 to 16, 28 to 34, 40, 42 and 53, with
        // the frame drawn around them.
        Menu m = new Menu(p, "&8Server", 6);
        Runtime rt = Runtime.getRuntime();
        // Heap in use is allocated minus free, divided by 1048576 to get whole mebibytes; for
        // example 3221225472 bytes in use becomes 3072. max is the JVM ceiling, not the amount
        // currently allocated.
        long used = (rt.totalMemory() - rt.freeMemory()) / 1048576;
        long max = rt.maxMemory() / 1048576;

        // A null action makes this a read-only summary; the one-minute average is formatted to two
        // decimals and the tick time to one.
        m.button(4, "CLOCK", "&bTPS " + plugin.monitor().tpsColoured(plugin.monitor().tps()), null,
                "1 minute: " + String.format("%.2f", plugin.monitor().tpsMinute()),
                "Tick: " + String.format("%.1f", plugin.monitor().tickMillis()) + " ms",
                "Uptime: " + Text.formatDuration(plugin.monitor().uptimeMillis()),
                "Players: " + Bukkit.getOnlinePlayers().size() + "/" + Bukkit.getMaxPlayers(),
                "Version: " + Compat.describe());

        // The lore percentage uses integer division, so 3072 used of 8192 gives 37; the max == 0
        // test avoids dividing by zero. A click runs the gc command as the player, then rebuilds
        // the page so memory is read again.
        m.button(10, "REDSTONE", "&bMemory &7" + used + "/" + max + " MB", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                // Without forgeadmin.admin the click does nothing and the page is not rebuilt.
                if (can(q, "forgeadmin.admin")) {
                    q.performCommand("gc");
                    server(q);
                }
            }
        }, (max == 0 ? 0 : used * 100 / max) + "% used", "&eClick to request garbage collection");

        // Sums the four per-world counters; the lore reads index 0 as items, 1 as monsters, 2 as
        // animals and 3 as other, so count must return at least four entries.
        int[] total = new int[4];
        for (World w : Bukkit.getWorlds()) {
            int[] c = plugin.monitor().count(w);
            for (int i = 0; i < 4; i++) total[i] += c[i];
        }
        m.button(12, "HOPPER", "&bEntities &7" + (total[0] + total[1] + total[2] + total[3]), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.moderation.entities")) return;
                // Right click, shift-right included, selects monsters and any other click selects
                // items; the two booleans passed to clear are always opposite, so one click never
                // clears both kinds.
                boolean mobs = t.isRightClick();
                int n = 0;
                // n adds up the removal counts from every loaded world, and the broadcast reports
                // that total together with the number of worlds.
                for (World w : Bukkit.getWorlds()) n += plugin.monitor().clear(w, !mobs, mobs);
                Bukkit.broadcastMessage(plugin.messages().get("server.entities-cleared",
                        "count", String.valueOf(n), "type", mobs ? "mobs" : "items",
                        "worlds", String.valueOf(Bukkit.getWorlds().size())));
                // The audit entry records only which kind was cleared, not how many.
                plugin.audit(q.getName(), "entities clear " + (mobs ? "mobs" : "items"));
                server(q);
            }
        }, "Items " + total[0] + " · monsters " + total[1], "Animals " + total[2] + " · other " + total[3],
                "&eLeft: clear items  &cRight: clear monsters");

        // Dye colour shows the state read at build time; clicking only opens the maintenance page,
        // where the toggle lives.
        m.button(14, plugin.maintenance().enabled() ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&cMaintenance: " + yn(plugin.maintenance().enabled()), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                maintenance(q);
            }
        }, "Only staff and the allow list may join", "&eClick to manage");

        // The title shows the seconds left when the page was built and does not count down until
        // the page is rebuilt.
        m.button(16, "TNT", plugin.monitor().restartScheduled()
                ? "&cRestart in " + plugin.monitor().restartSeconds() + "s" : "&cSchedule restart", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                // While a restart is pending, any click cancels it instead of scheduling another
                // one.
                if (plugin.monitor().restartScheduled()) {
                    plugin.monitor().cancelRestart();
                    q.sendMessage(plugin.messages().get("server.restart-cancelled"));
                    server(q);
                    return;
                }
                int[] options = {60, 300, 900, 1800};
                // Shift is tested first, so any click Bukkit treats as a shift click gives 1800 s;
                // then a plain right click gives 900, a plain left click 300, and any other type,
                // such as a middle click, falls through to 60.
                int seconds = t.isShiftClick() ? options[3]
                        : t.isRightClick() ? options[2] : t.isLeftClick() ? options[1] : options[0];
                plugin.monitor().scheduleRestart(seconds, q.getName());
                server(q);
            }
        }, plugin.monitor().restartScheduled() ? "&eClick to cancel" : "Left: 5 min  Right: 15 min  Shift: 30 min",
                "Countdown titles, then a clean /stop");

        // Worlds, one button each.
        int slot = 28;
        // Slots 28 to 34 hold at most seven worlds, in the order Bukkit.getWorlds returns them;
        // further worlds get no button.
        for (final World w : Bukkit.getWorlds()) {
            if (slot > 34) break;
            int[] c = plugin.monitor().count(w);
            // The icon follows the environment: netherrack for the Nether, end stone (ENDER_STONE
            // passed as a second name) for the End, grass for anything else.
            m.button(slot++, w.getEnvironment() == World.Environment.NETHER ? Mats.item("NETHERRACK")
                            : w.getEnvironment() == World.Environment.THE_END ? Mats.item("END_STONE", "ENDER_STONE")
                            : Mats.item("GRASS_BLOCK"),
                    "&a" + w.getName(), new Menu.Action() {
                        @Override
                        public void click(Player q, ClickType t) {
                            // w is final so the handler can capture it; each button opens the page
                            // for the world it was built for.
                            world(q, w);
                        }
                    },
                    "Players: " + w.getPlayers().size() + " · chunks: " + w.getLoadedChunks().length,
                    "Entities: " + (c[0] + c[1] + c[2] + c[3]),
                    "Time: " + w.getTime() + " · " + (w.hasStorm() ? (w.isThundering() ? "storm" : "rain") : "clear"),
                    "&eClick to manage this world");
        }

        // Opens the log at page 0, which holds the newest lines.
        m.button(40, "BOOK", "&7Staff log", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                logs(q, 0);
            }
        }, "Recent staff actions");

        // The label reads announcer.enabled from the plugin config each time the dashboard is
        // built.
        m.button(42, "BELL", "&7Announcer: " + yn(plugin.getConfig().getBoolean("announcer.enabled")), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                announcer(q);
            }
        }, "Timed broadcasts");

        // The frame's action is the way back to the main menu.
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                plugin.menus().home(q);
            }
        });
        m.button(53, "SUNFLOWER", "&eRefresh", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                // Rebuilds the whole dashboard, re-reading TPS, memory, entity counts, restart
                // state and world details.
                server(q);
            }
        });
        m.open(p);
    }

    // ---- world management ----

    public void world(final Player p, final World w) {
        // Four rows give slots 0 to 35: info at 4, controls at 10 to 16, and up to seven player
        // heads at 19 to 25.
        Menu m = new Menu(p, "&8World: " + w.getName(), 4);
        // This snapshot feeds only the info lore and is not refreshed until the page is rebuilt.
        int[] c = plugin.monitor().count(w);

        m.button(4, "GRASS_BLOCK", "&a" + w.getName(), null,
                "Environment: " + w.getEnvironment().name().toLowerCase(),
                "Difficulty: " + w.getDifficulty().name().toLowerCase(),
                "PvP: " + yn(w.getPVP()),
                "Players: " + w.getPlayers().size() + " · chunks: " + w.getLoadedChunks().length,
                "Items " + c[0] + " · monsters " + c[1] + " · animals " + c[2] + " · other " + c[3]);

        m.button(10, "CLOCK", "&eTime: " + w.getTime(), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.world.time")) return;
                // Values are world ticks: 1000 morning, 6000 noon, 13000 night. Right is tested
                // before shift, so shift-right sets night and only shift-left sets noon.
                w.setTime(t.isRightClick() ? 13000 : t.isShiftClick() ? 6000 : 1000);
                plugin.audit(q.getName(), "time " + w.getName());
                world(q, w);
            }
        }, "&eLeft: day  Right: night  Shift: noon");

        m.button(11, w.hasStorm() ? Mats.item("WATER_BUCKET") : Mats.item("BUCKET"),
                "&eWeather: " + (w.hasStorm() ? (w.isThundering() ? "storm" : "rain") : "clear"), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.world.weather")) return;
                // Same order as the time button: shift-right falls into this branch and gives
                // plain rain, shift-left gives a thunderstorm, and any other click clears both
                // flags.
                if (t.isRightClick()) {
                    w.setStorm(true);
                    w.setThundering(false);
                } else if (t.isShiftClick()) {
                    w.setStorm(true);
                    w.setThundering(true);
                } else {
                    w.setStorm(false);
                    w.setThundering(false);
                }
                // Weather duration is in ticks; 12000 is ten minutes at 20 ticks per second, so
                // the chosen weather holds about that long.
                w.setWeatherDuration(12000);
                world(q, w);
            }
        }, "&eLeft: clear  Right: rain  Shift: storm");

        m.button(12, w.getPVP() ? Mats.item("DIAMOND_SWORD") : Mats.item("WOODEN_SWORD"),
                "&ePvP: " + yn(w.getPVP()), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                // Flips the value currently read from the world, and the audit line logs the value
                // read back after setting it.
                w.setPVP(!w.getPVP());
                plugin.audit(q.getName(), "pvp " + w.getName() + " " + w.getPVP());
                world(q, w);
            }
        }, "&eClick to toggle");

        m.button(13, "ZOMBIE_HEAD", "&eDifficulty: " + w.getDifficulty().name().toLowerCase(), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                // Finds the index of the current difficulty and steps to the next one modulo the
                // array length. With Bukkit's order peaceful, easy, normal, hard, the step after
                // hard wraps to peaceful; if nothing matched, i stays 0 and the result is easy.
                Difficulty[] all = Difficulty.values();
                int i = 0;
                for (int x = 0; x < all.length; x++) if (all[x] == w.getDifficulty()) i = x;
                w.setDifficulty(all[(i + 1) % all.length]);
                plugin.audit(q.getName(), "difficulty " + w.getName() + " " + w.getDifficulty());
                world(q, w);
            }
        }, "&eClick to cycle");

        m.button(14, "HOPPER", "&eClear entities", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.moderation.entities")) return;
                // As on the dashboard, a right click clears monsters and any other click clears
                // items, but only in this world. The result goes only to the clicking player, with
                // the world count fixed at "1", and no audit entry is written.
                boolean mobs = t.isRightClick();
                int n = plugin.monitor().clear(w, !mobs, mobs);
                q.sendMessage(plugin.messages().get("server.entities-cleared",
                        "count", String.valueOf(n), "type", mobs ? "mobs" : "items", "worlds", "1"));
                world(q, w);
            }
        }, "&eLeft: items  Right: monsters");

        m.button(15, "ENDER_PEARL", "&eTeleport to spawn", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.world.travel")) return;
                // Closes the menu before teleporting; the final false is passed to the teleport
                // service unchanged.
                q.closeInventory();
                plugin.teleports().teleport(q, w.getSpawnLocation(),
                        plugin.messages().get("world.teleported", "world", w.getName()), false);
            }
        });

        m.button(16, "COMPASS", "&eSet server spawn here", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.teleport.setspawn")) return;
                q.closeInventory();
                // Runs setspawn as the player, so the position comes from where the player stands,
                // not from this world's spawn.
                q.performCommand("setspawn");
            }
        }, "Uses your current position");

        // Heads fill slots 19 to 25, so at most seven players are shown, in the order getPlayers
        // returns.
        List<Player> players = w.getPlayers();
        int slot = 19;
        for (final Player other : players) {
            if (slot > 25) break;
            // The handler keeps only the UUID and opens the management page by id.
            final UUID id = other.getUniqueId();
            m.button(slot++, Compat.head(other), "&f" + other.getName(), new Menu.Action() {
                @Override
                public void click(Player q, ClickType t) {
                    plugin.menus().player(q, id);
                }
            }, "&eClick to manage");
        }
        // Back leads to the server dashboard rather than the main menu.
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                server(q);
            }
        });
        m.open(p);
    }

    // ---- maintenance ----

    public void maintenance(Player p) {
        Menu m = new Menu(p, "&8Maintenance", 6);
        // on is read once and sets the dye, label and lore.
        boolean on = plugin.maintenance().enabled();
        m.button(4, on ? Mats.dye("LIME") : Mats.dye("GRAY"), "&cMaintenance: " + yn(on), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                // The toggle reads enabled() again instead of using the captured on, so it always
                // flips the live state; the staff name is passed along with the new value.
                plugin.maintenance().set(!plugin.maintenance().enabled(), q.getName());
                maintenance(q);
            }
        }, on ? "Non-staff players were kicked" : "Everyone may join",
                "MOTD: " + plugin.getConfig().getString("maintenance.motd", ""), "&eClick to toggle");

        // Up to 36 allow-list entries fill slots 9 to 44 in list order; entries past the 36th are
        // not shown.
        List<String> allowed = plugin.maintenance().allowList();
        for (int i = 0; i < Math.min(36, allowed.size()); i++) {
            final String entry = allowed.get(i);
            // Each entry is used as a player name, both for the head lookup through
            // getOfflinePlayer and as the label.
            m.button(9 + i, Compat.head(Bukkit.getOfflinePlayer(entry)), "&a" + entry, new Menu.Action() {
                        @Override
                        public void click(Player q, ClickType t) {
                            // Only a right click from a forgeadmin.admin holder removes the entry;
                            // left clicks on an entry do nothing.
                            if (!t.isRightClick() || !can(q, "forgeadmin.admin")) return;
                            plugin.maintenance().remove(entry);
                            plugin.messages().send(q, "server.maintenance-removed", "player", entry);
                            maintenance(q);
                        }
                    }, "May join during maintenance", "&cRight click to remove");
        }
        m.button(49, "LIME_DYE", "&aAdd a player", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                // Opens a chat prompt; the Answer callback receives the answering player and the
                // typed text, and the Runnable reopens this page without changes.
                plugin.prompts().ask(q, "&eWhich player may join during maintenance?", new Prompts.Answer() {
                    @Override
                    public void answer(Player r, String text) {
                        // The text goes to add exactly as typed, with no name lookup or trimming
                        // here, and the page reopens for the player who answered.
                        plugin.maintenance().add(text);
                        plugin.messages().send(r, "server.maintenance-allowed", "player", text);
                        maintenance(r);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        maintenance(q);
                    }
                });
            }
        }, "Staff with the bypass permission always may");
        // Back from maintenance returns to the dashboard.
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                server(q);
            }
        }).button(49, "LIME_DYE", "&aAdd a player", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                plugin.prompts().ask(q, "&eWhich player may join during maintenance?", new Prompts.Answer() {
                    @Override
                    public void answer(Player r, String text) {
                        plugin.maintenance().add(text);
                        plugin.messages().send(r, "server.maintenance-allowed", "player", text);
                        maintenance(r);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        maintenance(q);
                    }
                });
            }
        }, "Staff with the bypass permission always may");
        m.open(p);
    }

    // ---- announcer ----

    public void announcer(Player p) {
        Menu m = new Menu(p, "&8Announcer", 6);
        // on and random are captured by their handlers; each toggle writes the negation of the
        // value shown, saves the config and rebuilds, so the new page captures the new value.
        boolean on = plugin.getConfig().getBoolean("announcer.enabled");
        m.button(3, on ? Mats.dye("LIME") : Mats.dye("GRAY"), "&eAnnouncer: " + yn(on), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                plugin.getConfig().set("announcer.enabled", !on);
                plugin.saveConfig();
                announcer(q);
            }
        }, "&eClick to toggle");

        // Defaults to 300 seconds when unset, and the value is converted to milliseconds for
        // formatDuration.
        int interval = plugin.getConfig().getInt("announcer.interval-seconds", 300);
        m.button(4, "CLOCK", "&eEvery " + Text.formatDuration(interval * 1000L), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                // The step is 30 s, or 300 with shift; right subtracts, any other click adds, and
                // the result is clamped to at least 10. From 300, right gives 270, shift-left
                // gives 600, and shift-right gives 0, which clamps to 10. The step applies to the
                // interval captured when the page was built.
                int step = t.isShiftClick() ? 300 : 30;
                plugin.getConfig().set("announcer.interval-seconds",
                        Math.max(10, t.isRightClick() ? interval - step : interval + step));
                plugin.saveConfig();
                announcer(q);
            }
        }, "&eLeft +30s  Right -30s  Shift x10");

        boolean random = plugin.getConfig().getBoolean("announcer.random-order");
        m.button(5, "ENDER_PEARL", "&eOrder: " + (random ? "random" : "in sequence"), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                plugin.getConfig().set("announcer.random-order", !random);
                plugin.saveConfig();
                announcer(q);
            }
        }, "&eClick to toggle");

        // A snapshot read at build time; up to 36 messages appear as papers in slots 9 to 44,
        // numbered from 1.
        List<String> messages = plugin.getConfig().getStringList("announcer.messages");
        for (int i = 0; i < Math.min(36, messages.size()); i++) {
            final int index = i;
            m.button(9 + i, "PAPER", "&f#" + (i + 1), new Menu.Action() {
                @Override
                public void click(Player q, ClickType t) {
                    if (!can(q, "forgeadmin.admin")) return;
                    if (t.isRightClick()) {
                        // Copies the snapshot, removes by index and writes the whole list back, so
                        // index refers to the list as it was when this page was built.
                        List<String> next = new ArrayList<>(messages);
                        next.remove(index);
                        plugin.getConfig().set("announcer.messages", next);
                        plugin.saveConfig();
                        announcer(q);
                    } else {
                        // A left click broadcasts the message with & codes translated, leaving the
                        // config untouched.
                        Bukkit.broadcastMessage(Text.colour(messages.get(index)));
                    }
                }
            }, Text.colour(messages.get(i)), "", "&eLeft: broadcast now  &cRight: delete");
        }
        // Back leads to the dashboard; the add button sits at slot 49.
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                server(q);
            }
        }).button(49, "LIME_DYE", "&aAdd a message", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                plugin.prompts().ask(q, "&eType the announcement (& colours work).", new Prompts.Answer() {
                    @Override
                    public void answer(Player r, String text) {
                        // Re-reads the list from config when the answer arrives rather than using
                        // the page snapshot, then appends the text unchanged and saves.
                        List<String> next = new ArrayList<>(plugin.getConfig().getStringList("announcer.messages"));
                        next.add(text);
                        plugin.getConfig().set("announcer.messages", next);
                        plugin.saveConfig();
                        announcer(r);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        announcer(q);
                    }
                });
            }
        });
        m.open(p);
    }

    // ---- staff log viewer ----

    public void logs(Player p, final int page) {
        // Checked before any file work; a denied player gets the no-permission message and no
        // menu.
        if (!can(p, "forgeadmin.admin")) {
            plugin.messages().send(p, "no-permission", "permission", "forgeadmin.admin");
            return;
        }
        // Only today's file is read, named staff-yyyy-MM-dd.log by the server's default time zone,
        // inside the logs folder under the plugin data folder.
        File file = new File(new File(plugin.getDataFolder(), "logs"),
                "staff-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        // Flush pending lines first so the viewer is never missing the newest.
        plugin.audit().flush();
        List<String> lines = new ArrayList<String>();
        if (file.exists()) {
            try {
                // A read failure is swallowed and leaves the list empty, which shows the
                // nothing-logged placeholder.
                lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            } catch (IOException ignored) {
            }
        }
        // Reversed so index 0 is the last line of the file, the newest entry, and page 0 shows the
        // newest 45.
        Collections.reverse(lines);

        Menu m = new Menu(p, "&8Staff log (today)", 6);
        // Page n covers reversed indexes n*45 to n*45+44, placed in slots 0 to 44; with 100 lines,
        // page 1 shows indexes 45 to 89. A page past the end shows no entries but still gets the
        // frame.
        for (int i = page * 45; i < Math.min((page + 1) * 45, lines.size()); i++) {
            String line = lines.get(i);
            // [HH:mm:ss] staff: action
            String time = line.length() > 10 && line.startsWith("[") ? line.substring(1, 9) : "";
            // Assumes ten characters of bracketed time plus a space. For "[12:00:00] Mod: time
            // world", time is characters 1 to 8, body starts at 11 as "Mod: time world", who is
            // "Mod" and what is "time world". Without a colon, who is "?" and what is the whole
            // body.
            String body = line.length() > 11 ? line.substring(11) : line;
            String who = body.contains(":") ? body.substring(0, body.indexOf(':')) : "?";
            String what = body.contains(":") ? body.substring(body.indexOf(':') + 1).trim() : body;
            List<String> lore = new ArrayList<String>();
            lore.add("&7" + time + " by &f" + who);
            lore.add("");
            for (String part : wrap(what, 38)) lore.add("&f" + part);
            // The title cuts the action to 28 characters plus "...", while the lore holds the full
            // text wrapped at 38; the slot is the index relative to the page.
            m.button(i - page * 45, "PAPER", "&e" + (what.length() > 28 ? what.substring(0, 28) + "..." : what),
                    null, lore.toArray(new String[0]));
        }
        if (lines.isEmpty()) {
            m.button(22, "BOOK", "&7Nothing logged today yet", null, "Staff actions appear here as they happen");
        }
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                server(q);
            }
        });
        // Newer appears only after page 0, and Older only when lines remain past this page. With
        // 90 lines, page 1 ends exactly at 90, so it gets no Older button.
        if (page > 0) m.button(45, "ARROW", "&eNewer", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                logs(q, page - 1);
            }
        });
        if ((page + 1) * 45 < lines.size()) m.button(53, "ARROW", "&eOlder", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                logs(q, page + 1);
            }
        });
        m.open(p);
    }

    /** Greedy word wrap for lore lines. */
    static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<String>();
        StringBuilder line = new StringBuilder();
        // Splits on single spaces, so repeated spaces yield empty words. A word longer than width
        // is never broken and sits on its own line. The test leaves out the joining space, so a
        // line can reach width plus one: with width 7, "aaa" and "bbbb" join into the
        // eight-character "aaa bbbb".
        for (String word : text.split(" ")) {
            // The line.length() > 0 test keeps the first word on the current line even if it alone
            // exceeds width, so no empty line is emitted.
            if (line.length() + word.length() > width && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder();
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // Flushes the last partial line; empty input returns an empty list, because the single
        // empty word never makes the line non-empty.
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    // ---- frozen / staff / chat lists ----

    public void frozen(Player p) {
        Menu m = new Menu(p, "&8Frozen players", 6);
        int slot = 0;
        for (Player o : Bukkit.getOnlinePlayers()) {
            // continue, not break, so once 45 buttons exist the remaining players are still
            // iterated but skipped; only online players can appear.
            if (!plugin.freeze().isFrozen(o.getUniqueId()) || slot >= 45) continue;
            final UUID id = o.getUniqueId();
            m.button(slot++, Compat.head(o), "&b" + o.getName(), new Menu.Action() {
                @Override
                public void click(Player q, ClickType t) {
                    // A right click without the freeze permission falls into the else branch and
                    // opens the management page. The target is looked up again by id, so if that
                    // player has left, the toggle is skipped and the page just rebuilds.
                    if (t.isRightClick() && can(q, "forgeadmin.moderation.freeze")) {
                        Player target = Bukkit.getPlayer(id);
                        if (target != null) plugin.freeze().toggle(q, target);
                        frozen(q);
                    } else {
                        plugin.menus().player(q, id);
                    }
                }
            }, "Frozen for a screenshare", "&eLeft: manage  &cRight: unfreeze");
        }
        // slot counts the buttons placed, so zero means no online player is frozen.
        if (slot == 0) m.button(22, "ICE", "&7Nobody is frozen", null, "Freeze from a player's page or /freeze");
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                plugin.menus().home(q);
            }
        });
        m.open(p);
    }

    public void staffOnline(Player p) {
        Menu m = new Menu(p, "&8Online staff", 6);
        int slot = 0;
        for (Player o : Bukkit.getOnlinePlayers()) {
            // Staff here means holding forgeadmin.staff directly; unlike can, the wildcard is not
            // consulted.
            if (!o.hasPermission("forgeadmin.staff") || slot >= 45) continue;
            final UUID id = o.getUniqueId();
            // The status lore is read at build time; clicking any head opens that player's
            // management page.
            m.button(slot++, Compat.head(o), "&b" + o.getName(), new Menu.Action() {
                @Override
                public void click(Player q, ClickType t) {
                    plugin.menus().player(q, id);
                }
            }, "World: " + o.getWorld().getName(),
                    "Vanished: " + yn(plugin.vanish().isVanished(id)),
                    "Staff chat: " + yn(plugin.staff().inStaffChat(id)),
                    "AFK: " + yn(plugin.afk().isAfk(id)),
                    "Ping: " + Compat.ping(o) + " ms");
        }
        // Placeholder shown when no online player held the staff node.
        if (slot == 0) m.button(22, "BARRIER", "&7No staff online", null);
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                plugin.menus().home(q);
            }
        });
        m.open(p);
    }

    public void recentChat(Player p, final int page) {
        final List<ChatService.Line> lines = plugin.chat().recent();
        // Reverses in place the list recent() returned, so slot 0 holds its last element.
        Collections.reverse(lines);
        Menu m = new Menu(p, "&8Recent chat", 6);
        // One formatter per page build, turning line.time, epoch milliseconds, into HH:mm:ss in
        // the server's default time zone.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        for (int i = page * 45; i < Math.min((page + 1) * 45, lines.size()); i++) {
            final ChatService.Line line = lines.get(i);
            List<String> lore = new ArrayList<String>();
            lore.add("&7" + time.format(new Date(line.time)) + " by &f" + line.name);
            lore.add("");
            for (String part : wrap(line.message, 38)) lore.add("&f" + part);
            lore.add("");
            lore.add("&eLeft: manage player  &cRight: punish");
            m.button(i - page * 45, Compat.head(Bukkit.getOfflinePlayer(line.player)),
                    "&e" + line.name + " &8" + time.format(new Date(line.time)), new Menu.Action() {
                        @Override
                        public void click(Player q, ClickType t) {
                            // A right click opens the punishment picker for the sender's UUID and
                            // any other click opens the management page; neither branch checks a
                            // permission here.
                            if (t.isRightClick()) plugin.punishMenus().picker(q, line.player);
                            else plugin.menus().player(q, line.player);
                        }
                    }, lore.toArray(new String[0]));
        }
        if (lines.isEmpty()) {
            m.button(22, "WRITABLE_BOOK", "&7No chat yet", null, "Public chat lines appear here as they happen");
        }
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                plugin.menus().home(q);
            }
        });
        m.button(49, plugin.chat().locked() ? Mats.dye("RED") : Mats.dye("LIME"),
                "&dChat lock: " + yn(plugin.chat().locked()), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.moderation.chat")) return;
                // Flips the live lock state, passes the staff name, and reopens the same page
                // number.
                plugin.chat().setLocked(!plugin.chat().locked(), q.getName());
                recentChat(q, page);
            }
        });
        m.button(50, "SPONGE", "&dClear chat", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                // Clearing does not rebuild the page, so the menu stays as it was built.
                if (can(q, "forgeadmin.moderation.chat")) plugin.chat().clear(q.getName());
            }
        });
        if (page > 0) m.button(45, "ARROW", "&eNewer", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                recentChat(q, page - 1);
            }
        });
        if ((page + 1) * 45 < lines.size()) m.button(53, "ARROW", "&eOlder", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                recentChat(q, page + 1);
            }
        });
        m.open(p);
    }

    // ---- player-facing pages ----

    public void requests(Player p) {
        Menu m = new Menu(p, "&8Teleport requests", 6);
        // pendingFrom gives the requester or null; here says whether the request asks this player
        // to come to the requester, which changes only the wording.
        Player from = plugin.teleports().pendingFrom(p.getUniqueId());
        if (from != null) {
            boolean here = plugin.teleports().pendingHere(p.getUniqueId());
            m.button(4, Compat.head(from), "&e" + from.getName()
                    + (here ? " &7wants you to come to them" : " &7wants to come to you"),
                    null, "Accept or deny below");
            // Accept closes the menu and runs tpaccept as the player; deny runs tpdeny and
            // rebuilds this page.
            m.button(12, Mats.dye("LIME"), "&a&lAccept", new Menu.Action() {
                @Override
                public void click(Player q, ClickType t) {
                    q.closeInventory();
                    q.performCommand("tpaccept");
                }
            });
            m.button(14, Mats.dye("RED"), "&c&lDeny", new Menu.Action() {
                @Override
                public void click(Player q, ClickType t) {
                    q.performCommand("tpdeny");
                    requests(q);
                }
            });
        } else {
            m.button(4, "ENDER_PEARL", "&7No pending request", null,
                    "Requests to you show up here", "Below: ask to teleport to someone");
        }

        // Other online players fill slots 18 to 44; vanished players are listed only for viewers
        // who pass can with forgeadmin.staff.
        int slot = 18;
        for (Player o : Bukkit.getOnlinePlayers()) {
            if (o.equals(p) || slot >= 45) continue;
            if (plugin.vanish().isVanished(o.getUniqueId()) && !can(p, "forgeadmin.staff")) continue;
            final String name = o.getName();
            m.button(slot++, Compat.head(o), "&f" + name, new Menu.Action() {
                @Override
                public void click(Player q, ClickType t) {
                    q.closeInventory();
                    // Right is tested first, so shift-right still sends tpahere. Shift-left
                    // teleports at once only with forgeadmin.teleport.tp, otherwise it sends tpa;
                    // the third lore line is empty for viewers without that permission.
                    q.performCommand(t.isRightClick() ? "tpahere " + name
                            : can(q, "forgeadmin.teleport.tp") && t.isShiftClick() ? "tp " + name : "tpa " + name);
                }
            }, "&eLeft: ask to teleport to them", "&eRight: ask them to come to you",
                    can(p, "forgeadmin.teleport.tp") ? "&eShift: teleport now" : "");
        }
        // A set tptoggle flag means requests are blocked, so the label shows its negation; the
        // button runs tptoggle as the player and rebuilds.
        boolean blocked = plugin.players().get(p).flag("tptoggle");
        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                plugin.menus().home(q);
            }
        }).button(49, blocked ? Mats.dye("RED") : Mats.dye("LIME"),
                "&7Accepting requests: " + yn(!blocked), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                q.performCommand("tptoggle");
                requests(q);
            }
        });
        m.open(p);
    }

    public void tools(Player p) {
        // Four rows: toggles in slots 10 to 16 and actions in 19 to 25, every label reflecting the
        // state of the opening player p.
        Menu m = new Menu(p, "&8My staff tools", 4);
        final UUID id = p.getUniqueId();

        m.button(10, plugin.vanish().isVanished(id) ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&7Vanish: " + yn(plugin.vanish().isVanished(id)), new Menu.Action() {
                    @Override
                    public void click(Player q, ClickType t) {
                        if (!can(q, "forgeadmin.moderation.vanish")) return;
                        // toggle returns the new state, which picks the message key shown to the
                        // player.
                        boolean on = plugin.vanish().toggle(q);
                        q.sendMessage(plugin.messages().get(on ? "vanish.enabled" : "vanish.disabled"));
                        tools(q);
                    }
                }, "Invisible to non-staff");

        m.button(11, plugin.staff().inStaffChat(id) ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&7Staff chat: " + yn(plugin.staff().inStaffChat(id)), new Menu.Action() {
                    @Override
                    public void click(Player q, ClickType t) {
                        if (!can(q, "forgeadmin.staff")) return;
                        plugin.staff().toggleStaffChat(q);
                        tools(q);
                    }
                }, "All your chat goes to staff");

        m.button(12, plugin.players().get(p).flag("commandspy") ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&7Command spy: " + yn(plugin.players().get(p).flag("commandspy")), new Menu.Action() {
                    @Override
                    public void click(Player q, ClickType t) {
                        if (!can(q, "forgeadmin.moderation.commandspy")) return;
                        plugin.staff().toggleCommandSpy(q);
                        tools(q);
                    }
                }, "See other players' commands");

        m.button(13, plugin.players().get(p).flag("socialspy") ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&7Social spy: " + yn(plugin.players().get(p).flag("socialspy")), new Menu.Action() {
                    @Override
                    public void click(Player q, ClickType t) {
                        if (!can(q, "forgeadmin.moderation.socialspy")) return;
                        plugin.staff().toggleSocialSpy(q);
                        tools(q);
                    }
                }, "See private messages");

        m.button(14, p.getAllowFlight() ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&7Flight: " + yn(p.getAllowFlight()), new Menu.Action() {
                    @Override
                    public void click(Player q, ClickType t) {
                        if (!can(q, "forgeadmin.player.fly")) return;
                        // Flight and god mode change through player commands, and the rebuilt page
                        // shows what those commands left; the god label reads listener().god(id).
                        q.performCommand("fly");
                        tools(q);
                    }
                });

        m.button(15, plugin.listener().god(id) ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&7God mode: " + yn(plugin.listener().god(id)), new Menu.Action() {
                    @Override
                    public void click(Player q, ClickType t) {
                        if (!can(q, "forgeadmin.player.god")) return;
                        q.performCommand("god");
                        tools(q);
                    }
                });

        m.button(16, "GRASS_BLOCK", "&7Game mode: " + p.getGameMode().name().toLowerCase(), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.player.gamemode")) return;
                // Cycles survival, creative, adventure, spectator and back to survival by array
                // index; a mode missing from the array would count as survival and step to
                // creative.
                GameMode[] order = {GameMode.SURVIVAL, GameMode.CREATIVE, GameMode.ADVENTURE, GameMode.SPECTATOR};
                int i = 0;
                for (int x = 0; x < order.length; x++) if (order[x] == q.getGameMode()) i = x;
                q.setGameMode(order[(i + 1) % order.length]);
                tools(q);
            }
        }, "&eClick to cycle");

        m.button(19, "GOLDEN_APPLE", "&7Heal and feed myself", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                // Heal and repair run as commands without rebuilding, so the menu stays as it was
                // built.
                if (can(q, "forgeadmin.player.heal")) q.performCommand("heal");
            }
        });
        m.button(20, "ANVIL", "&7Repair everything", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (can(q, "forgeadmin.player.repair")) q.performCommand("repair all");
            }
        });
        m.button(21, "FEATHER", "&7Teleport to the top", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                if (can(q, "forgeadmin.player.top")) {
                    // top and back both close the menu before the command runs; back has no
                    // permission check here and leaves that to the command.
                    q.closeInventory();
                    q.performCommand("top");
                }
            }
        });
        m.button(22, "ENDER_PEARL", "&7Go back (/back)", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                q.closeInventory();
                q.performCommand("back");
            }
        });
        m.button(23, "RED_BED", "&7My homes", new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                plugin.menus().homes(q);
            }
        });
        m.button(24, plugin.afk().isAfk(id) ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&7AFK: " + yn(plugin.afk().isAfk(id)), new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                // The AFK toggle has no permission check and reopens the page to show the new
                // state.
                plugin.afk().toggle(q);
                tools(q);
            }
        });
        // Read-only: ping and playtime are computed at build time, with playtime taking the
        // current time in milliseconds.
        m.button(25, "CLOCK", "&7Ping " + Compat.ping(p) + " ms", null,
                "Playtime: " + Text.formatDuration(plugin.players().get(p).playtime(System.currentTimeMillis())));

        m.frame(new Menu.Action() {
            @Override
            public void click(Player q, ClickType t) {
                plugin.menus().home(q);
            }
        });
        m.open(p);
    }
}
