/*
 * Drives the /fa command on a StandIn server. Each test starts one in a temporary folder, feeds it
 * scripted lines through run and checks the output lines it returns. Lines starting with ! steer
 * the harness, "@Name" lines are typed by that player and bare lines come from the console, as the
 * output prefixes show. The tests cover opening every menu page, the subcommands and their
 * permission refusals, the timed restart and cancel, and the disabled-commands setting.
 */
package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FaCommandTest {
    /**
     * JUnit gives each test its own fresh folder, so config, messages and log files written by one
     * test never reach the next.
     */
    @TempDir Path dir;

    /**
     * Stops at the first text StandIn.has does not find and prints the whole output, so a failing
     * run can be read in full.
     */
    static void has(List<String> out, String... texts) {
        for (String t : texts) assertTrue(StandIn.has(out, t), t + " missing from:\n" + String.join("\n", out));
    }

    /** J2: every page of /fa open's tab completion opens its menu. */
    @Test
    void openEveryPage() throws Exception {
        // Page names sit at even indices and the title each must open at the next odd index. For
        // example, "bans" opens "Active bans (0)" because nobody is banned yet.
        String[] pages = {"home", "ForgeAdmin", "players", "Players (1)", "player", "Bob", "punish", "Punish: Bob",
            "punishments", "Punishments", "bans", "Active bans (0)", "mutes", "Active mutes (0)", "history", "History: Bob",
            "notes", "Notes: Bob", "alts", "Alts: Bob", "reports", "Open reports (0)", "server", "Server",
            "world", "World: world", "maintenance", "Maintenance", "announcer", "Announcer", "logs", "Staff log (today)",
            "frozen", "Frozen players", "staff", "Online staff", "tools", "My staff tools", "chat", "Chat controls",
            "recentchat", "Recent chat", "requests", "Teleport requests", "warps", "Warps", "homes", "My homes",
            "settings", "Settings", "help", "Help: commands"};
        try (StandIn s = StandIn.start(dir)) {
            // Alice is made operator so she may open every page, and Bob is the target for the
            // pages that need a player.
            s.run("!join Alice", "!op Alice", "!join Bob");
            PluginCommand fa = s.plugin().getCommand("forgeadmin");
            // Asks the completer directly, as the console, for the argument after "open" with an
            // empty prefix, so every page name should be offered.
            List<String> listed = fa.getTabCompleter().onTabComplete(s.server().getConsoleSender(), fa, "fa", new String[] {"open", ""});
            List<String> names = new ArrayList<>(), titles = new ArrayList<>(), lines = new ArrayList<>();
            for (int i = 0; i < pages.length; i += 2) {
                names.add(pages[i]);
                titles.add("[Alice opens] " + pages[i + 1]);
                // Only the five player pages get Bob appended, giving titles such as "Punish:
                // Bob". String.matches must match the whole name, so "players" is not caught by
                // "player".
                lines.add("@Alice /fa open " + pages[i] + (pages[i].matches("player|punish|history|notes|alts") ? " Bob" : ""));
            }
            // The completer's list is compared to the sorted names, so it must come back in
            // natural order with no page missing or extra.
            names.sort(null);
            assertEquals(names, listed);
            List<String> opened = new ArrayList<>();
            // Only menu-open lines are kept, so the titles must appear in the same order the
            // commands were typed.
            for (String line : s.run(lines.toArray(new String[0]))) if (line.startsWith("[Alice opens]")) opened.add(line);
            assertEquals(titles, opened);
            // The world page takes an optional world name, and a bare /fa opens the home menu.
            has(s.run("@Alice /fa open world world_nether", "@Alice /fa"), "[Alice opens] World: world_nether", "[Alice opens] ForgeAdmin");
        }
    }

    /** J2: settings, help (menu, pages, text), version, reload, cancel; permissions and wrong numbers refused. */
    @Test
    void subcommands() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Bob is not an operator, so his /fa, open, reload and restart are expected to be
            // refused with the staff or admin permission message.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "@Alice /fa settings", "@Alice /fa help",
                    "@Alice /fa help 2", "@Alice /fa help text", "fa", "fa version", "@Bob /fa", "@Bob /fa open players",
                    "@Bob /fa reload", "@Bob /fa restart 5", "fa restart x", "@Alice /fa cancel", "fa cancel");
            has(out, "[Alice opens] Settings", "[Alice opens] Help: commands", "[Alice] Page 2/", "[Alice] Page 1/",
                    "[Alice] /ban <player> [-s] [reason]", "[console] /alert <message>", "[console] ForgeAdmin 1.0.0 on StandIn",
                    "[Bob] [ForgeAdmin] You need the permission forgeadmin.staff.",
                    "[Bob] [ForgeAdmin] You need the permission forgeadmin.admin.", "[console] [ForgeAdmin] x is not a number.",
                    "[Alice] [ForgeAdmin] Usage: /fa cancel", "[console] [ForgeAdmin] Usage: /fa cancel");
            // Refused commands must leave no trace: Bob opens nothing, and neither his restart nor
            // the console's non-numeric one starts a countdown.
            assertFalse(StandIn.has(out, "[Bob opens]") || StandIn.has(out, "restarts in"));
            Path messages = s.folder().resolve("plugins/ForgeAdmin/messages.yml");
            // Edits messages.yml on disk so that fa reload has to reread it. The console's reply
            // must then carry the edited text "Fresh in".
            Files.write(messages, new String(Files.readAllBytes(messages), "UTF-8").replace("Reloaded in", "Fresh in").getBytes("UTF-8"));
            // Slot 31 of the home menu asks for a player name in chat. /fa cancel drops that
            // question, so Alice's following "Bob" must not open Bob's page.
            out = s.run("fa reload", "@Alice /fa", "!click Alice 31", "!wait 0.1", "@Alice /fa cancel", "@Alice Bob");
            has(out, "[console] [ForgeAdmin] Fresh in", "[Alice] [ForgeAdmin] Which player?", "[Alice] [ForgeAdmin] Cancelled.");
            // out now holds only this second run's lines, so the home-menu count covers just these
            // commands.
            assertEquals(2, out.stream().filter(l -> l.startsWith("[Alice opens] ForgeAdmin")).count());
            assertFalse(StandIn.has(out, "[Alice opens] Bob"));
        }
    }

    /** J2: /fa restart counts down with titles, kicks everyone and stops the server; /fa cancelrestart stops it. */
    @Test
    void restartAndCancel() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // A five-second countdown runs for 1.5 s, which is enough for the 4 s title.
            // Cancelling then must prevent the 2 s step and the kick.
            List<String> out = s.run("!join Bob", "fa restart 5", "!wait 1.5", "fa cancelrestart", "!wait 5");
            has(out, "[Bob] [ForgeAdmin] The server restarts in 5s.", "[Bob title] Restarting in 4s",
                    "[console] [ForgeAdmin] The restart was cancelled.");
            assertFalse(StandIn.has(out, "Restarting in 2s") || StandIn.has(out, "[Bob kicked]"));
            // The test expects a request of 1 second to be announced as 5s. Waiting 6 seconds lets
            // the countdown reach its end, kick Bob and stop the server.
            out = s.run("fa restart 1", "!wait 6");
            has(out, "The server restarts in 5s.", "[Bob title] Restarting in 1s", "[Bob] [ForgeAdmin] Restarting in 1s",
                    "[Bob kicked] The server is restarting.", "[server] Stopping the server");
            assertFalse(s.server().isRunning());
        }
    }

    /** J3: a command of general.disabled-commands is taken out of the command map. */
    @Test
    void disabledCommands() throws Exception {
        // The config is written before start so the plugin reads the disabled list while enabling.
        // The names are given in mixed case.
        Files.createDirectories(dir.resolve("plugins/ForgeAdmin"));
        Files.write(dir.resolve("plugins/ForgeAdmin/config.yml"), "general:\n  disabled-commands: [kickall, Heal]\n".getBytes());
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "kickall", "forgeadmin:kickall", "@Alice /heal", "kick Bob");
            // The log shows Heal lowercased, so names are compared without case. Kick was not
            // listed, so it still works and kicks Bob.
            has(out, "disabled by config: [kickall, heal]", "[console] Unknown command", "[Alice] Unknown command", "[Bob kicked]");
            assertFalse(StandIn.has(out, "Kicked "));
            // Both the plain and the forgeadmin:-prefixed kickall must be unknown, which gives
            // exactly two console lines.
            assertEquals(2, out.stream().filter(l -> l.startsWith("[console] Unknown command")).count());
        }
    }
}
