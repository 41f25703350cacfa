// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** A stack of items: type, amount, damage and meta. */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }
    public ItemStack(Material type, int amount, short damage) { this.type = type; this.amount = amount; this.durability = damage; }

    public Material getType() { return type; }
    /**
     * Changing the type drops the meta here. Bukkit instead converts the existing meta to suit the
     * new type.
     */
    public void setType(Material type) { this.type = type; meta = null; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }
    /**
     * Bukkit takes the material's own maximum stack size. This stub gives 1 to any material with a
     * durability above zero and 64 to all others.
     */
    public int getMaxStackSize() { return type.getMaxDurability() > 0 ? 1 : 64; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy of the meta to change and set back; a player head's meta is a SkullMeta. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        if (meta != null) return meta.clone();
        return type == Material.PLAYER_HEAD ? new Skull() : new Meta();
    }

    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }

    /** Same type, damage and meta, whatever the amount. */
    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && o.durability == durability && Objects.equals(o.meta, meta);
    }

    @Override public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack && isSimilar((ItemStack) o) && ((ItemStack) o).amount == amount; }
    @Override public int hashCode() { return type.hashCode() * 31 + amount; }

    @Override public String toString() {
        return type + (amount == 1 ? "" : " x" + amount) + (durability == 0 ? "" : " (damage " + durability + ")")
                + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "");
    }

    private static class Meta implements ItemMeta {
        String name;
        List<String> lore;
        Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

        public boolean hasDisplayName() { return name != null; }
        public String getDisplayName() { return name; }
        public void setDisplayName(String name) { this.name = name; }
        public boolean hasLore() { return lore != null; }
        public List<String> getLore() { return lore == null ? null : new ArrayList<String>(lore); }
        public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<String>(lore); }
        public void addItemFlags(ItemFlag... add) { for (ItemFlag f : add) flags.add(f); }
        public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags); }

        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.lore = lore == null ? null : new ArrayList<String>(lore);
                copy.flags = EnumSet.noneOf(ItemFlag.class);
                copy.flags.addAll(flags);
                return copy;
            } catch (CloneNotSupportedException e) { throw new Error(e); }
        }

        @Override public boolean equals(Object o) {
            // Equality here compares only name and lore. Item flags and a head's owner therefore
            // play no part in isSimilar or equals, while Bukkit's meta comparison counts them.
            return o instanceof Meta && Objects.equals(((Meta) o).name, name) && Objects.equals(((Meta) o).lore, lore);
        }
        @Override public int hashCode() { return Objects.hash(name, lore); }
    }

    private static final class Skull extends Meta implements SkullMeta {
        OfflinePlayer owner;

        public OfflinePlayer getOwningPlayer() { return owner; }
        public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }
        public Skull clone() { return (Skull) super.clone(); }
    }
}
