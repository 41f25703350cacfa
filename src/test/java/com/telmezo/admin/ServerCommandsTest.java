package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** J22-J31: broadcasts, sudo, player look-ups, server information, entities, maintenance, kill, announcer, staff log. */
class ServerCommandsTest extends Session {

    /** J22: /broadcast reaches everyone, /alert adds a title and a sound; no permission or no message refused. */
    @Test void broadcastAndAlert() {
        // The &a colour code is stripped from the message.
        ok(s.run("@Alice /broadcast hello &aall", "@Alice /alert Big news", "@Bob /alert x", "@Alice /broadcast"),
                "[Bob] [Broadcast] hello all", "[console] [Broadcast] hello all", "[Alice] [ForgeAdmin] Broadcast sent.",
                "[Bob title] Big news", "[Bob sound] BLOCK_NOTE_BLOCK_PLING", "[Bob] [Broadcast] Big news",
                "[Bob] [ForgeAdmin] You need the permission forgeadmin.moderation.broadcast.",
                "[Alice] [ForgeAdmin] Usage: /broadcast <message>");
    }

    /** J23: /sudo makes a player chat (c:) or run a command; exempt players and non-admins are refused. */
    @Test void sudo() {
        // "c:" makes Bob chat, anything else runs as his command; Bob is made exempt only after
        // the first two.
        ok(s.run("@Alice /sudo Bob c:hi there", "@Alice /sudo Bob /ping", "!join Carl", "!perm Carl forgeadmin.admin",
                "!perm Bob forgeadmin.exempt", "@Carl /sudo Bob ping", "@Bob /sudo Alice ping", "@Alice /sudo Bob"),
                "[Alice] <Bob> hi there", "[Bob] [ForgeAdmin] Bob's ping: 0 ms", "[Alice] [ForgeAdmin] Made Bob run: /ping",
                "[Carl] [ForgeAdmin] Bob cannot be targeted.", "[Bob] [ForgeAdmin] You need the permission forgeadmin.admin.",
                "[Alice] [ForgeAdmin] Usage: /sudo");
    }

    /** J24: /seen and /whois for online, offline, vanished and unknown players; the address only for admins. */
    @Test void seenAndWhois() {
        // Bob quit just before, so he was last seen 0s ago; Carl is not an admin and must not see
        // the address.
        List<String> out = ok(s.run("!quit Bob", "@Alice /seen Bob", "@Alice /seen Alice", "@Alice /whois Bob", "@Alice /whois Zed",
                "!join Carl", "!perm Carl forgeadmin.moderation.whois", "!perm Carl forgeadmin.moderation.seen", "@Carl /whois Alice",
                "@Alice /vanish", "@Carl /seen Alice"),
                "[Alice] [ForgeAdmin] Bob was last seen 0s ago", "[Alice] [ForgeAdmin] Alice is online now", "[Alice] [ForgeAdmin] Who is Bob:",
                "[Alice] Status: offline, last seen", "[Alice] Last IP: 127.0.0.1 (1 known)", "[Alice] [ForgeAdmin] Zed has never joined",
                "[Carl] Status: online", "[Carl] Location: world 0, 65, 0", "[Carl] Operator: yes", "[Carl] [ForgeAdmin] Alice was last seen");
        no(out, "[Carl] Last IP");
    }

    /** J25: /near by radius, /who and /staff, with vanished staff left out for players. */
    @Test void nearWhoAndStaff() {
        List<String> out = ok(s.run("!join Carl", "!move Carl 300 65 0", "@Alice /near", "@Alice /near 1000", "@Alice /near x",
                "@Bob /who", "@Bob /staff", "@Alice /staff", "@Alice /vanish", "@Bob /who", "@Bob /staff", "@Bob /near"),
                "[Alice] - Bob (0 blocks)", "[Alice] [ForgeAdmin] Players within 500 blocks:", "[Alice] - Carl (299 blocks)",
                "[Alice] [ForgeAdmin] x is not a number.", "[Bob] [ForgeAdmin] Online: 3/20", "[Bob] world (3): Alice, Bob, Carl",
                "[Bob] - Alice", "[Alice opens] Online staff", "[Bob] [ForgeAdmin] Online: 2/20", "[Bob] world (2): Bob, Carl",
                "[Bob] [ForgeAdmin] No staff are online.", "[Bob] [ForgeAdmin] You need the permission forgeadmin.moderation.near.");
        assertEquals(1, count(out, "[Alice] - Carl"));
    }

    /** J26: /lag (menu for players, text with /tps and at the console), /gc, /uptime; low TPS alerts staff once a minute. */
    @Test void lagGcUptimeAndLowTpsAlert() {
        // 25.0 lies above the usual 20 TPS, so the alert fires; within the 2.5s wait staff get it
        // only once.
        config().set("performance.low-tps-alert", 25.0);
        List<String> out = ok(s.run("@Alice /lag", "@Alice /tps", "lag", "gc", "@Alice /uptime", "@Bob /gc", "!wait 2.5"),
                "[Alice opens] Server", "[Alice] [ForgeAdmin] Server performance:", "[Alice] TPS: ", "[Alice] world_nether: 1 chunks",
                "[console] Memory: ", "[console] [ForgeAdmin] Garbage collected; freed", "[Alice] [ForgeAdmin] Uptime: ",
                "[Bob] [ForgeAdmin] You need the permission forgeadmin.admin.", "[console] [ForgeAdmin] Low TPS: ");
        assertEquals(1, count(out, "[Alice] [ForgeAdmin] Low TPS: "));
        no(out, "[Bob] [ForgeAdmin] Low TPS");
    }

    /** J27: /entities counts, clears by kind and world (/clearlag: items unless told); timed clearing warns, then clears. */
    @Test void entitiesAndTimedClearing() {
        // 3 items and 2 zombies in world, 1 cow in the nether: 6 in all, and "mobs" removes the
        // zombies but not the cow.
        ok(s.run("!spawn world DROPPED_ITEM 3", "!spawn world ZOMBIE 2", "!spawn world_nether COW", "@Alice /entities",
                "@Alice /entities clear mobs nowhere", "@Alice /entities clear mobs world", "@Alice /clearlag", "@Alice /entities", "@Bob /entities"),
                "[Alice] [ForgeAdmin] Entities: 6 (items 3, monsters 2, animals 1, other 0)", "[Alice] [ForgeAdmin] No world called nowhere.",
                "[Bob] [ForgeAdmin] Removed 2 entities (mobs) in 1 world(s).", "[Bob] [ForgeAdmin] Removed 3 entities (items) in 3 world(s).",
                "[Alice] [ForgeAdmin] Entities: 1 (items 0, monsters 0, animals 1", "[Bob] [ForgeAdmin] You need the permission forgeadmin.moderation.entities.");
        // Without a world name the clearing runs in all 3 worlds.
        ok(s.run("!spawn world ZOMBIE 2", "!spawn world DROPPED_ITEM 3", "@Alice /clearlag mobs", "@Alice /entities"),
                "[Bob] [ForgeAdmin] Removed 2 entities (mobs) in 3 world(s).", "[Alice] [ForgeAdmin] Entities: 4 (items 3, monsters 0, animals 1");
        config().set("performance.clear-items-on-timer", true);
        config().set("performance.clear-items-interval-seconds", 3);
        // Warnings 2s and 1s before each clearing; the 3 items left from before plus 2 new ones
        // make the 5 removed.
        config().set("performance.clear-items-warnings", Arrays.asList(2, 1));
        ok(s.run("!spawn world DROPPED_ITEM 2", "!wait 5"), "[Bob] [ForgeAdmin] Ground items will be cleared in ",
                "[Bob] [ForgeAdmin] Removed 5 entities (items) in 3 world(s).");
    }

    /** J28: maintenance refuses and kicks all but staff and the allow list, switches the MOTD and is kept in config.yml. */
    @Test void maintenance() throws Exception {
        config().set("join-quit.motd", "&aWelcome {online}/{max}");
        // The MOTD fills {online}/{max} as 2/20 with Alice and Bob online; after maintenance it is
        // Alice and Carl.
        List<String> out = ok(s.run("!ping", "@Bob /maintenance on", "maintenance on", "!ping", "!join Carl", "maintenance add Carl",
                "!join Carl", "maintenance list", "@Alice /maintenance"),
                "[ping] Welcome 2/20", "[Bob] [ForgeAdmin] You need the permission forgeadmin.admin.",
                "[Alice] [ForgeAdmin] Maintenance mode turned on by Console.", "[Bob kicked] The server is under maintenance.",
                "[ping] Down for maintenance. Back soon!", "[Carl kicked] The server is under maintenance.",
                "[Carl] Carl joined the game", "[console] [ForgeAdmin] Maintenance allow list: Carl", "[Alice opens] Maintenance");
        // Alice is staff, so maintenance never kicks her.
        no(out, "[Alice kicked]");
        assertTrue(file("config.yml").contains("- Carl"));
        ok(s.run("maintenance remove Carl", "maintenance off", "!ping"), "Carl was taken off the maintenance list.",
                "[Carl] [ForgeAdmin] Maintenance mode turned off by Console.", "[ping] Welcome 2/20");
        assertFalse(file("config.yml").contains("- Carl"));
    }

    /** J29: /kill a player; a selector or no name goes to the server's own command; exempt players are refused. */
    @Test void kill() {
        // A selector or no name is passed on as minecraft:kill.
        ok(s.run("@Alice /kill Bob", "@Alice /kill @e[type=zombie]", "kill", "!join Carl", "!perm Carl forgeadmin.moderation.kill",
                "!perm Bob forgeadmin.exempt", "@Carl /kill Bob", "@Carl /kill Zed"),
                "[Bob] Bob died", "[Alice] [ForgeAdmin] Killed Bob.", "[server] minecraft:kill @e[type=zombie]", "[server] minecraft:kill",
                "[Carl] [ForgeAdmin] Bob cannot be targeted.", "[Carl] [ForgeAdmin] No online player is called Zed.");
    }

    /** J30: the announcer broadcasts its messages in order at its interval. */
    @Test void announcer() {
        config().set("announcer.enabled", true);
        config().set("announcer.interval-seconds", 1);
        config().set("announcer.messages", Arrays.asList("&aone", "two"));
        List<String> got = s.run("!wait 3.2").stream().filter(l -> l.startsWith("[Bob] ")).collect(Collectors.toList());
        // With a 1s interval and a 3.2s wait the list wraps back to the first message; later lines
        // are ignored.
        assertEquals(Arrays.asList("[Bob] one", "[Bob] two", "[Bob] one"), got.subList(0, 3));
    }

    /** J31: staff actions go to logs/staff-<date>.log and its menu (admins only), newest first; general.staff-log off stops it. */
    @Test void staffLog() throws Exception {
        String log = "logs/staff-" + LocalDate.now() + ".log";
        // The menu shows the newest entry in slot 0, while the file keeps them oldest first.
        ok(s.run("@Alice /gc", "@Alice /sudo Bob c:hi", "@Alice /fa open logs", "!inv Alice", "!perm Bob forgeadmin.staff", "@Bob /fa open logs"),
                "[Alice opens] Staff log (today)", "[Alice inv] 0: sudo Bob c:hi | ", "[Alice inv] 1: gc | ",
                "[Bob] [ForgeAdmin] You need the permission forgeadmin.admin.");
        String text = file(log);
        // The file must end right after the sudo line, so opening the log menu adds no entry.
        assertTrue(text.matches("(?s)\\[\\d\\d:\\d\\d:\\d\\d] Alice: gc\\R.*] Alice: sudo Bob c:hi\\R"), text);
        config().set("general.staff-log", false);
        s.run("@Alice /gc", "@Alice /fa open logs");
        // With general.staff-log off the file stays exactly as it was.
        assertEquals(text, file(log));
    }
}
