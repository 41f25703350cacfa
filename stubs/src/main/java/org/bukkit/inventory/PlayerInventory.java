// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** A player's inventory: 36 slots (0 to 8 the hotbar), armour, and the item in hand. */
public interface PlayerInventory extends Inventory {
    ItemStack getItemInHand();
    void setItemInHand(ItemStack item);
    int getHeldItemSlot();
    ItemStack getHelmet();
    void setHelmet(ItemStack item);
    ItemStack[] getArmorContents();
    void setArmorContents(ItemStack[] items);
    @Override HumanEntity getHolder();
}
