package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A stand-in server with Alice (operator) and Bob (player) online, for the tests of the server, player and menu jobs. */
abstract class Session {
    /**
     * JUnit gives each test a fresh folder, so no plug-in files carry over from one test to the
     * next.
     */
    @TempDir Path dir;
    StandIn s;

    @BeforeEach void start() throws Exception {
        s = StandIn.start(dir);
        // Only Alice is an operator; tests rely on Bob lacking permissions.
        s.run("!join Alice", "!op Alice", "!join Bob");
    }

    @AfterEach void stop() { s.close(); }

    /** Each line in a run of its own, so that a click's action (a tick later) is done before the next line. */
    List<String> play(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(s.run(line));
        return out;
    }

    /** Checks that every text is in some line of the output, and returns the output. */
    List<String> ok(List<String> out, String... texts) {
        // Matching is by substring, so a text may be just the start of a longer message.
        for (String t : texts) assertTrue(StandIn.has(out, t), t + " missing in:\n" + String.join("\n", out));
        return out;
    }

    void no(List<String> out, String... texts) {
        for (String t : texts) assertFalse(StandIn.has(out, t), t + " found in:\n" + String.join("\n", out));
    }

    static long count(List<String> out, String start) {
        return out.stream().filter(l -> l.startsWith(start)).count();
    }

    String file(String path) throws Exception {
        return new String(Files.readAllBytes(dir.resolve("plugins/ForgeAdmin/" + path)), StandardCharsets.UTF_8);
    }

    /**
     * Tests change this config in memory, and the plug-in reads the new values without a reload.
     */
    FileConfiguration config() { return s.plugin().getConfig(); }

    static Player p(String name) { return Bukkit.getPlayerExact(name); }
}
