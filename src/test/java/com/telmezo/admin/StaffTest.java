/*
 * Runs the plug-in on a server in a temporary folder, drives it with join, op and chat lines, and
 * checks the captured output for staff chat routing, spy flags and the command log. The second
 * test restarts the server in the same folder to see what persists.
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

class StaffTest {

    /** J19: /staffchat, the # prefix and the toggle reach staff and the console only; toggled off, chat is public again. */
    @Test
    void staffChat(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "@Alice /staffchat hi team",
                    "@Alice #quick word", "@Alice /staffchat", "@Alice toggled line", "@Bob #not staff");
            for (String line : new String[] {"hi team", "quick word", "toggled line"}) {
                // All three routes must reach both Alice and the console: the command with text,
                // the # prefix and the toggled plain line.
                assertTrue(has(out, "[Alice] [Staff] Alice: " + line) && has(out, "[console] [Staff] Alice: " + line), line);
            }
            assertTrue(has(out, "[Alice] [ForgeAdmin] Your chat now goes to staff chat."));
            assertTrue(has(out, "[Alice] <Bob> #not staff"));
            // No <Alice> line anywhere proves the toggled line was not also sent as public chat.
            assertFalse(has(out, "[Bob] [Staff]") || has(out, "<Alice>"));
            out = s.run("@Alice /staffchat", "@Alice public again");
            assertTrue(has(out, "[Bob] <Alice> public again"));
        }
    }

    /** J20: spies see others' commands and private messages; ignored commands are neither shown nor logged; the flags last. */
    @Test
    void spiesAndCommandLog(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Only Carl turns the spies on, so a spy line shown to Alice or Bob would be wrong.
            List<String> out = s.run("!join Alice", "!join Bob", "!join Carl", "!op Carl", "@Carl /commandspy",
                    "@Carl /socialspy", "@Bob /msg Alice psst", "@Bob /login secret", "@Carl /ping");
            assertTrue(has(out, "[Carl] [Spy] Bob: /msg Alice psst") && has(out, "[Carl] [Spy] Bob -> Alice: psst"));
            assertFalse(has(out, "[Spy] Bob: /login") || has(out, "[Spy] Carl") || has(out, "[Alice] [Spy]") || has(out, "[Bob] [Spy]"));
        }
        // The log is read after the try block has closed the server and flushed the file; [0]
        // expects at least one commands- file.
        File log = dir.resolve("plugins/ForgeAdmin/logs").toFile().listFiles((d, n) -> n.startsWith("commands-"))[0];
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("Bob: /msg Alice psst") && text.contains("Carl: /commandspy"));
        assertFalse(text.contains("secret"));
        // Carl sees Bob's message before his own /commandspy, so the flag survived the restart.
        // That /commandspy then toggles it off, so /ping is not shown.
        try (StandIn s = StandIn.start(dir)) {
            s.plugin().getConfig().set("general.command-log", false);
            List<String> out = s.run("!join Bob", "!join Carl", "!op Carl", "@Bob /msg Carl again", "@Carl /commandspy", "@Bob /ping");
            assertTrue(has(out, "[Carl] [Spy] Bob: /msg Carl again") && !has(out, "[Spy] Bob: /ping"));
        }
        // The same file read earlier holds nothing from the second run.
        assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("again"));
    }
}
