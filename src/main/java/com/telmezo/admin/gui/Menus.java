/*
 * Builds the staff inventory GUI. Each screen method creates a fresh Menu and fills fixed slots
 * with buttons. A button's action runs a command as the clicking player, calls a plugin service
 * directly, or opens another screen here or in a sibling menu class. Screens are rebuilt on every
 * open, so after a state change the action calls its own screen method again to show current
 * values. Lists page 45 entries at a time, with arrows in slots 45 and 53. Typed input goes
 * through plugin.prompts().ask, and the Runnable passed with it reopens the screen the prompt came
 * from.
 */
package com.telmezo.admin.gui;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Mats;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;
import com.telmezo.admin.moderation.ReportService;
import com.telmezo.admin.punish.Punishment;
import com.telmezo.admin.punish.PunishmentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/** The staff menu tree. */
public final class Menus {

    /**
     * Source of every service this class reads or drives: punishments, reports, chat, freeze,
     * vanish, monitor, locations, prompts and the sibling menu classes. It is set once in the
     * constructor.
     */
    private final ForgeAdminPlugin plugin;

    public Menus(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * True when the player holds the exact node or the forgeadmin.* wildcard. Actions call this at
     * click time with the clicking player, while some lore lines call it with the viewer when the
     * menu is built.
     */
    private boolean can(Player p, String node) {
        return p.hasPermission(node) || p.hasPermission("forgeadmin.*");
    }

    /** Coloured on/off text for a boolean. */
    private String yn(boolean on) {
        return on ? "&aon" : "&coff";
    }

    // --- home -------------------------------------------------------------

    public void home(final Player p) {
        // Six rows; the buttons below use fixed slots up to 53, with Close at 49 and Refresh at 53
        // on the bottom row.
        Menu m = new Menu(p, "&8ForgeAdmin", 6);
        // One timestamp for all in-force checks below, so every punishment is judged against the
        // same moment.
        long now = System.currentTimeMillis();
        int bans = 0;
        int mutes = 0;
        int frozen = 0;
        int vanished = plugin.vanish().count();
        // The frozen count covers only players online now; frozen players who are offline are not
        // counted.
        for (Player o : Bukkit.getOnlinePlayers()) {
            if (plugin.freeze().isFrozen(o.getUniqueId())) frozen++;
        }
        // Ids are scanned from 1 up to, but not including, nextId(). A null entry means no record
        // is stored under that id and is skipped. Only records in force at now are counted, and a
        // record that is neither a ban nor a mute adds nothing, so kicks never change either
        // total.
        for (int id = 1; id < plugin.punishments().store().nextId(); id++) {
            Punishment pu = plugin.punishments().store().get(id);
            if (pu == null || !pu.inForce(now)) continue;
            if (pu.type.ban) bans++;
            else if (pu.type.mute()) mutes++;
        }

        // A null action makes the header display-only. The lore lines follow as varargs after the
        // action.
        m.button(4, Compat.head(p), "&6&lForgeAdmin", null,
                "&7Hello, &f" + p.getName(),
                "&7Online: &f" + Bukkit.getOnlinePlayers().size() + "&7/&f" + Bukkit.getMaxPlayers()
                        + "  &7TPS: " + plugin.monitor().tpsColoured(plugin.monitor().tps()),
                "&7Open reports: &f" + plugin.reports().open().size() + "  &7Frozen: &f" + frozen,
                "&7Active bans: &f" + bans + "  &7mutes: &f" + mutes,
                "&8" + Compat.describe());

        // Each Menu.Action receives the clicking player and the click type. Most buttons here
        // ignore the type and open the next screen for that player.
        m.button(10, "PLAYER_HEAD", "&e&lPlayers", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { players(q, 0); }
        }, "Browse everyone online", "Inspect, teleport, punish, manage",
                "&f" + Bukkit.getOnlinePlayers().size() + " &7online");
        m.button(11, "IRON_BARS", "&c&lPunishments", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.punishMenus().overview(q, 0); }
        }, "Recent punishments, active bans and mutes", "Lift with one click, look up any player",
                "&f" + bans + " &7bans, &f" + mutes + " &7mutes active");
        m.button(12, "PAPER", "&6&lReports", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { reports(q, 0); }
        }, "Player reports waiting for staff", "&f" + plugin.reports().open().size() + " &7open");
        m.button(13, "ICE", "&b&lFrozen players", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().frozen(q); }
        }, "Players held for a screenshare", "&f" + frozen + " &7frozen");
        m.button(14, "COMPARATOR", "&3&lServer", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().server(q); }
        }, "TPS, memory, entities, worlds", "Maintenance, restart, announcer, logs");
        // The lore shows chat state. A lock wins over slow mode, and slow mode is shown only when
        // its seconds are above zero.
        m.button(15, "WRITABLE_BOOK", "&d&lChat controls", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { chat(q); }
        }, "Lock, slow mode, clear, filters",
                plugin.chat().locked() ? "&cChat is locked"
                        : plugin.chat().slowSeconds() > 0 ? "&eSlow mode " + plugin.chat().slowSeconds() + "s"
                                : "&aChat is open");
        m.button(16, "ENDER_PEARL", "&a&lTeleports", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { warps(q); }
        }, "Spawn, warps and your homes", "&f" + plugin.locations().warps().size() + " &7warps");
        m.button(20, "COMMAND_BLOCK", "&6&lSettings", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.settingsMenus().open(q); }
        }, "Every config.yml option as a button", "Toggles, steppers and chat prompts", "Saves instantly, no reload");
        // The third lore line is an empty string when no staff member is vanished.
        m.button(21, "ENDER_EYE", "&b&lMy staff tools", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().tools(q); }
        }, "Vanish, staff chat, spies, flight, god", "Game mode, heal, repair, homes",
                vanished > 0 ? "&f" + vanished + " &7staff vanished" : "");
        m.button(22, "BARRIER", "&c&lMaintenance: " + (plugin.maintenance().enabled() ? "&aon" : "&7off"),
                new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().maintenance(q); }
        }, "Toggle and manage the allow list");
        // The interval is read in seconds, defaulting to 300, and multiplied by 1000L into
        // milliseconds for formatDuration. For example, 300 becomes 300000 ms.
        m.button(23, "BELL", "&e&lAnnouncer", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().announcer(q); }
        }, "Timed broadcasts", plugin.getConfig().getBoolean("announcer.enabled")
                ? "&aon &7every " + Text.formatDuration(plugin.getConfig()
                        .getInt("announcer.interval-seconds", 300) * 1000L) : "&7off");
        m.button(24, "BOOK", "&7&lStaff log", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().logs(q, 0); }
        }, "Who did what today");
        m.button(30, "NETHER_STAR", "&b&lOnline staff", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().staffOnline(q); }
        }, "Everyone with forgeadmin.staff");
        // The player is chosen by typed name, so offline players can be opened too, as long as the
        // store knows their UUID.
        m.button(31, "COMPASS", "&e&lLook up a player", new Menu.Action() {
            @Override public void click(final Player q, ClickType t) {
                plugin.prompts().ask(q, "&eWhich player? Online or offline names work.", new Prompts.Answer() {
                    @Override public void answer(Player r, String input) {
                        // A name the store cannot resolve stops the answer with the
                        // player-never-joined message, filled with the typed text, instead of
                        // opening a screen for a null id.
                        UUID id = plugin.players().uuid(input);
                        if (id == null) throw new IllegalArgumentException(plugin.messages()
                                .get("player-never-joined", "input", input));
                        player(r, id);
                    }
                }, new Runnable() {
                    // If the prompt runs this Runnable instead of an answer, home is reopened for
                    // the player who clicked.
                    @Override public void run() { home(q); }
                });
            }
        }, "Type a name in chat", "Works for players who are offline");
        // Clearing needs the chat permission. The menu is not reopened, and a click without the
        // permission does nothing.
        m.button(32, "SPONGE", "&d&lClear chat", new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                if (can(q, "forgeadmin.moderation.chat")) plugin.chat().clear(q.getName());
            }
        }, "Clears chat for everyone without the bypass");
        // pendingFrom is looked up for the viewer when the menu is built, and a non-null result
        // supplies the waiting player's name for the lore.
        m.button(29, "ENDER_PEARL", "&a&lTeleport requests", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().requests(q); }
        }, plugin.teleports().pendingFrom(p.getUniqueId()) != null
                ? "&f" + plugin.teleports().pendingFrom(p.getUniqueId()).getName() + " &7is waiting for an answer"
                : "No pending request", "Accept or deny from here");
        m.button(33, "WRITABLE_BOOK", "&d&lRecent chat", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.serverMenus().recentChat(q, 0); }
        }, "The last 60 chat lines", "Click a line to manage its author");
        m.button(38, "BOOK", "&f&lHelp", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.helpMenus().open(q); }
        }, "Every command you can use", "Click one to paste it into chat");
        m.button(42, "REDSTONE_TORCH", "&6&lReload", new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                // Admin only. The timer wraps reloadAll so the reloaded message reports its
                // duration in milliseconds. The action is then audited and home is rebuilt from
                // the reloaded settings.
                if (!can(q, "forgeadmin.admin")) return;
                long start = System.currentTimeMillis();
                plugin.reloadAll();
                plugin.messages().send(q, "reloaded", "ms", String.valueOf(System.currentTimeMillis() - start));
                plugin.audit(q.getName(), "reload");
                home(q);
            }
        }, "Reload config.yml and messages.yml");
        m.button(40, "OAK_SIGN", "&f&lBroadcast", new Menu.Action() {
            @Override public void click(final Player q, ClickType t) {
                if (!can(q, "forgeadmin.moderation.broadcast")) return;
                plugin.prompts().ask(q, "&eType the broadcast (& colours work). Start with &6!&e for a title alert.",
                        new Prompts.Answer() {
                    @Override public void answer(Player r, String input) {
                        // A leading ! turns the input into an alert with the ! removed, and
                        // anything else becomes a broadcast. For example, "!Restart soon" runs
                        // "alert Restart soon". trim drops trailing spaces from the built command.
                        r.performCommand((input.startsWith("!") ? "alert " + input.substring(1) : "broadcast " + input)
                                .trim());
                        home(r);
                    }
                }, new Runnable() {
                    @Override public void run() { home(q); }
                });
            }
        }, "Send a message to everyone");
        // Home has no parent screen, so frame gets a null back action. frame returns the menu,
        // which lets the Close button chain on.
        m.frame(null).button(49, "BARRIER", "&cClose", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { q.closeInventory(); }
        });
        m.button(53, "SUNFLOWER", "&eRefresh", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { home(q); }
        });
        m.open(p);
    }

    // --- players ----------------------------------------------------------

    public void players(final Player p, final int page) {
        // A sorted copy of the online players, compared by name ignoring case, so page boundaries
        // stay the same between page opens unless someone joins or leaves.
        List<Player> list = new ArrayList<Player>(Bukkit.getOnlinePlayers());
        Collections.sort(list, new Comparator<Player>() {
            @Override public int compare(Player a, Player b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        Menu m = new Menu(p, "&8Players (" + (page + 1) + ")", 6);
        // Page n shows list indexes n*45 up to n*45+44 in slots 0–44. For example, page 1 shows
        // indexes 45–89, and Math.min stops early on a shorter list.
        int start = page * 45;
        for (int i = start; i < Math.min(start + 45, list.size()); i++) {
            final Player target = list.get(i);
            PlayerData d = plugin.players().get(target);
            // The status lore line joins the vanished, frozen and AFK tags and is an empty string
            // when none apply. Playtime is worked out as of the current time.
            m.button(i - start, Compat.head(target), "&e" + target.getName(), new Menu.Action() {
                // The click reopens by UUID, so player() looks the target up again and gets
                // current data.
                @Override public void click(Player q, ClickType t) { player(q, target.getUniqueId()); }
            }, "World: " + target.getWorld().getName(),
                    "Mode: " + target.getGameMode().name().toLowerCase(),
                    "Ping: " + Compat.ping(target) + " ms",
                    "Playtime: " + Text.formatDuration(d.playtime(System.currentTimeMillis())),
                    (plugin.vanish().isVanished(target.getUniqueId()) ? "&aVanished " : "")
                            + (plugin.freeze().isFrozen(target.getUniqueId()) ? "&bFrozen " : "")
                            + (plugin.afk().isAfk(target.getUniqueId()) ? "&7AFK" : ""),
                    "&eClick to manage");
        }
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { home(q); }
        });
        // Previous appears from page 1 onward. Next appears only when a later page has entries:
        // with 46 players page 0 shows Next because 45 < 46, but with exactly 45 it does not.
        if (page > 0) m.button(45, "ARROW", "&ePrevious page", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { players(q, page - 1); }
        });
        if ((page + 1) * 45 < list.size()) m.button(53, "ARROW", "&eNext page", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { players(q, page + 1); }
        });
        m.open(p);
    }

    // --- one player -------------------------------------------------------

    public void player(final Player p, final UUID id) {
        // target is null when the player is offline. Name and PlayerData come from the player
        // store, so offline players still get a full screen.
        final Player target = Bukkit.getPlayer(id);
        final String name = plugin.players().name(id);
        PlayerData d = plugin.players().get(id);
        long now = System.currentTimeMillis();
        Menu m = new Menu(p, "&8" + name, 6);

        // The active ban and mute are fetched once for the header lines and button icons. The
        // unmute and unban actions query the store again when clicked.
        Punishment ban = plugin.punishments().store().activeBan(id, now);
        Punishment mute = plugin.punishments().store().activeMute(id, now);
        OfflinePlayer offline = Bukkit.getOfflinePlayer(id);

        // In the header, a lastQuit of 0 reads as never and a firstJoin of 0 as unknown. The ban
        // and mute lines are empty strings when none is active, and an offline player's head comes
        // from OfflinePlayer.
        m.button(4, Compat.head(offline), "&e" + name, null,
                "UUID: " + id,
                target == null ? "&cOffline, last seen " + (d.lastQuit() == 0 ? "never" : Text.formatDuration(now - d.lastQuit()) + " ago")
                        : "&aOnline in " + target.getWorld().getName(),
                "First join: " + (d.firstJoin() == 0 ? "unknown" : PunishmentService.when(d.firstJoin())),
                "Playtime: " + Text.formatDuration(d.playtime(now)),
                "Warnings: " + plugin.punishments().store().activeWarnings(id, 0L).size(),
                ban != null ? "&cBanned #" + ban.id : "",
                mute != null ? "&eMuted #" + mute.id : "",
                "Notes: " + d.notes().size());

        // Buttons in this block need the live Player. Direct calls such as freeze and game mode
        // use the Player object captured at build time, while command buttons pass the name.
        if (target != null) {
            // Teleport, bring, inventory, ender chest and spectate each close the menu first, then
            // run their command as the clicking player, so it is handled as if they had typed it.
            m.button(19, "ENDER_PEARL", "&aTeleport to", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.teleport.tp")) { q.closeInventory(); q.performCommand("tp " + name); }
                }
            }, "Go to the player");
            m.button(20, "ENDER_EYE", "&aBring here", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.teleport.tphere")) { q.closeInventory(); q.performCommand("tphere " + name); }
                }
            }, "Teleport the player to you");
            // The lore depends on the viewer's edit node when the menu is built, while the click
            // itself needs only the invsee node.
            m.button(21, "CHEST", "&aInventory", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.moderation.invsee")) { q.closeInventory(); q.performCommand("invsee " + name); }
                }
            }, "Open their inventory", can(p, "forgeadmin.moderation.invsee.edit") ? "You may move items" : "Read-only for you");
            m.button(22, "ENDER_CHEST", "&aEnder Chest", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.moderation.enderchest")) { q.closeInventory(); q.performCommand("enderchest " + name); }
                }
            });
            // Icon and label follow the freeze state at build time. toggle is followed by a
            // rebuild so both show the new state.
            m.button(23, plugin.freeze().isFrozen(id) ? Mats.item("PACKED_ICE") : Mats.item("ICE"),
                    plugin.freeze().isFrozen(id) ? "&bUnfreeze" : "&bFreeze", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.moderation.freeze")) { plugin.freeze().toggle(q, target); player(q, id); }
                }
            }, "Hold the player for a screenshare");
            m.button(24, "SPYGLASS", "&aSpectate", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.moderation.spectate")) { q.closeInventory(); q.performCommand("spectate " + name); }
                }
            }, "Follow the player in spectator mode");
            m.button(25, "WRITABLE_BOOK", "&aMessage", new Menu.Action() {
                @Override public void click(final Player q, ClickType t) {
                    plugin.prompts().ask(q, "&eMessage to &6" + name + "&e:", new Prompts.Answer() {
                        @Override public void answer(Player r, String input) { r.performCommand("msg " + name + " " + input); player(r, id); }
                    }, new Runnable() { @Override public void run() { player(q, id); } });
                }
            }, "Send a private message");

            m.button(28, "GRASS_BLOCK", "&aGame mode: &f" + target.getGameMode().name().toLowerCase(), new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (!can(q, "forgeadmin.player.gamemode.others")) return;
                    // The array fixes the cycle. A mode not in it leaves index at 0. Left adds 1
                    // and right adds length − 1, which is one step back modulo 4. For example,
                    // from CREATIVE (1) a right click gives (1 + 3) % 4 = 0, SURVIVAL, and from
                    // SPECTATOR (3) a left click wraps to 0.
                    GameMode[] order = {GameMode.SURVIVAL, GameMode.CREATIVE, GameMode.ADVENTURE, GameMode.SPECTATOR};
                    int index = 0;
                    for (int i = 0; i < order.length; i++) if (order[i] == target.getGameMode()) index = i;
                    GameMode next = order[(index + (t.isRightClick() ? order.length - 1 : 1)) % order.length];
                    // The mode is set directly on the Player rather than through a command, so
                    // this action writes its own audit entry.
                    target.setGameMode(next);
                    plugin.audit(q.getName(), "gamemode " + next + " " + name);
                    player(q, id);
                }
            }, "&eLeft: next  Right: previous");
            m.button(29, "FEATHER", "&aFlight: " + yn(target.getAllowFlight()), new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.player.fly.others")) { q.performCommand("fly " + name); player(q, id); }
                }
            });
            // Heal and feed run as two separate commands. The lore shows health to one decimal,
            // max health with no decimals, and the food level.
            m.button(30, "GOLDEN_APPLE", "&aHeal and feed", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.player.heal.others")) {
                        q.performCommand("heal " + name); q.performCommand("feed " + name); player(q, id);
                    }
                }
            }, String.format("Health %.1f/%.0f, food %d", target.getHealth(), Compat.maxHealth(target), target.getFoodLevel()));
            // The dye colour and label come from the listener's god flag for this UUID at build
            // time. The god command toggles it and the screen is rebuilt.
            m.button(31, plugin.listener().god(id) ? Mats.dye("LIME") : Mats.dye("GRAY"),
                    "&aGod mode: " + yn(plugin.listener().god(id)), new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (can(q, "forgeadmin.player.god.others")) { q.performCommand("god " + name); player(q, id); }
                }
            });
            m.button(32, "SUGAR", "&aSpeed", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    if (!can(q, "forgeadmin.player.speed.others")) return;
                    // Shift gives level 10, otherwise right gives 5, otherwise 2. A plain left
                    // click sends reset whenever walk speed is not 0.2, so at 0.2 it sends "speed
                    // 2 <name>" and at any other speed "speed reset <name>". Shift-left sends 10.
                    int level = t.isShiftClick() ? 10 : t.isRightClick() ? 5 : 2;
                    q.performCommand("speed " + (t.isLeftClick() && !t.isShiftClick() && target.getWalkSpeed() != 0.2f
                            ? "reset" : String.valueOf(level)) + " " + name);
                    player(q, id);
                }
            }, "&eLeft: x2 (or reset)  Right: x5  Shift: x10", "Current walk speed " + target.getWalkSpeed());
            m.button(33, "BUCKET", "&cClear inventory", new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    // A plain click does nothing. Only a shift click by someone with the node
                    // clears the inventory, which acts as the confirmation.
                    if (t.isShiftClick() && can(q, "forgeadmin.player.clearinv.others")) {
                        q.performCommand("clearinv " + name); player(q, id);
                    }
                }
            }, "&cShift click to confirm");
            m.button(34, "COMMAND_BLOCK", "&cSudo", new Menu.Action() {
                @Override public void click(final Player q, ClickType t) {
                    // Admin only. The typed line is appended after the name exactly as entered.
                    if (!can(q, "forgeadmin.admin")) return;
                    plugin.prompts().ask(q, "&eCommand for &6" + name + "&e to run (or &6c:&etext to chat):",
                            new Prompts.Answer() {
                        @Override public void answer(Player r, String input) {
                            r.performCommand("sudo " + name + " " + input); player(r, id);
                        }
                    }, new Runnable() { @Override public void run() { player(q, id); } });
                }
            }, "Make the player run a command");
        } else {
            // Offline players get one notice where the live-action buttons would be.
            m.button(22, "BARRIER", "&7Player is offline", null,
                    "Teleport, inventory, freeze, spectate and",
                    "game-mode actions need them online.",
                    "Punishments, history, notes and alts still work.");
        }

        // The punishment buttons from here on are added whether or not the player is online.
        m.button(36, "ANVIL", "&c&lPunish...", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.punishMenus().picker(q, id); }
        }, "Warn, kick, mute, ban, IP ban", "Duration, silent toggle and reason pickers");
        m.button(37, "PAPER", "&eWarn", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { reasons(q, id, name, "warn", ""); }
        }, "Choose a reason");
        // Kick opens the reason picker even when the player is offline; only the lore warns.
        m.button(38, "LEATHER_BOOTS", "&6Kick", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { reasons(q, id, name, "kick", ""); }
        }, target == null ? "&cPlayer is offline" : "Choose a reason");
        // The icon shows the mute as of build time, but the click checks the store again at the
        // current time. A mute that ended or was added while the menu was open is handled as it
        // stands: unmute if active and permitted, otherwise the duration picker.
        m.button(39, mute != null ? Mats.dye("LIME") : Mats.item("WRITABLE_BOOK", "BOOK_AND_QUILL"),
                mute != null ? "&aUnmute" : "&eMute", new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                if (plugin.punishments().store().activeMute(id, System.currentTimeMillis()) != null) {
                    if (can(q, "forgeadmin.punish.unmute")) { q.performCommand("unmute " + name); player(q, id); }
                } else durations(q, id, name, "mute");
            }
        }, "Choose a duration and reason");
        // Same pattern as mute: the click re-checks for an active ban, then either unbans with
        // permission or opens the duration picker for ban.
        m.button(40, ban != null ? Mats.dye("LIME") : Mats.item("IRON_BARS", "IRON_FENCE"),
                ban != null ? "&aUnban" : "&cBan", new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                if (plugin.punishments().store().activeBan(id, System.currentTimeMillis()) != null) {
                    if (can(q, "forgeadmin.punish.unban")) { q.performCommand("unban " + name); player(q, id); }
                } else durations(q, id, name, "ban");
            }
        }, "Choose a duration and reason");
        m.button(41, "BOOK", "&7History", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { history(q, id, name, 0); }
        }, "Every punishment on record");
        m.button(42, "NAME_TAG", "&7Notes (" + d.notes().size() + ")", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.punishMenus().notes(q, id); }
        }, "Read and add staff notes");
        m.button(43, "COMPASS", "&7Alt accounts", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.punishMenus().alts(q, id); }
        }, "Accounts that shared an IP");

        // Back returns to page 0 of the player list, not the page the viewer came from. Refresh
        // rebuilds this player's screen.
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { players(q, 0); }
        }).button(53, "SUNFLOWER", "&eRefresh", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { player(q, id); }
        });
        m.open(p);
    }

    // --- punishment pickers -----------------------------------------------

    private void durations(final Player p, final UUID id, final String name, final String command) {
        // Three rows. The seven options fill slots 10–16 of the middle row.
        Menu m = new Menu(p, "&8Duration", 3);
        String[][] options = {{"15m", "15 minutes"}, {"1h", "1 hour"}, {"6h", "6 hours"}, {"1d", "1 day"},
                {"7d", "7 days"}, {"30d", "30 days"}, {"perm", "Permanent"}};
        for (int i = 0; i < options.length; i++) {
            final String duration = options[i][0];
            // "perm" keeps the command unchanged with no duration. Any other choice prefixes temp
            // and passes the code: mute with 1h goes on as tempmute and "1h", giving "tempmute
            // <name> 1h <reason>" later.
            m.button(10 + i, duration.equals("perm") ? Mats.item("BEDROCK") : Mats.item("CLOCK", "WATCH"),
                    "&e" + options[i][1], new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    reasons(q, id, name, duration.equals("perm") ? command : "temp" + command,
                            duration.equals("perm") ? "" : duration);
                }
            });
        }
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { player(q, id); }
        });
        m.open(p);
    }

    private void reasons(final Player p, final UUID id, final String name, final String command, final String duration) {
        Menu m = new Menu(p, "&8Reason", 4);
        String[] reasons = {"Hacking / cheating", "Griefing", "Toxicity / harassment", "Advertising",
                "Spam", "Inappropriate name or skin", "Exploiting bugs", "Alt account evasion",
                "Staff disrespect", "Breaking the rules"};
        for (int i = 0; i < reasons.length; i++) {
            final String reason = reasons[i];
            // Ten reasons. i 0–6 land in slots 9–15, and i 7–9 skip two slots to 18–20; for
            // example, i = 7 gives 9 + 7 + 2 = 18. Custom reason sits at 31 on the bottom row.
            m.button(9 + i + (i >= 7 ? 2 : 0), "PAPER", "&e" + reason, new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    q.closeInventory();
                    // The command is assembled as command, name, optional duration, reason. An
                    // empty duration adds nothing, so warn and kick read "warn <name> <reason>".
                    // The reason is passed with its spaces as written.
                    q.performCommand(command + " " + name + (duration.isEmpty() ? "" : " " + duration) + " " + reason);
                }
            });
        }
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { player(q, id); }
        }).button(31, Mats.item("WRITABLE_BOOK", "BOOK_AND_QUILL"), "&7Custom reason", new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                q.closeInventory();
                // Custom reason does not prompt. It closes the menu and shows the usage line with
                // the same command, name and duration, ending in <reason>, for the staff member to
                // type.
                q.sendMessage(plugin.messages().get("usage", "usage",
                        "/" + command + " " + name + (duration.isEmpty() ? "" : " " + duration) + " <reason>"));
            }
        }, "Type the command in chat");
        m.open(p);
    }

    // --- history ----------------------------------------------------------

    public void history(final Player p, final UUID id, final String name, final int page) {
        // The full record history for the UUID, paged 45 entries at a time like the player list.
        List<Punishment> list = plugin.punishments().store().history(id);
        Menu m = new Menu(p, "&8History: " + name, 6);
        long now = System.currentTimeMillis();
        for (int i = page * 45; i < Math.min((page + 1) * 45, list.size()); i++) {
            final Punishment pu = list.get(i);
            // Icon by type: bans get iron bars, mutes a writable book, kicks boots, and anything
            // else paper. Each is paired with an alternate material name for Mats.item, or the
            // same name again when there is none.
            String icon = pu.type.ban ? "IRON_BARS" : pu.type.mute() ? "WRITABLE_BOOK"
                    : pu.type == Punishment.Type.KICK ? "LEATHER_BOOTS" : "PAPER";
            // The title builds a colour code from the type's colour field. In the status line, in
            // force now reads Active, still flagged active but past its time reads Expired, and
            // otherwise the entry was lifted and shows removedBy. Expires is filled only for
            // lasting types.
            m.button(i - page * 45, Mats.item(icon, icon.equals("IRON_BARS") ? "IRON_FENCE"
                    : icon.equals("WRITABLE_BOOK") ? "BOOK_AND_QUILL" : icon),
                    "&" + pu.type.colour + pu.type.name() + " &8#" + pu.id, null,
                    "By: " + pu.staffName, "Reason: " + pu.reason,
                    "When: " + PunishmentService.when(pu.created),
                    "Expires: " + (pu.type.lasting() ? plugin.punishments().expires(pu, now) : "-"),
                    pu.inForce(now) ? "&aActive" : pu.active ? "&7Expired" : "&7Lifted by " + pu.removedBy);
        }
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { player(q, id); }
        });
        if (page > 0) m.button(45, "ARROW", "&ePrevious", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { history(q, id, name, page - 1); }
        });
        if ((page + 1) * 45 < list.size()) m.button(53, "ARROW", "&eNext", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { history(q, id, name, page + 1); }
        });
        m.open(p);
    }

    // --- bans list --------------------------------------------------------

    public void bans(final Player p, final int page) {
        // Bans active as of now. The list size goes into the title before paging.
        List<Punishment> list = plugin.punishments().store().activeBans(System.currentTimeMillis());
        Menu m = new Menu(p, "&8Active bans (" + list.size() + ")", 6);
        long now = System.currentTimeMillis();
        for (int i = page * 45; i < Math.min((page + 1) * 45, list.size()); i++) {
            final Punishment pu = list.get(i);
            // Entries without a target UUID get a plain bars icon, no manage hint, and a click
            // that does nothing. The rest show the player's head and open their screen.
            m.button(i - page * 45, pu.target == null ? Mats.item("IRON_BARS", "IRON_FENCE")
                    : Compat.head(Bukkit.getOfflinePlayer(pu.target)),
                    "&c" + pu.targetName + " &8#" + pu.id, new Menu.Action() {
                @Override public void click(Player q, ClickType t) { if (pu.target != null) player(q, pu.target); }
            }, "Type: " + pu.type, "By: " + pu.staffName, "Reason: " + pu.reason,
                    "Expires: " + plugin.punishments().expires(pu, now),
                    pu.target == null ? "" : "&eClick to manage the player");
        }
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { home(q); }
        });
        if (page > 0) m.button(45, "ARROW", "&ePrevious", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { bans(q, page - 1); }
        });
        if ((page + 1) * 45 < list.size()) m.button(53, "ARROW", "&eNext", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { bans(q, page + 1); }
        });
        m.open(p);
    }

    // --- reports ----------------------------------------------------------

    public void reports(final Player p, final int page) {
        // Only open reports are listed. The count in the title is the total, not the current page.
        List<ReportService.Report> list = plugin.reports().open();
        Menu m = new Menu(p, "&8Open reports (" + list.size() + ")", 6);
        for (int i = page * 45; i < Math.min((page + 1) * 45, list.size()); i++) {
            final ReportService.Report r = list.get(i);
            m.button(i - page * 45, "PAPER", "&6#" + r.id + " &e" + r.targetName, new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    // Exactly ClickType.RIGHT closes the report, with permission, and rebuilds the
                    // same page. Any other click, including shift-right, opens the target's screen
                    // when the report carries a target UUID.
                    if (t == ClickType.RIGHT) {
                        if (can(q, "forgeadmin.moderation.reports")) {
                            plugin.reports().close(r.id, q.getName());
                            q.sendMessage(plugin.messages().get("report.closed", "id", String.valueOf(r.id)));
                            reports(q, page);
                        }
                    } else if (r.target != null) player(q, r.target);
                }
            }, "Reported by: " + r.reporterName, "Reason: " + r.reason,
                    "When: " + PunishmentService.when(r.time), "&eLeft click: manage player",
                    "&cRight click: close report");
        }
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { home(q); }
        });
        if (page > 0) m.button(45, "ARROW", "&ePrevious", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { reports(q, page - 1); }
        });
        if ((page + 1) * 45 < list.size()) m.button(53, "ARROW", "&eNext", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { reports(q, page + 1); }
        });
        m.open(p);
    }

    // --- server -----------------------------------------------------------

    public void server(final Player p) {
        // Five rows, so Refresh sits at 44, the last slot.
        Menu m = new Menu(p, "&8Server", 5);
        Runtime rt = Runtime.getRuntime();
        // Heap in use is total minus free, and max is the JVM ceiling. Both are divided by 1024 *
        // 1024 with integer division into whole megabytes; for example, 536870912 bytes shows 512.
        long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        long max = rt.maxMemory() / (1024 * 1024);

        m.button(10, "CLOCK", "&bTPS " + plugin.monitor().tpsColoured(plugin.monitor().tps()), null,
                "1 minute: " + String.format("%.2f", plugin.monitor().tpsMinute()),
                "Tick: " + String.format("%.1f", plugin.monitor().tickMillis()) + " ms",
                "Uptime: " + Text.formatDuration(plugin.monitor().uptimeMillis()));
        m.button(12, "REDSTONE", "&bMemory", new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                // Admin only. Runs the gc command, then rebuilds so the memory line shows the new
                // figures.
                if (can(q, "forgeadmin.admin")) { q.performCommand("gc"); server(q); }
            }
        }, used + " / " + max + " MB", "Click to request garbage collection");

        // Worlds fill slots 19–25, so at most seven are shown; the loop stops once slot passes 25.
        int slot = 19;
        for (final World w : Bukkit.getWorlds()) {
            if (slot > 25) break;
            // The count array is read as items, monsters, animals and other, in that order, for
            // the lore line.
            int[] c = plugin.monitor().count(w);
            m.button(slot++, "GRASS_BLOCK:0", "&a" + w.getName(), new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    // Exactly a right click clears items in this world, with permission, reports
                    // the number removed and rebuilds. Other clicks travel there with the
                    // world.travel node.
                    if (t == ClickType.RIGHT) {
                        if (can(q, "forgeadmin.moderation.entities")) {
                            int n = plugin.monitor().clear(w, true, false);
                            q.sendMessage(plugin.messages().get("server.entities-cleared",
                                    "count", String.valueOf(n), "type", "items", "worlds", "1"));
                            server(q);
                        }
                    } else if (can(q, "forgeadmin.world.travel")) { q.closeInventory(); q.performCommand("world " + w.getName()); }
                }
            }, "Players: " + w.getPlayers().size(), "Chunks: " + w.getLoadedChunks().length,
                    "Items " + c[0] + ", monsters " + c[1] + ", animals " + c[2] + ", other " + c[3],
                    "&eLeft: teleport  &cRight: clear items");
        }

        m.button(14, plugin.maintenance().enabled() ? Mats.dye("LIME") : Mats.dye("GRAY"),
                "&cMaintenance: " + yn(plugin.maintenance().enabled()), new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                // Admin only. Flips maintenance, passing the staff name along, and rebuilds.
                if (can(q, "forgeadmin.admin")) { plugin.maintenance().set(!plugin.maintenance().enabled(), q.getName()); server(q); }
            }
        }, "Only staff and the allow list may join");
        // Label, lore and action follow whether a restart is pending. A click cancels a pending
        // one, otherwise it schedules one 300 seconds out, which matches the five-minute lore.
        m.button(16, "TNT", plugin.monitor().restartScheduled()
                        ? "&cRestart in " + plugin.monitor().restartSeconds() + "s" : "&cSchedule restart",
                new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.admin")) return;
                if (plugin.monitor().restartScheduled()) { plugin.monitor().cancelRestart();
                    q.sendMessage(plugin.messages().get("server.restart-cancelled")); }
                else plugin.monitor().scheduleRestart(300, q.getName());
                server(q);
            }
        }, plugin.monitor().restartScheduled() ? "Click to cancel" : "5 minute countdown; /fa restart <seconds> for other times");

        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { home(q); }
        }).button(44, "SUNFLOWER", "&eRefresh", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { server(q); }
        });
        m.open(p);
    }

    // --- chat controls ----------------------------------------------------

    public void chat(final Player p) {
        Menu m = new Menu(p, "&8Chat controls", 3);
        // Red dye when locked, lime when open. A click flips the lock, passing the staff name, and
        // rebuilds.
        m.button(10, plugin.chat().locked() ? Mats.dye("RED") : Mats.dye("LIME"),
                "&dChat lock: " + yn(plugin.chat().locked()), new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                if (can(q, "forgeadmin.moderation.chat")) {
                    plugin.chat().setLocked(!plugin.chat().locked(), q.getName());
                    chat(q);
                }
            }
        });
        m.button(12, "CLOCK", "&dSlow mode: " + plugin.chat().slowSeconds() + "s", new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                if (!can(q, "forgeadmin.moderation.chat")) return;
                // A click moves one step through the slow-mode values and wraps at either end.
                // From 5 (index 2) a left click gives 10 and a right click gives steps[(2 + 5) %
                // 6] = 3. From 60 a left click wraps to 0, and a current value missing from the
                // array resets to 0.
                int[] steps = {0, 3, 5, 10, 30, 60};
                int current = plugin.chat().slowSeconds();
                int next = 0;
                for (int i = 0; i < steps.length; i++) if (steps[i] == current)
                    next = steps[(i + (t == ClickType.RIGHT ? steps.length - 1 : 1)) % steps.length];
                plugin.chat().setSlow(next, q.getName());
                chat(q);
            }
        }, "Left: longer  Right: shorter");
        m.button(14, "SPONGE", "&dClear chat", new Menu.Action() {
            @Override public void click(Player q, ClickType t) {
                if (can(q, "forgeadmin.moderation.chat")) plugin.chat().clear(q.getName());
            }
        });
        // Display-only: the four chat filter flags come straight from config.
        m.button(16, "BOOK", "&7Filter", null,
                "Words: " + yn(plugin.getConfig().getBoolean("chat.filter-enabled")),
                "Advertising: " + yn(plugin.getConfig().getBoolean("chat.anti-advertising")),
                "Caps: " + yn(plugin.getConfig().getBoolean("chat.anti-caps")),
                "Spam: " + yn(plugin.getConfig().getBoolean("chat.anti-spam")),
                "Edit chat: in config.yml");
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { home(q); }
        });
        m.open(p);
    }

    // --- warps ------------------------------------------------------------

    public void warps(final Player p) {
        List<String> warps = plugin.locations().warps();
        Menu m = new Menu(p, "&8Warps", 6);
        // The spawn lore tells the viewer when no spawn is set. The click still runs the spawn
        // command.
        m.button(4, "RED_BED:14", "&aSpawn", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { q.closeInventory(); q.performCommand("spawn"); }
        }, plugin.locations().spawn() == null ? "&cNot set (/setspawn)" : "Click to teleport");
        // Up to 36 warps fill slots 9–44; any beyond that are not shown.
        for (int i = 0; i < Math.min(36, warps.size()); i++) {
            final String warp = warps.get(i);
            m.button(9 + i, "ENDER_PEARL", "&e" + warp, new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    // Deleting needs shift plus right click and the setwarp node. Any other click,
                    // including shift-right without the node, closes the menu and warps.
                    if (t.isShiftClick() && t.isRightClick() && can(q, "forgeadmin.teleport.setwarp")) {
                        q.performCommand("delwarp " + warp); warps(q);
                    } else { q.closeInventory(); q.performCommand("warp " + warp); }
                }
            }, "&eClick to warp", can(p, "forgeadmin.teleport.setwarp") ? "&cShift + right click to delete" : "");
        }
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { home(q); }
        });
        // The create button is added only when the viewer has setwarp at build time. The typed
        // name goes to setwarp unchanged and the list is rebuilt.
        if (can(p, "forgeadmin.teleport.setwarp")) {
            m.button(48, "LIME_DYE", "&aCreate a warp here", new Menu.Action() {
                @Override public void click(final Player q, ClickType t) {
                    plugin.prompts().ask(q, "&eName for the new warp:", new Prompts.Answer() {
                        @Override public void answer(Player r, String input) { r.performCommand("setwarp " + input); warps(r); }
                    }, new Runnable() { @Override public void run() { warps(q); } });
                }
            });
        }
        m.button(50, "RED_BED", "&eMy homes", new Menu.Action() {
            @Override public void click(Player q, ClickType t) { homes(q); }
        });
        if (can(p, "forgeadmin.teleport.setspawn")) {
            // Set spawn in slot 45 needs the setspawn node at build time and runs the command at
            // the clicker's position.
            m.button(45, "COMPASS", "&eSet spawn here", new Menu.Action() {
                @Override public void click(Player q, ClickType t) { q.performCommand("setspawn"); warps(q); }
            });
        }
        m.open(p);
    }

    public void homes(final Player p) {
        // Homes belong to the viewer only. The data is fetched from the player store for p.
        PlayerData d = plugin.players().get(p);
        Menu m = new Menu(p, "&8My homes", 6);
        int slot = 0;
        for (final Map.Entry<String, Location> e : d.homes().entrySet()) {
            // Up to 45 homes fill slots 0–44 in the map's iteration order; the rest are not shown.
            if (slot >= 45) break;
            Location l = e.getValue();
            m.button(slot++, "RED_BED", "&e" + e.getKey(), new Menu.Action() {
                @Override public void click(Player q, ClickType t) {
                    // Shift-right deletes by key and rebuilds, and any other click teleports. This
                    // button checks only the click type, not a permission node.
                    if (t.isShiftClick() && t.isRightClick()) { q.performCommand("delhome " + e.getKey()); homes(q); }
                    else { q.closeInventory(); q.performCommand("home " + e.getKey()); }
                }
            }, l.getWorld().getName() + " " + l.getBlockX() + ", " + l.getBlockY() + ", " + l.getBlockZ(),
                    "&eClick to teleport", "&cShift + right click to delete");
        }
        // A placeholder in the centre when the viewer has no homes; it has no action.
        if (slot == 0) m.button(22, "RED_BED", "&7No homes yet", null, "Set one below");
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { home(q); }
        }).button(49, "LIME_DYE", "&aSet a home here", new Menu.Action() {
            @Override public void click(final Player q, ClickType t) {
                plugin.prompts().ask(q, "&eName for the new home:", new Prompts.Answer() {
                    @Override public void answer(Player r, String input) { r.performCommand("sethome " + input); homes(r); }
                }, new Runnable() { @Override public void run() { homes(q); } });
            }
        });
        m.open(p);
    }
}
