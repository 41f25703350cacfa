/*
 * Checks player reports: filing with /report, the staff alert with its clickable actions and
 * sound, the /reports list and menu, closing and clearing, and the rules that refuse a report. The
 * first test reads reports.yml from the shared temporary directory after the session closes,
 * confirming that a closed report stays stored along with who closed it.
 */
package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportTest {
    @TempDir Path dir;

    static void has(List<String> out, String... texts) {
        for (String t : texts) assertTrue(StandIn.has(out, t), t + " missing from:\n" + String.join("\n", out));
    }

    /** J14: a report alerts staff with [Open] [Teleport] [Close]; /reports lists and closes; the menu; kept in reports.yml. */
    @Test
    void reportAlertsListsClosesAndKeeps() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // In the alert, each bracketed action is shown with the command it runs, which the
            // check matches as text.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "!join Carol", "@Bob /report Carol flying around");
            has(out, "[Bob] [ForgeAdmin] Your report of Carol was sent (#1).",
                    "[Alice] [ForgeAdmin] [Report #1] Bob reported Carol: flying around [Open -> /fa open player Carol] "
                            + "[Teleport -> /tp Carol] [Close -> /reports close 1]",
                    "[console] [ForgeAdmin] [Report #1] Bob reported Carol: flying around", "[Alice sound] BLOCK_NOTE_BLOCK_PLING");
            // Neither the reported player nor the reporter receives the staff alert.
            assertFalse(StandIn.has(out, "[Carol] [ForgeAdmin] [Report") || StandIn.has(out, "[Bob] [ForgeAdmin] [Report"));
            // After closing #1, the console list is empty and the menu title shows a count of 0.
            out = s.run("reports", "@Alice /reports", "!inv Alice", "reports close 1", "reports", "@Alice /reports");
            has(out, "[console] [ForgeAdmin] Open reports: 1", "#1 Carol by Bob", ": flying around", "[Alice opens] Open reports (1)",
                    "[Alice inv] 0: #1 Carol | Reported by: Bob", "[console] [ForgeAdmin] Report #1 closed.",
                    "[console] [ForgeAdmin] There are no open reports.", "[Alice opens] Open reports (0)");
        }
        String yml = new String(Files.readAllBytes(dir.resolve("plugins/ForgeAdmin/reports.yml")), "UTF-8");
        assertTrue(yml.contains("reason: flying around") && yml.contains("closed-by: Console"), yml);
    }

    /** J14: cooldown (staff exempt), self-report, unknown player, disabled reports, permissions; close by right click, clear. */
    @Test
    void reportRules() throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            // Bob's report of Carol becomes #1, and his second attempt hits the 60s cooldown.
            // Alice, as staff, files #2 and #3 back to back without one. The console is refused
            // because only players can report.
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "!join Carol", "@Bob /report Bob x", "@Bob /report Carol a",
                    "@Bob /report Carol b", "@Bob /report Nobody c", "@Bob /report Carol", "report Carol d", "@Alice /report Carol e",
                    "@Alice /report Bob f", "@Bob /reports", "reports close x", "reports close 9", "@Alice /reports", "!click Alice 0 RIGHT");
            has(out, "[Bob] [ForgeAdmin] You cannot report yourself.", "[Bob] [ForgeAdmin] That cannot be done now. 60s",
                    "[Bob] [ForgeAdmin] Nobody has never joined", "[Bob] [ForgeAdmin] Usage: /report <player> <reason>",
                    "[console] [ForgeAdmin] Only players can do that.", "[Alice] [ForgeAdmin] Your report of Carol was sent (#2).",
                    "[Alice] [ForgeAdmin] Your report of Bob was sent (#3).", "[Bob] [ForgeAdmin] You need the permission forgeadmin.moderation.reports.",
                    "[console] [ForgeAdmin] x is not a number.", "[console] [ForgeAdmin] Usage: /reports", "[Alice opens] Open reports (3)",
                    "[Alice] [ForgeAdmin] Report #3 closed.", "[Alice opens] Open reports (2)");
            // With reports turned off, players are refused, but the console's clear and list still
            // work.
            s.plugin().getConfig().set("reports.enabled", false);
            has(s.run("@Carol /report Bob g", "reports clear", "reports"), "[Carol] [ForgeAdmin] Reports are turned off.",
                    "[console] [ForgeAdmin] All reports cleared.", "There are no open reports.");
        }
    }
}
