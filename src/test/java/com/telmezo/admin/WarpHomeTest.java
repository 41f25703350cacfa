/*
 * Drives warps, homes, time, weather and worlds through the Session base, where Alice is op and
 * Bob is a plain player. Players' commands come as @name lines, console commands as bare lines and
 * menu clicks as !click with a slot. play sends one line per run so that a click's delayed action
 * finishes first, and files are read from the plug-in folder after a wait or a close.
 */
package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.World;
import org.junit.jupiter.api.Test;

/** J44-J46: warps, homes, time, weather and worlds. */
class WarpHomeTest extends Session {

    /** J44: /setwarp, /warp (self, others with permission), /warps (text and menu), /delwarp; kept in locations.yml. */
    @Test void warps() throws Exception {
        // Arena is reported and found as arena, and bad! breaks the naming rule. The bare "warps"
        // line runs from the console, and Bob's /warps opens the menu that his click then uses.
        ok(s.run("!move Alice 5 65 7", "@Alice /setwarp Arena", "@Alice /setwarp bad!", "@Bob /setwarp x", "!move Alice 0 65 0",
                "@Alice /warp arena", "@Alice /warp arena Bob", "@Bob /warp arena Alice", "@Bob /warp nope", "warps", "@Bob /warps", "!click Bob 9"),
                "[Alice] [ForgeAdmin] Warp arena set.", "[Alice] [ForgeAdmin] Names may use letters",
                "[Bob] [ForgeAdmin] You need the permission forgeadmin.teleport.setwarp.", "[Alice teleported] world 5.0 65.0 7.0",
                "[Alice] [ForgeAdmin] Warped to arena.", "[Bob teleported] world 5.0 65.0 7.0", "[Bob] [ForgeAdmin] Warped to arena.",
                "[Bob] [ForgeAdmin] You need the permission forgeadmin.teleport.warp.others.", "[Bob] [ForgeAdmin] No warp called nope.",
                "[console] [ForgeAdmin] Warps: arena", "[Bob opens] Warps");
        // The wait comes before locations.yml is read, so a save made a tick or more later is
        // already in the file.
        s.run("!wait 2");
        assertTrue(file("locations.yml").contains("arena:"));
        // Shift-right-click on the warp deletes it, which is why the later /delwarp finds none.
        // Clicking 48 and then chatting hub creates a warp named from the chat line.
        ok(play("@Alice /warps", "!click Alice 9 SHIFT_RIGHT", "@Alice /delwarp arena", "warps", "@Alice /warps", "!click Alice 48", "@Alice hub"),
                "[Alice] [ForgeAdmin] Warp arena deleted.", "[Alice] [ForgeAdmin] No warp called arena.", "[console] [ForgeAdmin] There are no warps.",
                "[Alice] [ForgeAdmin] Warp hub set.");
    }

    /** J45: /sethome within teleport.default-homes or forgeadmin.teleport.homes.<n>, /home (the only one by default), /homes, /delhome. */
    @Test void homes() throws Exception {
        // With one home allowed, two is refused until the homes.2 permission is given, and three
        // is then refused at the new limit of 2. With two homes, a bare /home looks for a home
        // called home and fails.
        config().set("teleport.default-homes", 1);
        ok(s.run("!move Bob 3 65 4", "@Bob /sethome base", "@Bob /sethome two", "!perm Bob forgeadmin.teleport.homes.2", "!move Bob 9 65 9",
                "@Bob /sethome two", "@Bob /sethome three", "@Bob /home", "@Bob /home base", "@Bob /home nope", "@Bob /homes list", "@Bob /homes"),
                "[Bob] [ForgeAdmin] Home base set.", "[Bob] [ForgeAdmin] You may have 1 home(s).", "[Bob] [ForgeAdmin] Home two set.",
                "[Bob] [ForgeAdmin] You may have 2 home(s).", "[Bob] [ForgeAdmin] You have no home called home.", "[Bob teleported] world 3.0 65.0 4.0",
                "[Bob] [ForgeAdmin] Teleported to home base.", "[Bob] [ForgeAdmin] You have no home called nope.",
                "[Bob] [ForgeAdmin] Homes: base, two", "[Bob opens] My homes");
        // Slot 1 teleports Bob to home two at 9 65 9, and slot 49 asks for a name that is refused
        // at the limit. Shift-right on slot 0 deletes base, so a bare /home now goes to the only
        // home left.
        List<String> out = ok(play("!click Bob 1", "@Bob /homes", "!click Bob 49", "@Bob three", "!click Bob 0 SHIFT_RIGHT", "@Bob /home"),
                "[Bob teleported] world 9.0 65.0 9.0", "[Bob] [ForgeAdmin] Teleported to home two.", "[Bob] [ForgeAdmin] You may have 2 home(s).",
                "[Bob] [ForgeAdmin] Home base deleted.");
        // Two messages: one from the click and one from the bare /home.
        assertEquals(2, count(out, "[Bob] [ForgeAdmin] Teleported to home two."));
        String bob = "playerdata/" + p("Bob").getUniqueId() + ".yml";
        // Closing flushes player data before the file, named by Bob's UUID, is read.
        s.close();
        String data = file(bob);
        assertTrue(data.contains("two:") && !data.contains("base:"), data);
    }

    /** J46: /time and /weather by name per world, set/add/query and durations to the server; /world lists and travels. */
    @Test void timeWeatherAndWorld() {
        World nether = s.server().getWorld("world_nether");
        // Named times and plain numbers are set by the plug-in in the named world or the player's
        // own world. set with a value and weather with a duration are passed to the server as
        // vanilla commands, and nowhere tests a bad world name.
        ok(s.run("@Alice /time night world_nether", "@Alice /time 500", "@Alice /time set 100", "@Alice /time x", "@Alice /weather storm",
                "@Alice /weather rain world_nether", "@Alice /weather clear 600", "@Alice /weather sun nowhere", "@Bob /time day",
                "@Alice /world", "@Alice /world world_the_end", "@Alice /world nowhere"),
                "[Alice] [ForgeAdmin] Time set to night in world_nether.", "[Alice] [ForgeAdmin] Time set to 500 in world.",
                "[server] minecraft:time set 100", "[Alice] [ForgeAdmin] x is not a number.", "[Alice] [ForgeAdmin] Weather set to storm in world.",
                "[server] minecraft:weather clear 600", "[Alice] [ForgeAdmin] No world called nowhere.",
                "[Bob] [ForgeAdmin] You need the permission forgeadmin.world.time.",
                "[Alice] [ForgeAdmin] Worlds: world, world_nether, world_the_end", "[Alice teleported] world_the_end ",
                "[Alice] [ForgeAdmin] Teleported to world_the_end.");
        assertEquals(13000, nether.getTime());
        // rain gives a storm without thunder, while storm in world also set thunder.
        assertTrue(nether.hasStorm() && !nether.isThundering());
        assertEquals(500, s.server().getWorld("world").getTime());
        assertTrue(s.server().getWorld("world").isThundering());
        // The end's weather was never touched.
        assertFalse(s.server().getWorld("world_the_end").hasStorm());
    }
}
