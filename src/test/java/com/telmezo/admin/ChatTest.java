/*
 * Exercises ChatService and the staff-chat relay by running scripted lines through StandIn: lock,
 * clear and the staff log; each filter rule with input that triggers it; the format, mentions and
 * the 60-line recent list; and the prefix, suffix and placeholder hooks.
 */
package com.telmezo.admin;

import static com.telmezo.admin.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatTest {

    /** J21: /chat lock and unlock, /clearchat for those without the bypass, announced and in the staff log; the recent-chat menu. */
    @Test
    void chatControls(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "@Bob first", "@Alice /chat lock",
                    "@Bob refused", "@Alice /chat unlock", "@Bob second", "@Alice #staff only", "@Alice /clearchat",
                    "@Alice /fa open recentchat", "!inv Alice");
            assertTrue(has(out, "[Bob] [ForgeAdmin] Chat was locked by Alice.") && has(out, "[Bob] [ForgeAdmin] Chat is locked right now."));
            assertTrue(has(out, "[console] [ForgeAdmin] Chat was unlocked by Alice.") && has(out, "[Alice] <Bob> second"));
            assertFalse(has(out, "<Bob> refused"));
            // Exactly 100 blank lines reach Bob; Alice, an operator, is expected to pass the
            // bypass check and gets none.
            assertEquals(100, Collections.frequency(out, "[Bob]  "));
            assertFalse(out.contains("[Alice]  "));
            assertTrue(has(out, "[Bob] [ForgeAdmin] Chat was cleared by Alice."));
            int second = out.indexOf("[Alice inv] Recent chat") + 1;
            // The menu lists newest first, so slot 0 holds "second" and slot 1 "first"; the
            // refused and staff-chat lines were never recorded.
            assertTrue(out.get(second).startsWith("[Alice inv] 0: Bob") && out.get(second).contains("| second |"));
            assertTrue(out.get(second + 1).startsWith("[Alice inv] 1: Bob") && out.get(second + 1).contains("| first |"));
            assertFalse(has(out, "| staff only") || has(out, "| refused"));
        }
        // The staff log is read only after the try block has closed the run.
        String log = new String(Files.readAllBytes(Files.list(dir.resolve("plugins/ForgeAdmin/logs")).filter(f -> f.getFileName().toString().startsWith("staff-")).findFirst().get()), "UTF-8");
        assertTrue(log.contains("Alice: chat lock") && log.contains("Alice: chat unlock") && log.contains("Alice: chat clear"));
    }

    /** J21 rules: lock and bypass, slow mode, BLOCK and CENSOR, advertising, caps, spam, the format and mentions, recent() keeps 60. */
    @Test
    void filtersAndFormat(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            FileConfiguration c = s.plugin().getConfig();
            // Alice holds the bypass, so her line passes the lock that stops Bob's.
            s.run("!join Alice", "!join Bob", "!perm Alice forgeadmin.bypass.chat", "chat lock");
            List<String> out = s.run("@Bob no", "@Alice yes", "chat unlock", "chat slow 1", "@Bob one", "@Bob two", "!wait 1", "@Bob three");
            assertTrue(has(out, "[Bob] [ForgeAdmin] Chat is locked right now.") && has(out, "<Alice> yes") && has(out, "<Bob> one") && has(out, "<Bob> three"));
            // With slow 1, "two" follows "one" at once and is told to wait 1s; after a one-second
            // wait "three" passes.
            assertTrue(has(out, "[Bob] [ForgeAdmin] Slow mode is on. Wait 1s.") && !has(out, "<Bob> two") && !has(out, "<Bob> no"));
            s.run("chat slow 0");

            c.set("chat.filter-enabled", true);
            c.set("chat.filter-words", Arrays.asList("darn"));
            out = s.run("@Bob oh DARN it", "@Alice darn");
            // Default BLOCK mode refuses Bob's message whatever its case, while Alice's bypass
            // lets hers through.
            assertTrue(has(out, "[Bob] [ForgeAdmin] Your message contains a blocked word.") && has(out, "<Alice> darn"));
            c.set("chat.filter-mode", "CENSOR");
            assertTrue(has(s.run("@Bob oh DARN it"), "<Bob> oh **** it"));

            c.set("chat.anti-advertising", true);
            c.set("chat.advertising-whitelist", Arrays.asList("ourserver.net"));
            out = s.run("@Bob join play.other.com", "@Bob join 10.0.0.1:25565", "@Bob see https://shop.ourserver.net/vip");
            // A bare host and an address with a port are both refused; a subdomain of the
            // whitelisted domain passes.
            assertTrue(has(out, "<Bob> see https://shop.ourserver.net/vip") && !has(out, "<Bob> join"));
            assertEquals(2, Collections.frequency(out, "[Bob] [ForgeAdmin] No advertising, please."));

            c.set("chat.anti-caps", true);
            out = s.run("@Bob STOP THAT Now", "@Bob HEY");
            // "STOP THAT Now" is long and capital-heavy enough to be lowered; "HEY" is under the
            // six-character minimum.
            assertTrue(has(out, "<Bob> stop that now") && has(out, "<Bob> HEY"));

            c.set("chat.anti-spam", true);
            c.set("chat.spam-interval-ms", 0);
            // An interval of 0 leaves only the repeat rule: three of the four "same" lines pass
            // whatever their case, and a different line passes.
            out = s.run("@Bob same", "@Bob same", "@Bob Same", "@Bob same", "@Bob other");
            assertEquals(3, Collections.frequency(out, "[Alice] <Bob> same") + Collections.frequency(out, "[Alice] <Bob> Same"));
            assertTrue(has(out, "[Bob] [ForgeAdmin] Please do not spam.") && has(out, "<Bob> other"));
            c.set("chat.spam-interval-ms", 5000);
            // With a 5000 ms interval, a line sent right after "other" counts as spam.
            assertTrue(has(s.run("@Bob fast"), "Please do not spam."));

            c.set("chat.format", "&7{player} 100% &f{message}");
            c.set("chat.mentions", true);
            out = s.run("@Alice hi bob");
            // The % in the format prints once, and "bob" pings Bob but not the sender.
            assertTrue(has(out, "[Bob] Alice 100% hi bob") && has(out, "[Bob sound]") && !has(out, "[Alice sound]"));

            String[] lines = new String[61];
            for (int i = 0; i < 61; i++) lines[i] = "@Alice line" + i;
            s.run(lines);
            out = s.run("!op Alice", "@Alice /fa open recentchat", "!click Alice 53", "!wait 0.1", "!inv Alice");
            // After 61 more lines only the newest 60 are kept, so line0 and the earlier "hi bob"
            // are gone.
            assertTrue(has(out, "| line1 |") && !has(out, "| line0 |") && !has(out, "| hi bob |"));
        }
    }

    /** J49: with the stand-in hooks, the enable line and /fa version name them; a chat line carries prefix, suffix and placeholder. */
    @Test
    void hooks(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir, "--hooks")) {
            s.plugin().getConfig().set("chat.format", "{prefix} {player}{suffix} in %player_world% %other%: {message}");
            List<String> out = s.run("!join Bob", "!prefix Bob &c[VIP]", "!suffix Bob &7*", "fa version", "@Bob hello", "!join Carl", "@Carl hi");
            assertTrue(has(out, "Vault chat hooked; PlaceholderAPI hooked; ForgeGuard detected."));
            assertTrue(has(out, "[console] Commands:") && has(out, "Hooks: Vault PlaceholderAPI ForgeGuard"));
            assertTrue(has(out, "[Bob] [VIP] Bob* in world %other%: hello"), String.join("\n", out));
            // The unknown %other% prints as typed, and Carl, with no prefix, leaves an empty slot
            // before the space.
            assertTrue(has(out, "[Bob]  Carl in world %other%: hi"), String.join("\n", out));
        }
    }
}
