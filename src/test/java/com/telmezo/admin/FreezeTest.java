/*
 * Checks /freeze end to end on a StandIn server. It covers the messages and title the frozen
 * player gets, the staff notice, being held in place, refused building and commands, and release
 * by a second /freeze. A second test covers quitting while frozen, with and without
 * freeze.logout-command set.
 */
package com.telmezo.admin;

import static com.telmezo.admin.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FreezeTest {

    /** J15: /freeze holds the player in place, refuses building and commands but the allowed ones; /freeze again releases. */
    @Test
    void freezeAndRelease(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // /spawn is expected to be refused while /msg gets through, so some commands stay
            // allowed during a freeze.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "@Alice /freeze Bob", "!move Bob 5 65 5",
                    "@Bob /spawn", "@Bob /msg Alice hi", "!state Bob");
            assertTrue(has(out, "[Bob] [ForgeAdmin] You have been frozen by Alice.") && has(out, "[Bob title] You are frozen"));
            assertTrue(has(out, "[Alice] [ForgeAdmin] You froze Bob.") && has(out, "[console] [ForgeAdmin] [Staff] Alice froze Bob."));
            assertTrue(has(out, "[Bob] [ForgeAdmin] You cannot use that command while frozen.") && has(out, "[Alice] [Bob -> me] hi"));
            // The move to 5 65 5 does not stick: Bob is still at 0.5 65.0 0.5.
            assertTrue(has(out, "[Bob state] world 0.5 65.0 0.5"), String.join("\n", out));
            out = s.run("!break Bob 0 64 0", "!place Bob 0 65 0 STONE");
            assertTrue(has(out, "[server] Bob cannot break 0 64 0") && has(out, "[server] Bob cannot place 0 65 0"));
            // After the second /freeze the same move and break succeed, proving the release.
            out = s.run("@Alice /freeze Bob", "!move Bob 5 65 5", "!state Bob", "!break Bob 0 64 0");
            assertTrue(has(out, "[Bob] [ForgeAdmin] You are no longer frozen.") && has(out, "[Bob state] world 5.0 65.0 5.0"));
            assertTrue(has(out, "[server] Bob breaks 0 64 0"));
        }
        // Read only after the try block has closed the server. The first file whose name starts
        // with staff- must hold both the freeze and the unfreeze entries.
        File log = dir.resolve("plugins/ForgeAdmin/logs").toFile().listFiles((d, n) -> n.startsWith("staff-"))[0];
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("Alice: freeze Bob") && text.contains("Alice: unfreeze Bob"));
    }

    /** Leaving while frozen tells staff and runs freeze.logout-command when one is set; the hold ends with the session. */
    @Test
    void logoutCommand(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "@Alice /freeze Bob", "!quit Bob",
                    "!join Bob", "!move Bob 5 65 5", "!state Bob");
            // After rejoining, Bob moves freely to 5 65 5, so the hold ended with his session.
            // With no logout command set, nobody bans him.
            assertTrue(has(out, "[Alice] [ForgeAdmin] [Staff] Bob logged out while frozen.") && has(out, "[Bob state] world 5.0"));
            assertFalse(has(out, "banned"));
            // Changing the in-memory config is enough: the next quit while frozen runs the command
            // from the console with {player} replaced by Bob.
            s.plugin().getConfig().set("freeze.logout-command", "ban {player} Left while frozen");
            out = s.run("@Alice /freeze Bob", "!quit Bob");
            assertTrue(has(out, "[Alice] [ForgeAdmin] Bob was banned by Console: Left while frozen"), String.join("\n", out));
        }
    }
}
