// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

/** A set of item slots: a chest menu, a player's inventory or ender chest. */
public interface Inventory {
    int getSize();
    String getTitle();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    /** Adds the items, stacking where it can; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    void clear();
    InventoryHolder getHolder();
    List<HumanEntity> getViewers();
}
