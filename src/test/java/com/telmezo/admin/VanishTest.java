/*
 * Checks vanish on a fresh server per test. The hidden helper reads the names each player's !state
 * line reports as hidden from them. The tests compare that list, staff notices and join or quit
 * messages before and after toggles and rejoins, with vanish settings changed in memory.
 */
package com.telmezo.admin;

import static com.telmezo.admin.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VanishTest {

    /** Who the player's !state line says is hidden from them. */
    static String hidden(List<String> out, String name) {
        // Takes the text after "| hidden ", which is nine characters long, so an empty result
        // means nobody is hidden. Null comes back when the player has no state line in this
        // output.
        for (String line : out) if (line.startsWith("[" + name + " state]")) return line.substring(line.indexOf("| hidden ") + 9);
        return null;
    }

    /** J17: hidden from non-staff (later joiners too), not from staff; still vanished after a silent rejoin; /vanish shows again. */
    @Test
    void vanish(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "!join Carol", "!op Carol",
                    "@Alice /vanish", "!join Dave", "!state Bob", "!state Carol", "!state Dave");
            assertTrue(has(out, "[Alice] [ForgeAdmin] You are now vanished."));
            assertEquals("Alice", hidden(out, "Bob"));
            assertEquals("Alice", hidden(out, "Dave"));
            assertEquals("", hidden(out, "Carol"));
            out = s.run("!quit Alice", "!join Alice", "!state Bob");
            assertTrue(has(out, "[Carol] [ForgeAdmin] Alice left silently (vanished).")
                    && has(out, "[Carol] [ForgeAdmin] Alice joined silently (vanished)."), String.join("\n", out));
            // Bob gets no notice and no line containing "the game", the wording of the normal quit
            // message seen later.
            assertFalse(has(out, "[Bob] [ForgeAdmin]") || has(out, "the game"));
            assertEquals("Alice", hidden(out, "Bob"));
            out = s.run("@Alice /vanish", "!state Bob");
            assertTrue(has(out, "[Alice] [ForgeAdmin] You are visible again."));
            assertEquals("", hidden(out, "Bob"));
        }
    }

    /** vanish.* settings: no pickup, no mob target, action bar; turned off, plus fake messages on toggle, no persist, no silence. */
    @Test
    void settings(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "@Alice /vanish", "!pickup Alice STONE",
                    "!target Alice", "!wait 2");
            assertFalse(has(out, "[Alice picks up]"));
            assertTrue(has(out, "ZOMBIE does not target Alice") && has(out, "[Alice actionbar] You are vanished"));
            FileConfiguration c = s.plugin().getConfig();
            for (String k : new String[] {"no-pickup", "no-mob-target", "persist", "silent-join-quit"}) c.set("vanish." + k, false);
            c.set("vanish.fake-join-quit-messages", true);
            c.set("join-quit.join-message", "&a+ {player}");
            // Alice is still vanished while the settings change, so pickup and targeting work at
            // once. Toggling off then sends Bob a fake join built from the custom join message.
            out = s.run("!pickup Alice STONE", "!target Alice", "@Alice /vanish");
            assertTrue(has(out, "[Alice picks up] STONE") && has(out, "ZOMBIE targets Alice") && has(out, "[Bob] + Alice"));
            out = s.run("@Alice /vanish");
            // Vanishing again sends Bob a fake quit message.
            assertTrue(has(out, "[Bob] Alice left the game"));
            out = s.run("!quit Alice", "!join Alice", "!state Bob");
            // With persist and silence off, the rejoin shows real quit and join messages, and
            // Alice comes back visible.
            assertTrue(has(out, "[Bob] Alice left the game") && has(out, "[Bob] + Alice"));
            assertEquals("", hidden(out, "Bob"));
        }
    }
}
