/*
 * Builds chest-style menus whose slots carry click callbacks, plus one listener that routes clicks
 * back to them. Each Menu is the holder of its own inventory, so the listener spots menu views by
 * the top inventory's holder; a Clicks instance has to be registered for any action to run. The
 * set, button and frame methods fill the inventory and the per-slot action map together, and open
 * shows the inventory only to the owner. On a click the listener cancels the event and checks the
 * owner and the clicked inventory. It then runs the action on the next tick, once the player is
 * still online and still viewing that menu.
 */
package com.telmezo.admin.gui;

import com.telmezo.admin.compat.Mats;
import com.telmezo.admin.compat.Text;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * A server menu built on bukkit's own {@link Inventory}, with a click action per slot.
 *
 * Clicks are only trusted on the inventory this plugin opened (checked by holder), only from
 * the menu's owner, and run a tick later.
 */
public final class Menu implements InventoryHolder {

    /** Runs when a slot is clicked. Throw IllegalArgumentException to tell the player why not. */
    public interface Action {
        void click(Player player, ClickType click);
    }

    private final UUID owner;
    private final Inventory inventory;
    /**
     * Keys are slot indices within the inventory; a slot with an item but no entry here does
     * nothing when clicked.
     */
    private final Map<Integer, Action> actions = new HashMap<>();

    public Menu(Player owner, String title, int rows) {
        this.owner = owner.getUniqueId();
        String t = Text.colour(title);
        // The title is cut after colour conversion, so any codes that conversion produces count
        // toward the 32 characters.
        if (t.length() > 32) t = t.substring(0, 32);
        // Rows are clamped to 1..6, so 8 rows gives 54 slots and 0 rows gives 9.
        this.inventory = Bukkit.createInventory(this, Math.max(1, Math.min(6, rows)) * 9, t);
    }

    @Override public Inventory getInventory() { return inventory; }
    public int size() { return inventory.getSize(); }

    public Menu set(int slot, ItemStack item, Action action) {
        // Out-of-range slots are silently ignored, so chained calls carry on.
        if (slot < 0 || slot >= inventory.getSize()) return this;
        inventory.setItem(slot, item);
        // A null action clears any earlier action, so a replaced item does not keep the old
        // callback.
        if (action != null) actions.put(slot, action); else actions.remove(slot);
        return this;
    }

    /** Convenience: an icon material name plus a name and lore. */
    public Menu button(int slot, String icon, String name, Action action, String... lore) {
        return set(slot, Mats.named(icon, name, lore), action);
    }

    public Menu button(int slot, ItemStack icon, String name, Action action, String... lore) {
        return set(slot, Mats.named(icon, name, lore), action);
    }

    /** Fill the bottom row with gray glass and optionally place a Back button. */
    public Menu frame(Action back) {
        // For 6 rows start is 45, and the Back button lands on 49, the middle of that row,
        // replacing the pane placed there.
        int start = inventory.getSize() - 9;
        for (int i = start; i < inventory.getSize(); i++) {
            set(i, Mats.named(Mats.pane("GRAY"), " "), null);
        }
        if (back != null) button(start + 4, "ARROW", "&eBack", back);
        return this;
    }

    public Menu open(Player player) {
        if (player.getUniqueId().equals(owner)) player.openInventory(inventory);
        return this;
    }

    /** One listener for every menu, holder-checked so it never touches anybody else's inventory. */
    public static final class Clicks implements Listener {
        private final Plugin plugin;

        public Clicks(Plugin plugin) { this.plugin = plugin; }

        @EventHandler(priority = EventPriority.HIGHEST)
        public void onClick(InventoryClickEvent event) {
            if (!(event.getView().getTopInventory().getHolder() instanceof Menu)) return;
            // Cancelling comes before the owner and slot checks, so even rejected clicks, such as
            // those in the player's own lower inventory, cannot move items.
            event.setCancelled(true);
            final Menu menu = (Menu) event.getView().getTopInventory().getHolder();
            if (!(event.getWhoClicked() instanceof Player)) return;
            final Player player = (Player) event.getWhoClicked();
            if (!player.getUniqueId().equals(menu.owner)) return;
            if (event.getClickedInventory() == null || !event.getClickedInventory().equals(menu.inventory)) return;
            // The clicked inventory is the top one here, so the raw slot equals the menu's own
            // slot index.
            final Action action = menu.actions.get(event.getRawSlot());
            if (action == null) return;
            final ClickType type = event.getClick();
            Bukkit.getScheduler().runTask(plugin, new Runnable() {
                @Override public void run() {
                    // Between the click and the tick the player may have logged out or closed or
                    // switched the menu.
                    if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(menu.inventory)) return;
                    try {
                        action.click(player, type);
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(e.getMessage());
                    } catch (RuntimeException e) {
                        // The player sees only the exception's class name, while the full
                        // exception goes to the plugin log.
                        player.sendMessage(Text.colour("&cThat action failed: " + e.getClass().getSimpleName()));
                        plugin.getLogger().warning("Menu action failed: " + e);
                    }
                }
            });
        }

        @EventHandler(priority = EventPriority.HIGHEST)
        public void onDrag(InventoryDragEvent event) {
            // Drags are cancelled for every viewer of a menu, owner or not.
            if (event.getView().getTopInventory().getHolder() instanceof Menu) event.setCancelled(true);
        }
    }
}
