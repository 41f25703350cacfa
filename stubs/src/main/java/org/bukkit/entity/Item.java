// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item lying in a world. */
public interface Item extends Entity {
    ItemStack getItemStack();
}
