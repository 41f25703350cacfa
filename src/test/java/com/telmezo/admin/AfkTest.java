/*
 * Checks AFK marking by command and by idle timeout, its end on moving or chatting, the
 * afk.broadcast and afk.enabled switches and the idle kick, by running scripted lines through
 * StandIn and searching the lines it returns.
 */
package com.telmezo.admin;

import static com.telmezo.admin.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AfkTest {

    /** J38: /afk marks the player away for everyone with the tab-list prefix, and /afk again brings them back. */
    @Test
    void afkToggle(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!join Bob", "@Bob /afk", "!state Bob");
            // Going away is announced to other players and puts [AFK] before the name in the tab
            // list.
            assertTrue(has(out, "[Alice] [ForgeAdmin] Bob is now AFK.") && has(out, "list [AFK] Bob |"), String.join("\n", out));
            out = s.run("@Bob /afk", "!state Bob");
            assertTrue(has(out, "[Alice] [ForgeAdmin] Bob is no longer AFK.") && has(out, "list Bob |"));
        }
    }

    /** The idle timeout and a move; afk.broadcast off, chat, afk.enabled off; the kick after afk.kick-after-seconds; quitting clears. */
    @Test
    void idleTimeoutAndKick(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            s.plugin().getConfig().set("afk.timeout-seconds", 1);
            // With a 1-second timeout, three idle seconds mark Bob away, and a move then ends it.
            List<String> out = s.run("!join Alice", "!join Bob", "!wait 3");
            assertTrue(has(out, "[Alice] [ForgeAdmin] Bob is now AFK."), String.join("\n", out));
            assertTrue(has(s.run("!move Bob 1 65 1"), "[Alice] [ForgeAdmin] Bob is no longer AFK."));
            s.plugin().getConfig().set("afk.broadcast", false);
            s.plugin().getConfig().set("afk.enabled", false);
            // Chatting also ends AFK; with broadcast off only Bob hears either change, and with
            // afk.enabled off the idle wait marks nobody.
            out = s.run("@Bob /afk", "@Bob hello", "!wait 3", "!state Bob");
            assertTrue(has(out, "[Bob] [ForgeAdmin] Bob is now AFK.") && has(out, "[Bob] [ForgeAdmin] Bob is no longer AFK."));
            assertTrue(has(out, "list Bob |") && !has(out, "[Alice] [ForgeAdmin] Bob"), String.join("\n", out));
            s.plugin().getConfig().set("afk.kick-after-seconds", 1);
            assertTrue(has(s.run("@Bob /afk", "!wait 3"), "[Bob kicked] You were kicked for being AFK too long."));
            // A rejoined player starts present, so /afk marks him away rather than back.
            assertFalse(has(s.run("!join Bob", "@Bob /afk"), "no longer AFK"));
        }
    }
}
