/*
 * Runs the punishment commands through scripted StandIn sessions: bans, IP bans, mutes, kicks,
 * warnings with escalation, lifts, history, alts, vanilla ban mirroring and notes. Checks use the
 * output lines and the files written under plugins/ForgeAdmin. The dir field is the JUnit
 * temporary directory for the test, so a second session started on it sees what the first one
 * saved; that is how persistence across restarts is checked. The has and not helpers assert every
 * fragment present or absent and print the whole output on failure.
 */
package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunishTest {
    /**
     * One fresh directory per test method, shared by every session started in that test.
     */
    @TempDir Path dir;

    static void has(List<String> out, String... texts) {
        // Matching is by StandIn.has for each fragment in turn, so the first missing one fails the
        // test.
        for (String t : texts) assertTrue(StandIn.has(out, t), t + " missing from:\n" + String.join("\n", out));
    }

    static void not(List<String> out, String... texts) {
        for (String t : texts) assertFalse(StandIn.has(out, t), t + " found in:\n" + String.join("\n", out));
    }

    static long count(List<String> out, String text) {
        // Counts lines that contain the text anywhere, so a fragment shared by several messages
        // counts each of them.
        return out.stream().filter(l -> l.contains(text)).count();
    }

    String file(String name) throws Exception {
        // Reads a plugin data file as UTF-8 text so tests can check stored YAML without parsing
        // it.
        return new String(Files.readAllBytes(dir.resolve("plugins/ForgeAdmin/" + name)), "UTF-8");
    }

    /** J4: a silent tempban kicks with the ban screen, only staff see it, the next join is refused, also after a restart. */
    @Test
    void tempbanKicksRefusesAndPersists() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // The -s flag makes the tempban silent; Bob is kicked at once and refused on the
            // rejoin, so the ban screen appears twice.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "!join Carol", "@Alice /tempban Bob 1h -s griefing", "!join Bob");
            has(out, "[Bob kicked] You are banned from this server.", "[Bob kicked] Reason: griefing", "[Bob kicked] By: Alice",
                    "[Bob kicked] Expires: 1h (", "[Alice] [Silent] [ForgeAdmin] Bob was banned for 1h by Alice: griefing",
                    "[console] [Silent] [ForgeAdmin] Bob was banned");
            // Carol has no staff rights, so she gets neither the silent nor the plain notice, and
            // nothing reaches the server's own ban list here.
            not(out, "[Carol] [Silent]", "[Carol] [ForgeAdmin]", "[server] Banned");
            assertEquals(2, count(out, "[Bob kicked] Reason: griefing"));
        }
        // Read after the session closes, the stored entry keeps its type.
        assertTrue(file("punishments.yml").contains("type: TEMPBAN"));
        try (StandIn s = StandIn.start(dir)) {
            // A new session on the same directory still refuses Bob, and the time left has already
            // dropped below the full hour to 59m.
            has(s.run("!join Bob"), "[Bob kicked] Expires: 59m");
        }
    }

    /** J4: default reason, already banned, unknown player, missing permission, -s without the silent permission, the cap and its override. */
    @Test
    void banRules() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Caps tempban length at one day for those without the override.
            s.plugin().getConfig().set("punishments.max-tempban", "1d");
            // Bob's console ban takes the default reason and is permanent. Both the repeat ban and
            // the tempban then meet the existing ban #1 (hence the count of 2), and Nobody has no
            // record. Mod's 2d exceeds the cap and is refused, while 1d passes but without
            // [Silent], since Mod lacks the silent permission. The console's 30d goes past the cap
            // silently.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Mod", "!perm Mod forgeadmin.punish.tempban",
                    "!join Bob", "!join Carol", "!join Dave", "ban Bob", "ban Bob", "tempban Bob 1h", "ban Nobody", "@Carol /ban Dave",
                    "@Mod /tempban Carol 2d", "@Mod /tempban Carol 1d -s hacks", "tempban Dave 30d -s x");
            has(out, "[Alice] [ForgeAdmin] Bob was banned by Console: Breaking the rules", "[Bob kicked] Expires: permanent",
                    "[console] [ForgeAdmin] Bob is already banned (#1).", "[console] [ForgeAdmin] Nobody has never joined this server.",
                    "[Carol] [ForgeAdmin] You need the permission forgeadmin.punish.ban.",
                    "[Mod] [ForgeAdmin] The longest you may give is 1d.", "[Alice] [ForgeAdmin] Carol was banned for 1d by Mod: hacks",
                    "[Alice] [Silent] [ForgeAdmin] Dave was banned for 30d by Console: x");
            assertEquals(2, count(out, "is already banned (#1)"));
            // Carol is kicked once, by Mod's 1d ban; the refused 2d attempt kicks no one.
            assertEquals(1, count(out, "[Carol kicked] You are banned"));
        }
    }

    /** J4: durations are read and shown (2h30m, 0 = permanent), bad ones refused, and a ban ends when it expires. */
    @Test
    void durationsAndExpiry() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // 2h30m is shown as "2h 30m" and 0 gives a permanent ban. "1x" is rejected and a
            // missing duration prints the usage. Dave's 1s ban kicks him, the rejoin is refused,
            // and after 1.5s he gets in.
            List<String> out = s.run("!join Bob", "!join Carol", "!join Dave", "tempban Bob 2h30m", "tempban Carol 0 cheats",
                    "tempban Dave 1x", "tempban Dave", "tempban Dave 1s", "!join Dave", "!wait 1.5", "!join Dave");
            has(out, "[console] [ForgeAdmin] Bob was banned for 2h 30m by Console", "[console] [ForgeAdmin] Carol was banned by Console: cheats",
                    "[Carol kicked] Expires: permanent", "[console] [ForgeAdmin] 1x is not a duration",
                    "[console] [ForgeAdmin] Usage: /tempban <player> <duration> [-s] [reason]", "[console] [ForgeAdmin] Dave was banned for 1s");
            // Two kicks for Dave: one when banned while online and one on the refused rejoin.
            assertEquals(2, count(out, "[Dave kicked] You are banned"));
            assertNotNull(s.server().getPlayerExact("Dave"));
        }
        // Carol's 0-duration ban is stored as a plain BAN, not a TEMPBAN.
        assertTrue(file("punishments.yml").contains("type: BAN"));
    }

    /** J5: an IP ban by name or address kicks everyone on the address and refuses logins from it, also after a restart. */
    @Test
    void ipBans() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob 10.0.0.5", "!join Dave 10.0.0.5", "!join Carol 10.0.0.6",
                    "ipban Bob -s alts", "!join Eve 10.0.0.5", "tempipban 10.0.0.6 1h", "!join Fay 10.0.0.6", "ipban 10.0.0.5", "ipban Nobody");
            has(out, "[Bob kicked] Your address is banned", "[Dave kicked] Reason: alts", "[Eve kicked] Your address is banned",
                    "[Alice] [Silent] [ForgeAdmin] Bob was IP-banned by Console: alts", "[Carol kicked] Duration: 1h",
                    "[Fay kicked] Duration: 59m", "[Alice] [ForgeAdmin] 10.0.0.6 was IP-banned for 1h by Console",
                    "[console] [ForgeAdmin] 10.0.0.5 is already banned (#1).", "Nobody has never joined");
            // Alice joined on the default address, so neither IP ban touches her.
            assertNotNull(s.server().getPlayerExact("Alice"));
        }
        // A fresh session on the same directory still refuses a new account from the banned
        // address.
        try (StandIn s = StandIn.start(dir)) {
            has(s.run("!join Gus 10.0.0.5"), "[Gus kicked] Your address is banned");
        }
    }

    /** J6: a muted player's chat is refused with the reminder, as are /msg and the listed commands; a tempmute ends. */
    @Test
    void mutes() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Bob's chat, /msg and the namespaced /minecraft:me are all refused while muted, and
            // the tempmute hits his existing mute #1. Carol's silent 1s tempmute takes the default
            // reason, blocks "first", and has ended by the time "second" is sent 1.2s later.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "!join Carol", "mute Bob spam", "@Bob hello",
                    "@Bob /msg Alice hi", "@Bob /minecraft:me waves", "tempmute Bob 1h", "tempmute Carol 1s -s", "@Carol first", "!wait 1.2", "@Carol second");
            has(out, "[Alice] [ForgeAdmin] Bob was muted by Console: spam", "[Bob] [ForgeAdmin] You are muted: spam (expires: permanent)",
                    "[Bob] [ForgeAdmin] You cannot use that while muted.", "[console] [ForgeAdmin] Bob is already muted (#1).",
                    "[Carol] [ForgeAdmin] You are muted: Breaking the rules (expires: 1s", "[Alice] [Silent] [ForgeAdmin] Carol was muted for 1s",
                    "[Alice] <Carol> second");
            // A single space before "hi" keeps the check from matching words that merely contain
            // the letters.
            not(out, "hello", " hi", "waves", "first");
            assertEquals(2, count(out, "[Bob] [ForgeAdmin] You are muted: spam"));
            // Both /msg and /minecraft:me give the same refusal, so the namespaced form is blocked
            // as well.
            assertEquals(2, count(out, "[Bob] [ForgeAdmin] You cannot use that"));
        }
    }

    /** J7: /kick (online only, exempt players protected unless overridden), /kickall leaves staff. */
    @Test
    void kicks() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Mod may kick, but Carol (exempt) and Alice (op) cannot be targeted, and Carol lacks
            // the kick permission. By the time of kickall, Bob has been kicked and Dave has quit,
            // so it removes only Carol and leaves the staff members Alice and Mod online.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Mod", "!perm Mod forgeadmin.punish.kick", "!perm Mod forgeadmin.staff",
                    "!join Bob", "!join Carol", "!perm Carol forgeadmin.exempt", "!join Dave", "!quit Dave", "kick Bob -s afk", "kick Dave",
                    "@Mod /kick Carol", "@Mod /kick Alice", "@Carol /kick Mod", "kickall Restarting");
            has(out, "[Bob kicked] You were kicked.", "[Bob kicked] Reason: afk", "[Bob kicked] By: Console",
                    "[Mod] [Silent] [ForgeAdmin] Bob was kicked by Console: afk", "[console] [ForgeAdmin] No online player is called Dave.",
                    "[Mod] [ForgeAdmin] Carol cannot be targeted.", "[Mod] [ForgeAdmin] Alice cannot be targeted.",
                    "[Carol] [ForgeAdmin] You need the permission forgeadmin.punish.kick.", "[Carol kicked] Restarting",
                    "[console] [ForgeAdmin] Kicked 1 player(s).");
            assertNotNull(s.server().getPlayerExact("Mod"));
            assertNotNull(s.server().getPlayerExact("Alice"));
        }
        assertTrue(file("punishments.yml").contains("type: KICK"));
    }

    /** J8: a warning shows the warned title; the third one escalates to the ladder's tempban. */
    @Test
    void warnEscalates() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Escalation is switched on; the ladder itself comes from the plugin's configured
            // steps.
            s.plugin().getConfig().set("punishments.escalation.enabled", true);
            // The first two warnings only notify; the third, silent via -s, reaches the ladder's
            // step, which tempbans Bob for 1d with a generated reason.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "warn Bob spam", "warn Bob caps", "warn Bob -s ads");
            has(out, "[Bob title] Warning | spam", "[Alice] [ForgeAdmin] Bob was warned by Console (warning 1): spam",
                    "(warning 2): caps", "[Alice] [Silent] [ForgeAdmin] Bob was warned by Console (warning 3): ads",
                    "[Bob kicked] Reason: Reached 3 warnings", "[Bob kicked] Expires: 1d (", "[Alice] [Silent] [ForgeAdmin] Bob reached 3 warnings: tempban.");
        }
    }

    /** J8: warnings older than warning-expiry do not count; a step matches its exact count; the 5-warning step bans for good. */
    @Test
    void escalationSteps() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            s.plugin().getConfig().set("punishments.escalation.enabled", true);
            // With a 1s expiry, the two earlier warnings have lapsed after the 1.5s wait. The
            // third is still numbered 3 but reaches no step, so there is no kick.
            s.plugin().getConfig().set("punishments.warning-expiry", "1s");
            List<String> out = s.run("!join Bob", "warn Bob", "warn Bob", "!wait 1.5", "warn Bob");
            has(out, "(warning 3)");
            not(out, "reached", "[Bob kicked]");
            // With expiry set to 0, the lapsed warnings count again, so the fifth hits the
            // 5-warning step and bans permanently.
            s.plugin().getConfig().set("punishments.warning-expiry", "0");
            out = s.run("warn Bob", "warn Bob");
            has(out, "(warning 5)", "[Bob kicked] Reason: Reached 5 warnings", "[Bob kicked] Expires: permanent", "Bob reached 5 warnings: ban.");
        }
    }

    /** J9: unban, unbanip, unmute, unwarn, unwarn all and /clearwarns lift what is in force, and refuse when nothing is. */
    @Test
    void lifts() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Steps in order: unban with a reason, after which Bob rejoins; mute and unmute, so
            // his chat goes through; silent IP ban then unbanip. Then four warnings, unwarn (1
            // removed), unwarn all (3 removed), one more warning cleared by clearwarns (1
            // removed), and finally lifts with nothing in force plus a bare unban that prints
            // usage.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob 10.0.0.7", "ban Bob", "unban Bob sorry", "!join Bob 10.0.0.7",
                    "mute Bob", "unmute Bob", "@Bob free", "ipban Bob -s", "unbanip 10.0.0.7", "!join Bob 10.0.0.7",
                    "warn Bob", "warn Bob", "warn Bob", "warn Bob", "unwarn Bob", "unwarn Bob all", "warn Bob", "clearwarns Bob",
                    "unwarn Bob", "unban Bob", "unmute Bob", "unbanip 10.0.0.9", "unban");
            has(out, "[Alice] [ForgeAdmin] Bob was unbanned by Console.", "[Alice] [ForgeAdmin] Bob was unmuted by Console.", "[Alice] <Bob> free",
                    "[Alice] [Silent] [ForgeAdmin] 10.0.0.7 was unbanned by Console.", "[Alice] [Silent] [ForgeAdmin] Console removed 1 warning(s) from Bob.",
                    "Console removed 3 warning(s) from Bob.", "[console] [ForgeAdmin] Bob has no warnings.", "[console] [ForgeAdmin] Bob is not banned.",
                    "[console] [ForgeAdmin] Bob is not muted.", "[console] [ForgeAdmin] 10.0.0.9 is not banned.", "Usage: /unban <player> [reason]");
            // Both single-warning removals appear at the console as silent, once from unwarn and
            // once from clearwarns.
            assertEquals(2, count(out, "[console] [Silent] [ForgeAdmin] Console removed 1 warning(s)"));
            // Bob ends online, since every ban on him was lifted before his last join.
            assertNotNull(s.server().getPlayerExact("Bob"));
        }
        // The reason given to unban is stored on the lifted entry.
        assertTrue(file("punishments.yml").contains("removed-reason: sorry"));
    }

    /** J10: /history as text with pages at the console, a menu for a player; /bans likewise. */
    @Test
    void historyAndBans() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Entries are numbered 1 to 4 in the order given and listed newest first. The mute is
            // lifted, so the tempban is the only active ban. The page-2 request still shows page
            // 1/1, and "x" is rejected as a page number.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "warn Bob a", "mute Bob b", "unmute Bob", "kick Bob c",
                    "tempban Bob 1h d", "history Bob", "history Bob 2", "history Bob x", "history Alice", "bans", "@Alice /history Bob",
                    "!inv Alice", "@Alice /bans", "!inv Alice");
            has(out, "[console] [ForgeAdmin] History of Bob (page 1/1, 4 in all):", "#4 TEMPBAN", "by Console: d | until ",
                    "(active)", "#2 MUTE", "b | permanent (lifted by Console)", "#3 KICK", "#1 WARN", "x is not a number.", "Alice has no punishments.",
                    "[console] [ForgeAdmin] Active bans: 1", "TEMPBAN Bob | by Console: d | ", "[Alice opens] History: Bob", "[Alice inv] 0: TEMPBAN #4",
                    "[Alice opens] Active bans (1)", "[Alice inv] 0: Bob #4");
            // Two headers for page 1/1: one for the plain request and one for the out-of-range
            // page 2.
            assertEquals(2, count(out, "History of Bob (page 1/1"));
        }
    }

    /** J11: /alts lists the accounts that shared an address, with their status; a player gets the menu. */
    @Test
    void alts() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob 10.0.0.8", "!join Carl 10.0.0.8", "!join Dan 10.0.0.8",
                    "!join Eve 10.0.0.8", "!quit Carl", "!quit Eve", "!join Eve 10.0.0.9", "ban Dan", "mute Eve", "!wait 2.5",
                    "alts Bob", "alts Alice", "@Alice /alts Bob", "!inv Alice");
            has(out, "[console] [ForgeAdmin] Accounts that shared an address with Bob:", "- Carl (clean) last seen", "- Dan (banned)",
                    "- Eve (muted)", "Alice shares no address with another account.", "[Alice opens] Alts: Bob", "Dan | Banned #1");
        }
    }

    /** J12: with punishments.mirror-vanilla-bans, bans and unbans reach the server's own ban list. */
    @Test
    void mirrorVanillaBans() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Mirroring makes each ban and unban also show up as a "[server]" line from the
            // vanilla ban list.
            s.plugin().getConfig().set("punishments.mirror-vanilla-bans", true);
            // The tempban mirrors with its reason and an end time, the permanent ban with the
            // default reason, and each unban removes the mirrored entry again.
            List<String> out = s.run("!join Bob", "tempban Bob 1h griefing", "unban Bob", "ban Bob", "unban Bob");
            has(out, "[server] Banned Bob: griefing until", "[server] Banned Bob: Breaking the rules");
            assertEquals(2, count(out, "[server] Unbanned Bob"));
        }
    }

    /** J13: /notes add, list and clear as text, and the notes menu for a player. */
    @Test
    void notes() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // "Bob has no notes" appears twice, before the add and after the clear; Nobody is
            // refused because he never joined.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "notes Bob", "notes Bob add Seen near the vault",
                    "@Alice /notes Bob", "!inv Alice", "notes Bob", "notes Bob clear", "notes Bob", "notes Nobody");
            has(out, "[console] [ForgeAdmin] Note added.", "[Alice opens] Notes: Bob", "Seen near the vault", "[console] [ForgeAdmin] Notes on Bob:",
                    "Console: Seen near the vault", "[console] [ForgeAdmin] Notes cleared.", "Nobody has never joined");
            assertEquals(2, count(out, "[console] [ForgeAdmin] Bob has no notes."));
        }
    }
}
