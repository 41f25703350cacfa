/*
 * Clicks through the staff menus on a server provided by Session, where Alice can use every menu
 * and Bob is refused unless granted a node with !perm. Each test plays a script of harness lines,
 * commands, chat answers and slot clicks, then checks the output. Where a setting changes, the
 * test reads config.yml back from disk with saved(). Clicks and chat are chained: a click may open
 * a prompt, the player's next chat line answers it, and the answer is saved or becomes a command.
 */
package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** J50-J57: the staff menus, the punish wizard, the settings editor, the help browser and chat prompts. */
class MenusTest extends Session {

    /**
     * Loads config.yml from disk rather than using the plugin's in-memory config, so the checks
     * prove the edits were written.
     */
    YamlConfiguration saved() { return YamlConfiguration.loadConfiguration(dir.resolve("plugins/ForgeAdmin/config.yml").toFile()); }

    /** J50: every button of the home menu opens its page or does what it says. */
    @Test void homeMenu() {
        // Slot and title pairs of the home menu; slot 53 leads back to the home menu itself.
        String[] pages = {"10", "Players (1)", "11", "Punishments", "12", "Open reports (0)", "13", "Frozen players", "14", "Server",
                "15", "Chat controls", "16", "Warps", "20", "Settings", "21", "My staff tools", "22", "Maintenance", "23", "Announcer",
                "24", "Staff log (today)", "29", "Teleport requests", "30", "Online staff", "33", "Recent chat", "38", "Help: commands",
                "53", "ForgeAdmin"};
        List<String> lines = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < pages.length; i += 2) {
            // Every click starts from a freshly opened home menu, so the expected list alternates
            // the home title with each page title.
            lines.addAll(Arrays.asList("@Alice /fa", "!click Alice " + pages[i]));
            expected.addAll(Arrays.asList("[Alice opens] ForgeAdmin", "[Alice opens] " + pages[i + 1]));
        }
        assertEquals(expected, play(lines.toArray(new String[0])).stream().filter(l -> l.startsWith("[Alice opens]")).collect(Collectors.toList()));
        // These buttons act instead of opening a fixed page. 31 asks for a player and opens that
        // player's page, 40 broadcasts the typed line as a title and chat, 42 reloads, and 32
        // clears chat. After 49, !inv shows Alice's own crafting view.
        ok(play("@Alice /fa", "!click Alice 31", "@Alice Bob", "@Alice /fa", "!click Alice 40", "@Alice !Big news", "@Alice /fa", "!click Alice 42",
                "@Alice /fa", "!click Alice 32", "@Alice /fa", "!click Alice 49", "!inv Alice"),
                "[Alice opens] Bob", "[Bob title] Big news", "[Bob] [Broadcast] Big news", "[Alice] [ForgeAdmin] Reloaded in ",
                "[Bob] [ForgeAdmin] Chat was cleared by Alice.", "[Alice inv] Crafting");
    }

    /** J51: the player page's buttons act on the player, online and offline. */
    @Test void playerPage() {
        String page = "@Alice /fa open player Bob";
        Player bob = p("Bob");
        // page is typed again before clicks meant for the player page. Clicks without it act on
        // whatever menu the previous click left open, such as the punish, duration, history or
        // notes menus.
        List<String> out = play("!move Bob 8 65 8", page, "!click Alice 19", page, "!click Alice 20", page, "!click Alice 21", page, "!click Alice 22",
                page, "!click Alice 23", "!click Alice 23", "!click Alice 24", "@Alice /spectate", page, "!click Alice 25", "@Alice hi",
                "!click Alice 29", "!click Alice 28", "!click Alice 30", "!click Alice 31", "!click Alice 32", "!click Alice 33 SHIFT_LEFT",
                "!click Alice 34", "@Alice c:hello", "!click Alice 36", page, "!click Alice 37", "!click Alice 9", page, "!click Alice 39",
                "!click Alice 11", "!click Alice 10", page, "!click Alice 39", "!click Alice 41", "!click Alice 49", "!click Alice 42", page,
                "!click Alice 43", page, "!click Alice 38", "!click Alice 9", page, "!click Alice 40", "!click Alice 16", "!click Alice 9",
                page, "!click Alice 40");
        ok(out, "[Alice] [ForgeAdmin] Teleported to Bob.", "[Alice] [ForgeAdmin] Teleported Bob.", "[Alice opens] Player", "[Alice opens] Ender Chest",
                "[Bob] [ForgeAdmin] You have been frozen by Alice.", "[Bob] [ForgeAdmin] You are no longer frozen.", "[Alice] [ForgeAdmin] Spectating Bob.",
                "[Bob] [Alice -> me] hi", "[Alice] [ForgeAdmin] Flight enabled for Bob.", "[Alice] [ForgeAdmin] Healed for Bob.",
                "[Alice] [ForgeAdmin] Fed for Bob.", "[Alice] [ForgeAdmin] God mode enabled for Bob.", "[Alice] [ForgeAdmin] Walk speed set to 2 for Bob.",
                "[Alice] [ForgeAdmin] Inventory cleared for Bob.", "[Alice] <Bob> hello", "[Alice opens] Punish: Bob",
                "[Alice] [ForgeAdmin] Bob was warned by Alice (warning 1): Hacking / cheating", "[Alice opens] Duration",
                "[Alice] [ForgeAdmin] Bob was muted for 1h by Alice: Griefing", "[Alice] [ForgeAdmin] Bob was unmuted by Alice.",
                "[Alice opens] History: Bob", "[Alice opens] Notes: Bob", "[Alice opens] Alts: Bob", "[Bob kicked] You were kicked.",
                "[Alice] [ForgeAdmin] Bob was banned by Alice: Hacking / cheating", "[Alice] [ForgeAdmin] Bob was unbanned by Alice.");
        assertEquals(GameMode.CREATIVE, bob.getGameMode());
    }

    /** J52: the punish wizard: action, silent, a typed duration (a bad one asks again), a typed or preset reason, then the command. */
    @Test void punishWizard() {
        // Carl joins only to show that a silent ban is not announced to him. abc is refused as a
        // duration and the wizard asks again, so 2h is used, and the typed reason griefing spree
        // is used.
        List<String> out = play("!join Carl", "@Alice /punish Bob", "!click Alice 30", "!click Alice 14", "!click Alice 22", "@Alice abc",
                "!click Alice 22", "@Alice 2h", "!click Alice 31", "@Alice griefing spree", "!wait 0.1");
        ok(out, "[Alice opens] Duration", "[Alice] [ForgeAdmin] abc is not a duration", "[Bob kicked] You are banned from this server.",
                "[Bob kicked] Expires: 2h", "[Alice] [Silent] [ForgeAdmin] Bob was banned for 2h by Alice: griefing spree", "[Alice opens] Bob");
        // No "<Alice>" line means the typed answers never reached public chat.
        no(out, "[Carl] [ForgeAdmin] Bob was banned", "<Alice>");
        // Carl sees his own mute. After getting only forgeadmin.staff he can open Bob's punish
        // page, but the warn button is shown locked with the node it needs.
        ok(play("@Alice /punish Carl", "!click Alice 12", "!click Alice 17", "!click Alice 9", "!perm Carl forgeadmin.staff",
                "@Carl /fa open punish Bob", "!inv Carl"),
                "[Carl] [ForgeAdmin] Carl was muted by Alice: Hacking / cheating", "[Carl inv] 10: Warn (locked) | Requires forgeadmin.punish.warn");
    }

    /** J53: the overview lists punishments newest first; the active bans and mutes menus lift with a right click (with permission). */
    @Test void punishmentOverviewAndActiveMenus() {
        // The overview lists MUTE Carl #2 above TEMPBAN Bob #1, newest first. A right click in
        // active bans lifts Bob's ban, so he can join again. Dan, with only forgeadmin.staff, is
        // refused the unmute. A plain left click opens Carl's page, and only the right click
        // unmutes him.
        ok(play("@Alice /tempban Bob 1h griefing", "!join Carl", "@Alice /mute Carl spam", "@Alice /fa open punishments", "!inv Alice",
                "!click Alice 2", "!click Alice 0 RIGHT", "!join Bob", "!join Dan", "!perm Dan forgeadmin.staff", "@Dan /fa open mutes",
                "!click Dan 0 RIGHT", "@Alice /fa open mutes", "!click Alice 0", "@Alice /fa open mutes", "!click Alice 0 RIGHT"),
                "[Alice inv] 2: Active bans: 1", "[Alice inv] 4: Active mutes: 1", "[Alice inv] 9: MUTE Carl #2", "[Alice inv] 10: TEMPBAN Bob #1",
                "[Alice opens] Active bans (1)", "[Alice] [ForgeAdmin] Bob was unbanned by Alice.", "[Alice opens] Active bans (0)",
                "[Bob] Bob joined the game", "[Dan] [ForgeAdmin] You need the permission forgeadmin.punish.unmute.", "[Alice opens] Carl",
                "[Alice] [ForgeAdmin] Carl was unmuted by Alice.", "[Alice opens] Active mutes (0)");
    }

    /** J54: the server dashboard (entities, memory, restart) and the world page (time, weather, PvP, difficulty, spawn). */
    @Test void serverAndWorldPages() {
        // The world object is read after the clicks to confirm the world page changed the world
        // itself.
        World w = s.server().getWorld("world");
        // Two dropped items and one zombie are spawned so the clear buttons report exact counts: 2
        // items, then 1 mob, over all three worlds. The move before the last click shows that the
        // spawn button's teleport lands at 0.5 65.0 0.5.
        ok(play("!spawn world DROPPED_ITEM 2", "!spawn world ZOMBIE", "@Alice /fa open server", "!click Alice 12", "!click Alice 12 RIGHT",
                "!click Alice 10", "!click Alice 16", "!click Alice 16", "!click Alice 28", "!click Alice 10 RIGHT", "!click Alice 11 SHIFT_LEFT",
                "!click Alice 12", "!click Alice 13", "!move Alice 9 65 9", "!click Alice 15"),
                "[Bob] [ForgeAdmin] Removed 2 entities (items) in 3 world(s).", "[Bob] [ForgeAdmin] Removed 1 entities (mobs) in 3 world(s).",
                "[Alice] [ForgeAdmin] Garbage collected", "[Bob] [ForgeAdmin] The server restarts in 5m.", "[Alice] [ForgeAdmin] The restart was cancelled.",
                "[Alice opens] World: world", "[Alice teleported] world 0.5 65.0 0.5", "[Alice] [ForgeAdmin] Teleported to world.");
        assertEquals(13000, w.getTime());
        assertTrue(w.isThundering() && !w.getPVP());
        assertEquals(Difficulty.NORMAL, w.getDifficulty());
    }

    /** J54: the maintenance allow list, the announcer editor (saved to config.yml), online staff and my staff tools. */
    @Test void maintenanceAnnouncerStaffAndTools() {
        // On the maintenance page, slot 49 prompts for a name to allow and a right click on that
        // entry removes it. The two clicks on 4 turn maintenance on, kicking Bob, and then off.
        ok(play("@Alice /fa open maintenance", "!click Alice 49", "@Alice Carl", "!inv Alice", "!click Alice 9 RIGHT", "!click Alice 4",
                "!click Alice 4", "@Alice /fa open announcer", "!click Alice 3", "!click Alice 4", "!click Alice 5", "!click Alice 10 RIGHT",
                "!click Alice 49", "@Alice Hello &bthere", "!click Alice 10", "@Alice /fa open staff", "!inv Alice", "@Alice /fa open tools",
                "!click Alice 10", "!click Alice 11", "!click Alice 12", "!click Alice 14", "!click Alice 16", "!inv Alice"),
                "[Alice] [ForgeAdmin] Carl may now join during maintenance.", "[Alice inv] 9: Carl | May join during maintenance",
                "[Alice] [ForgeAdmin] Carl was taken off the maintenance list.", "[Bob kicked] The server is under maintenance.",
                "[Alice] [ForgeAdmin] Maintenance mode turned off by Alice.", "[Alice] Hello there", "[Alice inv] 0: Alice | World: world",
                "[Alice] [ForgeAdmin] You are now vanished.", "[Alice inv] 10: Vanish: on", "[Alice inv] 11: Staff chat: on",
                "[Alice inv] 12: Command spy: on", "[Alice inv] 14: Flight: on", "[Alice inv] 16: Game mode: creative");
        // The saved file must show an empty allow list and maintenance off. The announcer must be
        // on, in random order, with Hello &bthere after the first tip.
        YamlConfiguration c = saved();
        assertTrue(c.getStringList("maintenance.allowed").isEmpty() && !c.getBoolean("maintenance.enabled"));
        assertTrue(c.getBoolean("announcer.enabled") && c.getBoolean("announcer.random-order"));
        assertEquals(330, c.getInt("announcer.interval-seconds"));
        assertEquals(Arrays.asList("&6Tip: &eReport rule breakers with /report <player> <reason>.", "Hello &bthere"), c.getStringList("announcer.messages"));
    }

    /** J55: toggles, steppers, choices, text and list entries are saved to config.yml and used at once; admins only. */
    @Test void settingsEditor() {
        // Chat answers follow the clicks: My Server is the name, foo is added to the ignored
        // commands, and 1 answers the right click. The line typed for join slot 10 is what !ping
        // reports, with {online} filled in.
        List<String> out = play("@Alice /fa settings", "!click Alice 10", "!click Alice 1", "!click Alice 0", "@Alice My Server", "!click Alice 4",
                "@Alice foo", "!click Alice 4 RIGHT", "@Alice 1", "@Alice /fa open settings teleports", "!click Alice 3",
                "@Alice /fa open settings chat", "!click Alice 1", "@Alice /fa open settings performance", "!click Alice 0 RIGHT",
                "@Alice /fa open settings join", "!click Alice 10", "@Alice &bHi {online}", "!click Alice 0", "@Alice none", "!ping", "!perm Bob forgeadmin.staff",
                "@Bob /fa settings", "@Bob /fa open settings general");
        // The list is saved with 6 entries after foo, yet the file ends with five, so the right
        // click answered with 1 removed one. "Hi 2" shows the colour code dropped and {online}
        // replaced by the 2 players online.
        ok(out, "[Alice opens] Settings: General", "[Alice] [ForgeAdmin] Saved general.staff-log = false", "[Alice] [ForgeAdmin] Saved general.server-name = My Server",
                "[Alice] [ForgeAdmin] Saved general.spy-ignored-commands = 6 entries", "[Alice] [ForgeAdmin] Saved teleport.default-homes = 4",
                "[Alice] [ForgeAdmin] Saved chat.filter-mode = CENSOR", "[Alice] [ForgeAdmin] Saved performance.low-tps-alert = 15.5", "[ping] Hi 2");
        // Bob, with only forgeadmin.staff, is refused both the settings menu and a settings page
        // with the admin message.
        assertEquals(2, count(out, "[Bob] [ForgeAdmin] You need the permission forgeadmin.admin."));
        YamlConfiguration c = saved();
        assertFalse(c.getBoolean("general.staff-log"));
        assertEquals("My Server", c.getString("general.server-name"));
        assertEquals(Arrays.asList("register", "l", "reg", "changepassword", "foo"), c.getStringList("general.spy-ignored-commands"));
        assertEquals(4, c.getInt("teleport.default-homes"));
        assertEquals("CENSOR", c.getString("chat.filter-mode"));
        assertEquals(15.5, c.getDouble("performance.low-tps-alert"));
        assertEquals("none", c.getString("join-quit.join-message"));
    }

    /** J56: the help browser counts only the commands the player may use; a click pastes the usage; /fa help <page> is text. */
    @Test void helpBrowser() {
        // The counts depend on the viewer. Bob may use 0 punishment commands and Alice 16, and
        // their teleport counts differ, 13 against 20. Slot 14 opens the teleport page, and its
        // first entry comes back as a chat line offering to paste /tp.
        ok(play("@Bob /fa help", "!inv Bob", "@Alice /fa help", "!inv Alice", "!click Alice 14", "!click Alice 0", "@Alice /fa help 2", "fa help"),
                "[Bob opens] Help: commands", "[Bob inv] 10: Punishments | 0 commands you can use", "[Bob inv] 14: Teleports | 13 commands",
                "[Alice inv] 10: Punishments | 16 commands you can use", "[Alice inv] 14: Teleports | 20 commands", "[Alice opens] Help: Teleports",
                "[Alice] [ForgeAdmin] /tp <player> [target] [Paste -> /tp ] [Back to help -> /fa help]", "[Alice] Page 2/",
                "[console] ForgeAdmin commands you can use:", "[console] Page 1/");
    }

    /** J57: a prompt's answer is used and kept out of chat; "cancel" and /fa cancel back out; an answer after a minute is refused. */
    @Test void chatPrompts() throws Exception {
        // Two prompts are backed out, one by typing cancel and one by /fa cancel. A second /fa
        // cancel with nothing pending gives the usage line, and the last prompt is answered with
        // Main.
        List<String> out = play("@Alice /fa open settings general", "!click Alice 0", "@Alice cancel", "!click Alice 0", "@Alice /fa cancel",
                "@Alice /fa cancel", "!click Alice 0", "@Alice Main");
        ok(out, "[Alice] [ForgeAdmin] Usage: /fa cancel (only while a menu is asking you something)", "[Alice] [ForgeAdmin] Saved general.server-name = Main");
        assertEquals(2, count(out, "[Alice] [ForgeAdmin] Cancelled."));
        assertEquals(4, count(out, "[Alice opens] Settings: General"));
        // No "= cancel" line means the word used to back out was never saved as a value.
        no(out, "<Alice>", "= cancel");
        // Opens a new prompt and leaves it unanswered, so the map below has an entry to age.
        play("!click Alice 0");
        // Reaches the plugin's pending prompts by reflection and sets each entry's expires field
        // to one millisecond in the past. Alice's next answer then counts as late without waiting
        // a minute. Renaming prompts, pending or expires breaks this test.
        Object prompts = s.plugin().getClass().getMethod("prompts").invoke(s.plugin());
        Field pending = prompts.getClass().getDeclaredField("pending");
        pending.setAccessible(true);
        for (Object p : ((Map<?, ?>) pending.get(prompts)).values()) {
            Field expires = p.getClass().getDeclaredField("expires");
            expires.setAccessible(true);
            expires.setLong(p, System.currentTimeMillis() - 1);
        }
        // The late answer is refused and not saved, so the name on disk stays Main.
        out = ok(play("@Alice Late"), "[Alice] [ForgeAdmin] That cannot be done now.");
        no(out, "Saved", "<Alice>");
        assertEquals("Main", saved().getString("general.server-name"));
    }
}
