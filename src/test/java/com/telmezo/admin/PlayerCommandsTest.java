/*
 * Exercises the player utility commands on a Session server. Each test compares the messages, then
 * reads the resulting state straight from the Bukkit objects: game mode, flight, walk and fly
 * speed, inventory contents and location. Each test mixes the self, other-player and console forms
 * of a command with permission checks, granting Bob or Carl single nodes with !perm.
 */
package com.telmezo.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

/** J32, J33, J35-J37: game mode, flight and speed, inventory tools, /top, /ping and /playtime. */
class PlayerCommandsTest extends Session {

    /** J32: /gamemode and /gm* for self and others; a bad mode, the console without a name and others without permission refused. */
    @Test void gamemode() {
        // "2" is read as adventure, "sp" as spectator, and "x" gives the usage line. A bare gmc
        // from the console has nobody to act on. Bob, given only forgeadmin.player.gamemode, may
        // change himself but not Alice, which needs the .others node.
        ok(s.run("@Alice /gmc", "@Alice /gamemode 2 Bob", "@Alice /gm sp", "@Alice /gamemode x", "gmc", "!perm Bob forgeadmin.player.gamemode",
                "@Bob /gms Alice", "@Bob /gms"),
                "[Alice] [ForgeAdmin] Game mode set to creative.", "[Alice] [ForgeAdmin] Game mode set to adventure for Bob.",
                "[Alice] [ForgeAdmin] Usage: /gm <survival|creative|adventure|spectator> [player]",
                "[console] [ForgeAdmin] Only players can do that.",
                "[Bob] [ForgeAdmin] You need the permission forgeadmin.player.gamemode.others.", "[Bob] [ForgeAdmin] Game mode set to survival.");
        assertEquals(GameMode.SPECTATOR, p("Alice").getGameMode());
        // With a player named, the console may use the shortcut.
        ok(s.run("gma Bob"), "[console] [ForgeAdmin] Game mode set to adventure for Bob.");
        assertEquals(GameMode.ADVENTURE, p("Bob").getGameMode());
    }

    /** J33: /fly toggles flight for self and others; /speed sets walk or fly speed (1-10, reset); bad numbers and others refused. */
    @Test void flyAndSpeed() {
        // Asking 50 for Bob is reported as 10, the top of the 1-10 range. Bob toggles his own
        // flight off again, having been given it by Alice.
        ok(s.run("@Alice /fly", "@Alice /fly Bob", "@Alice /speed 5", "@Alice /speed 50 Bob", "@Alice /speed x",
                "!perm Bob forgeadmin.player.fly", "@Bob /fly Alice", "@Bob /fly"),
                "[Alice] [ForgeAdmin] Flight enabled.", "[Alice] [ForgeAdmin] Flight enabled for Bob.", "[Bob] [ForgeAdmin] Flight enabled.",
                "[Alice] [ForgeAdmin] Walk speed set to 5.", "[Alice] [ForgeAdmin] Walk speed set to 10 for Bob.", "[Alice] [ForgeAdmin] x is not a number.",
                "[Bob] [ForgeAdmin] You need the permission forgeadmin.player.fly.others.", "[Bob] [ForgeAdmin] Flight disabled.");
        assertTrue(p("Alice").getAllowFlight());
        assertFalse(p("Bob").getAllowFlight());
        // The expected walk speeds step by 0.08 per level from the default 0.2: level 5 gives 0.52
        // and level 10 gives 0.92.
        assertEquals(0.52f, p("Alice").getWalkSpeed(), 1e-4);
        assertEquals(0.92f, p("Bob").getWalkSpeed(), 1e-4);
        // Alice is set flying first so /speed changes fly speed instead of walk speed, and level 3
        // gives 0.3.
        p("Alice").setFlying(true);
        ok(s.run("@Alice /speed 3"), "[Alice] [ForgeAdmin] Fly speed set to 3.");
        assertEquals(0.3f, p("Alice").getFlySpeed(), 1e-4);
        ok(s.run("@Alice /speed reset"), "[Alice] [ForgeAdmin] Walk and fly speed set to default.");
        assertEquals(0.2f, p("Alice").getWalkSpeed(), 1e-4);
        assertEquals(0.1f, p("Alice").getFlySpeed(), 1e-4);
    }

    /** J35: /repair the hand or all, /hat (the rest of a stack stays in hand, the old helmet goes to the inventory or, full, the ground), /clearinv. */
    @Test void repairHatAndClearinv() {
        PlayerInventory inv = p("Alice").getInventory();
        // The first /repair mends the sword in hand and the second finds nothing left there.
        // /repair all is needed for the helmet in slot 1.
        ok(s.run("!give Alice DIAMOND_SWORD 1 100", "!give Alice DIAMOND_HELMET 1 5", "@Alice /repair", "@Alice /repair", "@Alice /repair all"),
                "[Alice] [ForgeAdmin] Repaired.", "[Alice] [ForgeAdmin] Nothing to repair.");
        assertEquals(0, inv.getItem(1).getDurability());
        ok(s.run("@Alice /hat", "!give Alice DIRT 3", "@Alice /hat"), "[Alice] [ForgeAdmin] Enjoy your new hat.");
        // Of the three dirt in hand, one becomes the helmet and two stay in hand, and the sword is
        // still in the inventory.
        assertEquals(Material.DIRT, inv.getHelmet().getType());
        assertEquals(1, inv.getHelmet().getAmount());
        assertEquals(2, inv.getItemInHand().getAmount());
        assertTrue(holds(inv, Material.DIAMOND_SWORD));
        inv.setItemInHand(new ItemStack(Material.STONE, 2));
        // Fills every empty slot from 1 to 35, so the old dirt helmet has nowhere to go and must
        // be dropped as an item in the world.
        for (int i = 1; i < 36; i++) if (inv.getItem(i) == null) inv.setItem(i, new ItemStack(Material.STONE, 64));
        ok(s.run("@Alice /hat"), "[Alice] [ForgeAdmin] Enjoy your new hat.");
        assertTrue(p("Alice").getWorld().getEntities().stream().anyMatch(e -> e instanceof Item && ((Item) e).getItemStack().getType() == Material.DIRT));
        // Alice holds forgeadmin.exempt, so Carl's /clearinv on her is refused. Carl's /hat with
        // nothing in hand gives the usage line. Alice's own /clearinv also empties her helmet
        // slot.
        ok(s.run("!join Carl", "!perm Carl forgeadmin.player.clearinv", "!perm Carl forgeadmin.player.clearinv.others",
                "!perm Carl forgeadmin.player.hat", "!perm Alice forgeadmin.exempt", "@Carl /clearinv Alice", "@Carl /hat", "@Alice /clearinv"),
                "[Carl] [ForgeAdmin] Alice cannot be targeted.", "[Carl] [ForgeAdmin] Usage: /hat", "[Alice] [ForgeAdmin] Inventory cleared.");
        assertNull(inv.getHelmet());
        assertFalse(holds(inv, Material.DIAMOND_SWORD));
        ok(s.run("!give Bob DIRT", "@Alice /clearinv Bob"), "[Alice] [ForgeAdmin] Inventory cleared for Bob.");
        assertNull(p("Bob").getInventory().getItemInHand());
    }

    /**
     * Returns true when any non-null stack in the inventory contents has the given type; empty
     * slots are null and are skipped.
     */
    static boolean holds(PlayerInventory inv, Material type) {
        return Arrays.stream(inv.getContents()).anyMatch(i -> i != null && i.getType() == type);
    }

    /** J36: /top lifts the player to the highest block; players without the permission are refused. */
    @Test void top() {
        // Moved down to y 20, Alice is lifted to stand at y 65, which both the teleport line and
        // her block Y show.
        ok(s.run("!move Alice 5 20 5", "@Alice /top", "@Bob /top"), "[Alice teleported] world 5", " 65.0 ",
                "[Alice] [ForgeAdmin] Teleported to the top.", "[Bob] [ForgeAdmin] You need the permission forgeadmin.player.top.");
        assertEquals(65, p("Alice").getLocation().getBlockY());
    }

    /** J37: /ping and /playtime for self, others and offline players; the console must name one; unknown names refused. */
    @Test void pingAndPlaytime() {
        // !wait 1.1 lets Bob's session last a second before he quits, so his offline playtime
        // reads 1s. Alice's playtime is only matched up to "played " because it depends on timing.
        // An unknown name is refused as never joined by /playtime, and as not online by /ping.
        ok(s.run("@Alice /ping", "@Bob /ping Alice", "!wait 1.1", "!quit Bob", "@Alice /playtime Bob", "@Alice /playtime", "ping",
                "playtime Zed", "@Alice /ping Zed"),
                "[Alice] [ForgeAdmin] Alice's ping: 0 ms", "[Bob] [ForgeAdmin] Alice's ping: 0 ms", "[Alice] [ForgeAdmin] Bob has played 1s.",
                "[Alice] [ForgeAdmin] Alice has played ", "[console] [ForgeAdmin] Only players can do that.",
                "[console] [ForgeAdmin] Zed has never joined this server.", "[Alice] [ForgeAdmin] No online player is called Zed.");
    }
}
