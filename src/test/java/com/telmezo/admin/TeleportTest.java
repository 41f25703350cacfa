/*
 * Covers the plug-in's private messages and teleport commands on a fresh server per test. Console
 * lines join, move, op or kill players, @name lines issue their commands, and the output is
 * checked for replies and for lines such as "[name teleported] world x y z". Several tests change
 * config values in memory mid-run and expect the next commands to follow them.
 */
package com.telmezo.admin;

import static com.telmezo.admin.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportTest {

    /** J39: /r answers the last /msg partner, both ways; with none it refuses; /ignore blocks a player's messages. */
    @Test
    void msgThenReply(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Bob's first /r comes before any /msg, so there is no partner yet. After Alice's
            // /msg, each /r reaches the other player, so the partner is set on both sides.
            List<String> out = s.run("!join Alice", "!join Bob", "@Bob /r anyone?", "@Alice /msg Bob hi", "@Bob /r hello",
                    "@Alice /r bye", "@Bob /ignore Alice", "@Alice /msg Bob again");
            assertTrue(has(out, "[Bob] [ForgeAdmin] You have nobody to reply to."));
            assertTrue(has(out, "[Alice] [Bob -> me] hello") && has(out, "[Bob] [Alice -> me] bye"));
            assertTrue(has(out, "[Bob] [ForgeAdmin] You now ignore Alice.") && has(out, "[Alice] [ForgeAdmin] That player is ignoring you."));
            assertFalse(has(out, "again"));
        }
    }

    /** J40: /tp to a player, /tphere and /tpall bring the right player to the right place, each told. */
    @Test
    void tpAndTphere(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "!move Bob 10 65 10", "@Alice /tp Bob",
                    "!move Alice 20 65 20", "@Alice /tphere Bob");
            // /tp moves Alice to Bob's spot, then /tphere moves Bob to Alice's new spot, and both
            // players are told.
            assertTrue(has(out, "[Alice teleported] world 10.0 65.0 10.0") && has(out, "[Alice] [ForgeAdmin] Teleported to Bob."));
            assertTrue(has(out, "[Bob teleported] world 20.0 65.0 20.0") && has(out, "[Bob] [ForgeAdmin] Teleported to Alice."));
            assertTrue(has(out, "[Alice] [ForgeAdmin] Teleported Bob."));
            out = s.run("!move Alice 30 65 30", "@Alice /tpall");
            // Only Bob is moved, and the count of 1 leaves out Alice, who asked.
            assertTrue(has(out, "[Bob teleported] world 30.0 65.0 30.0") && has(out, "[Alice] [ForgeAdmin] Teleported 1 player(s) to you."));
        }
    }

    /** J41: /tpa + /tpaccept, /tpahere + /tpdeny, a newer request replacing an older, /tptoggle and the timeout. */
    @Test
    void requests(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Carl's request to Bob comes after Alice's, so /tpaccept serves Carl and Alice is
            // never moved.
            List<String> out = s.run("!join Alice", "!join Bob", "!join Carl", "!move Bob 10 65 10", "@Alice /tpa Bob",
                    "@Carl /tpa Bob", "@Bob /tpaccept");
            assertTrue(has(out, "[Bob] [ForgeAdmin] Alice wants to teleport to you. [Accept -> /tpaccept] [Deny -> /tpdeny]"));
            assertTrue(has(out, "[Carl teleported] world 10.0 65.0 10.0") && has(out, "[Carl] [ForgeAdmin] Bob accepted your request."));
            assertFalse(has(out, "[Alice teleported]"));
            // Deny clears the request, so the next /tpaccept finds nothing and no one is
            // teleported in this run.
            out = s.run("@Bob /tpahere Alice", "@Alice /tpdeny", "@Alice /tpaccept");
            assertTrue(has(out, "[Alice] [ForgeAdmin] Bob wants you to teleport to them."));
            assertTrue(has(out, "[Bob] [ForgeAdmin] Alice denied your request.")
                    && has(out, "[Alice] [ForgeAdmin] You have no pending teleport request."));
            assertFalse(has(out, "teleported]"));
            // Bob's toggle refuses Alice's first request. After she is made op, the same request
            // goes through, so ops pass the toggle.
            out = s.run("@Bob /tptoggle", "@Alice /tpa Bob", "!op Alice", "@Alice /tpa Bob");
            assertTrue(has(out, "[Alice] [ForgeAdmin] Bob does not accept teleport requests.")
                    && has(out, "[Alice] [ForgeAdmin] Request sent to Bob."));
            // With a timeout of one second, the request has expired by the time Alice accepts
            // after !wait 2.
            s.plugin().getConfig().set("teleport.request-timeout-seconds", 1);
            out = s.run("@Carl /tpa Alice", "!wait 2", "@Alice /tpaccept");
            assertTrue(has(out, "[Alice] [ForgeAdmin] You have no pending teleport request."));
        }
    }

    /** J42: /back returns to where a teleport or a death took the player from; back-on-death off keeps none. */
    @Test
    void back(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "@Alice /tppos 10 65 10", "@Alice /back",
                    "@Alice /tppos 7 65 7", "!die Alice", "@Alice /back");
            // The first /back returns Alice to 0.5 65.0 0.5, where she stood before /tppos.
            assertTrue(has(out, "[Alice teleported] world 0.5 65.0 0.5") && has(out, "[Alice] [ForgeAdmin] Teleported back."));
            // The death at 7 65 7 comes after the /tppos, so the last two lines must be the return
            // to the death spot and then its message, in that order.
            assertTrue(out.get(out.size() - 1).contains("Teleported back.")
                    && out.get(out.size() - 2).contains("[Alice teleported] world 7.0 65.0 7.0"), String.join("\n", out));
            // Bob has never teleported, so with back-on-death off his death leaves him no location
            // at all.
            s.plugin().getConfig().set("teleport.back-on-death", false);
            out = s.run("!join Bob", "!die Bob", "@Bob /back");
            assertTrue(has(out, "[Bob] [ForgeAdmin] You have no previous location."));
        }
    }

    /** J43: /spawn goes to the spot /setspawn saved. */
    @Test
    void spawnAfterSetspawn(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!move Alice 30 65 30", "@Alice /setspawn", "!join Bob",
                    "@Bob /spawn");
            assertTrue(has(out, "[Alice] [ForgeAdmin] Spawn set."));
            // Bob joined after /setspawn and is sent to the spot Alice saved.
            assertTrue(has(out, "[Bob teleported] world 30.0 65.0 30.0") && has(out, "[Bob] [ForgeAdmin] Teleported to spawn."));
        }
    }

    /** J47: moving cancels the warm-up, which staff skip; unsafe destinations are refused unless safe-teleports is off. */
    @Test
    void warmupAndSafety(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            s.plugin().getConfig().set("teleport.warmup-seconds", 1);
            // Bob is not op, so the one-second warm-up applies, and his move from 3 65 3 to 4 65 4
            // cancels it.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "!move Bob 3 65 3", "@Bob /spawn",
                    "!move Bob 4 65 4", "!wait 2");
            assertTrue(has(out, "[Bob] [ForgeAdmin] Teleporting in 1s; do not move.")
                    && has(out, "[Bob] [ForgeAdmin] Teleport cancelled: you moved."));
            assertFalse(has(out, "[Bob teleported]"));
            // Standing still through the wait, Bob reaches the default spawn at 0.5 65.0 0.5.
            // Alice, an op, goes at once with no warm-up message.
            out = s.run("@Bob /spawn", "!wait 2", "@Alice /spawn");
            assertTrue(has(out, "[Bob teleported] world 0.5 65.0 0.5") && has(out, "[Alice teleported]"));
            assertFalse(has(out, "[Alice] [ForgeAdmin] Teleporting in"));
            out = s.run("@Alice /tppos 0 64 0", "@Alice /tppos 0 31 0 world_nether");
            assertFalse(has(out, "[Alice teleported]"));
            // Both destinations are refused, so the message appears exactly twice, once per
            // /tppos.
            assertTrue(out.stream().filter(l -> l.equals("[Alice] [ForgeAdmin] That destination is not safe.")).count() == 2);
            s.plugin().getConfig().set("teleport.safe-teleports", false);
            // The same spot is accepted once safe-teleports is off, with its coordinates kept as
            // given.
            assertTrue(has(s.run("@Alice /tppos 0 64 0"), "[Alice teleported] world 0.0 64.0 0.0"));
        }
    }
}
