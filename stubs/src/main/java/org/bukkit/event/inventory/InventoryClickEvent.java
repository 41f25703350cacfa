// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a slot of an open view. Raw slots count the top inventory first (0 to its size - 1), then the
 * player's own inventory: its 27 storage slots (inventory slots 9 to 35), then the hotbar (slots 0 to 8).
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot; this.click = click;
    }

    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }

    /** The inventory the raw slot belongs to, or null outside the view. */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        int top = getView().getTopInventory().getSize();
        return rawSlot < top ? getView().getTopInventory() : rawSlot < top + 36 ? getView().getBottomInventory() : null;
    }

    /** The raw slot as an index of the clicked inventory. */
    public int getSlot() {
        int top = getView().getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        int bottom = rawSlot - top;
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }
}
