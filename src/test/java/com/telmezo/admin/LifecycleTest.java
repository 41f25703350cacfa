/*
 * Starts the plugin on a StandIn server and checks enable and shutdown. It compares the logged
 * command count with plugin.yml, checks that the default files are written, and confirms that
 * stopping disables the plugin and writes warps set during the session to locations.yml.
 */
package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {

    /** J1: files written, every plugin.yml command bound, the server named; stop disables and flushes. */
    @Test
    void enableBindsEveryCommandAndStopFlushes(@TempDir Path dir) throws Exception {
        Path data = dir.resolve("plugins/ForgeAdmin");
        try (StandIn s = StandIn.start(dir)) {
            // The expected count comes from the plugin's own description, not a fixed number.
            int commands = s.plugin().getDescription().getCommands().size();
            List<String> out = s.run("!join Alice", "!op Alice", "@Alice /setwarp hub", "@Alice /setwarp arena");
            assertTrue(StandIn.has(out, "[ForgeAdmin] Registered " + commands + " commands."), String.join("\n", out));
            assertTrue(StandIn.has(out, "enabled on StandIn 1.20.4"));
            assertFalse(StandIn.has(out, "missing from plugin.yml") || StandIn.has(out, "Unknown command"));
            assertTrue(Files.exists(data.resolve("config.yml")) && Files.exists(data.resolve("messages.yml")));
            // While the server runs, the warp arena is not yet in locations.yml.
            assertFalse(new String(Files.readAllBytes(data.resolve("locations.yml")), "UTF-8").contains("arena"));
            out = s.run("stop");
            assertTrue(StandIn.has(out, "[ForgeAdmin] Disabling ForgeAdmin") && StandIn.has(out, "[server] Stopping the server"));
            assertFalse(s.plugin().isEnabled());
        }
        // Once the server is closed, arena must be in the file, so the save happens on shutdown.
        assertTrue(new String(Files.readAllBytes(data.resolve("locations.yml")), "UTF-8").contains("arena"));
    }
}
