/*
 * Drives the plugin through StandIn sessions in a JUnit temporary directory: each test feeds
 * scripted lines to run and checks the returned output lines for expected text. Lines starting
 * with "!" are harness steps, "@Name" lines are sent by that player, and bare lines run at the
 * console. Several tests call run more than once on one session, so ops, toggles, the saved spawn
 * and live config changes carry into later checks. joinAndQuit also reads the player's YAML file
 * from the directory once the session is closed.
 */
package com.telmezo.admin;

import static com.telmezo.admin.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerListenerTest {

    /** J34: /god blocks damage, and god and /fly come back at the next join; off again, damage counts; /heal and /feed. */
    @Test
    void godSurvivesRejoin(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Alice turns on god and flight, then quits and rejoins; the 5 damage after the rejoin
            // leaves health at 20.0, so god mode was restored at join, and allow-flight true shows
            // flight was too.
            List<String> out = s.run("!join Alice", "!op Alice", "@Alice /god", "@Alice /fly", "!quit Alice",
                    "!join Alice", "!damage Alice 5", "!state Alice");
            assertTrue(has(out, "[Alice] [ForgeAdmin] God mode enabled."));
            // Passing the joined output as the message prints the whole transcript when the check
            // fails.
            assertTrue(has(out, "health 20.0/20.0") && has(out, "allow-flight true"), String.join("\n", out));
            // The second /god toggles it off, so the same 5 damage now counts: 20.0 - 5 = 15.0.
            out = s.run("@Alice /god", "!damage Alice 5", "!state Alice");
            assertTrue(has(out, "health 15.0/20.0"));
            // /heal brings health from 15.0 back to 20.0; /feed only adds its own message here.
            out = s.run("@Alice /heal", "@Alice /feed", "!state Alice");
            assertTrue(has(out, "[Alice] [ForgeAdmin] Healed.") && has(out, "[Alice] [ForgeAdmin] Fed.") && has(out, "health 20.0/20.0"));
        }
    }

    /** J16: /invsee and /enderchest are read-only for staff without forgeadmin.moderation.invsee.edit, editable with it. */
    @Test
    void invseeReadOnly(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Bob holds only the view permission, not the .edit one, so his click on slot 0 leaves
            // Carol's diamond listed.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "!perm Bob forgeadmin.moderation.invsee",
                    "!join Carol", "!give Carol DIAMOND", "@Bob /invsee Carol", "!click Bob 0", "!inv Bob", "!close Bob");
            assertTrue(has(out, "[Bob inv] 0: DIAMOND x1"), String.join("\n", out));
            // Alice is an op, so the same click takes the item and the listing no longer shows
            // DIAMOND.
            out = s.run("@Alice /invsee Carol", "!click Alice 0", "!inv Alice");
            assertFalse(has(out, "DIAMOND"));
            out = s.run("!perm Bob forgeadmin.moderation.enderchest", "@Bob /enderchest Carol", "!click Bob 0");
            // The "Unknown" check makes sure /enderchest resolved as a command and opened the menu
            // rather than being rejected.
            assertTrue(has(out, "[Bob opens] Ender Chest") && !has(out, "Unknown"));
        }
    }

    /** J18: /spectate keeps the first place and game mode, /spectate returns (or refuses); quitting and stopping put back too. */
    @Test
    void spectateAndBack(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Alice's first /spectate stores her place (5,65,5) and CREATIVE mode; the second,
            // after Bob moves to 20,65,20, follows him but keeps the first stored place. The bare
            // /spectate returns her, and the last one is refused because nothing is stored.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "@Alice /gamemode creative",
                    "!move Alice 5 65 5", "!move Bob 9 65 9", "@Alice /spectate Bob", "!move Bob 20 65 20",
                    "@Alice /spectate Bob", "!state Alice", "@Alice /spectate", "!state Alice", "@Alice /spectate");
            assertTrue(has(out, "[Alice state] world 20.0 65.0 20.0 | mode SPECTATOR"));
            assertTrue(has(out, "[Alice state] world 5.0 65.0 5.0 | mode CREATIVE"));
            assertTrue(has(out, "[Alice] [ForgeAdmin] You are back where you were.")
                    && has(out, "[Alice] [ForgeAdmin] You are not spectating anyone."));
            // After a quit and rejoin, Alice spectates again and then the server stops, so she is
            // put back once on quitting and once on stopping.
            out = s.run("@Alice /spectate Bob", "!quit Alice", "!join Alice", "@Alice /spectate Bob", "stop");
            // Exactly two teleports to 5,65,5 in this run: one from the quit and one from the
            // stop.
            assertTrue(out.stream().filter(l -> l.equals("[Alice teleported] world 5.0 65.0 5.0")).count() == 2, String.join("\n", out));
        }
    }

    /** J48: first-join broadcast, join/quit messages (custom, 'none', empty), title, action bar, tab list, spawn, stored data. */
    @Test
    void joinAndQuit(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // These values are set on the live config before the script runs, so the join and quit
            // handlers read them without a reload.
            FileConfiguration c = s.plugin().getConfig();
            c.set("join-quit.join-message", "&a+ {player}");
            c.set("join-quit.quit-message", "none");
            c.set("join-quit.first-join-message", "&dWelcome {player}, player #{count}");
            c.set("join-quit.join-title", "Hi {player}");
            c.set("join-quit.join-subtitle", "sub");
            c.set("join-quit.join-actionbar", "bar");
            c.set("join-quit.tab-header", "{online}/{max} {player}");
            c.set("join-quit.tab-footer", "TPS {tps}");
            List<String> out = s.run("!join Alice", "!op Alice", "!move Alice 5 65 5", "@Alice /setspawn",
                    "!join Bob 10.0.0.7", "!state Bob", "!wait 1", "!quit Bob", "!join Bob");
            assertTrue(has(out, "[Alice] Welcome Bob, player #2") && has(out, "[Bob teleported] world 5.0 65.0 5.0"));
            assertTrue(has(out, "[Bob title] Hi Bob | sub") && has(out, "[Bob actionbar] bar") && has(out, "[Alice] + Bob"));
            // {online}/{max} resolves to 2/20 with Alice and Bob online; {tps} is left open
            // because its value varies.
            assertTrue(has(out, "| header 2/20 Bob | footer TPS "));
            assertFalse(has(out, "left the game"));
            // Four lines in all, from Bob's first join only: the rejoin neither repeats the
            // first-join broadcast nor, with spawn-on-join still unset, teleports him.
            assertTrue(out.stream().filter(l -> l.contains("Welcome Bob") || l.contains("[Bob teleported]")).count() == 4);
            // Empty strings, unlike "none", bring back the default "joined/left the game" lines,
            // as checked just below.
            c.set("join-quit.join-message", "");
            c.set("join-quit.quit-message", "");
            c.set("join-quit.spawn-on-join", true);
            // Bob moves to 8,65,8 before quitting, so that becomes his stored logout place. Whois
            // runs at the console while he is offline.
            out = s.run("!move Bob 8 65 8", "!quit Bob", "whois bob", "!join Bob");
            assertTrue(has(out, "[Alice] Bob left the game") && has(out, "[Alice] Bob joined the game"));
            assertTrue(has(out, "[console] Status: offline") && has(out, "[console] First join: ")
                    && has(out, "Last IP: 127.0.0.1 (2 known)") && !has(out, "Playtime: 0s"), String.join("\n", out));
            assertTrue(has(out, "[Bob teleported] world 5.0 65.0 5.0"));
        }
        // Builds the offline-mode UUID that Bukkit derives from "OfflinePlayer:" plus the name,
        // which also names Bob's data file.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes("UTF-8"));
        String data = new String(Files.readAllBytes(dir.resolve("plugins/ForgeAdmin/playerdata/" + bob + ".yml")), "UTF-8");
        // The raw YAML must list the first address and a logout section whose x is 8.0.
        assertTrue(data.contains("- 10.0.0.7") && data.contains("logout:\n  world: world\n  x: 8.0"), data);
    }
}
