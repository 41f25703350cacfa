// Stand-in server (stubs/, not Bukkit or CraftBukkit): inventories and the views players have open.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Item slots with a title and a holder. An item set is copied in; an item got is the one in the slot. */
class StandInInventory implements Inventory {
    final ItemStack[] items;
    private final String title;
    InventoryHolder holder;
    final List<HumanEntity> viewers = new ArrayList<HumanEntity>();

    StandInInventory(int size, String title, InventoryHolder holder) {
        this.items = new ItemStack[size]; this.title = title; this.holder = holder;
    }

    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone(); }
    public ItemStack[] getContents() { return items.clone(); }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Too many items for " + items.length + " slots");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    /** Tops up similar stacks, then fills empty slots in order; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            int n = item.getAmount();
            for (int s = 0; s < items.length && n > 0; s++) {
                if (items[s] == null || !items[s].isSimilar(item)) continue;
                int k = Math.min(n, items[s].getMaxStackSize() - items[s].getAmount());
                if (k > 0) { items[s].setAmount(items[s].getAmount() + k); n -= k; }
            }
            for (int s = 0; s < items.length && n > 0; s++) {
                if (items[s] != null) continue;
                items[s] = item.clone();
                items[s].setAmount(Math.min(n, item.getMaxStackSize()));
                n -= items[s].getAmount();
            }
            if (n > 0) { ItemStack rest = item.clone(); rest.setAmount(n); left.put(i, rest); }
        }
        return left;
    }

    public void clear() { Arrays.fill(items, null); }
    public InventoryHolder getHolder() { return holder; }
    public List<HumanEntity> getViewers() { return new ArrayList<HumanEntity>(viewers); }

    /** A player's inventory: 36 slots (0 to 8 the hotbar, 0 in hand) and armour (boots to helmet). */
    static final class PlayerInv extends StandInInventory implements PlayerInventory {
        private final ItemStack[] armour = new ItemStack[4];

        PlayerInv() { super(36, "Player", null); }

        /**
         * The held slot is fixed at 0 here, so the item in hand is always hotbar slot 0. In Bukkit
         * it follows the slot the player has selected.
         */
        public ItemStack getItemInHand() { return items[0]; }
        public void setItemInHand(ItemStack item) { setItem(0, item); }
        public int getHeldItemSlot() { return 0; }
        public ItemStack getHelmet() { return armour[3]; }
        public void setHelmet(ItemStack item) { armour[3] = item == null ? null : item.clone(); }
        public ItemStack[] getArmorContents() { return armour.clone(); }

        public void setArmorContents(ItemStack[] items) {
            for (int i = 0; i < 4; i++) armour[i] = i < items.length && items[i] != null ? items[i].clone() : null;
        }

        @Override public void clear() { super.clear(); Arrays.fill(armour, null); }
        @Override public HumanEntity getHolder() { return (HumanEntity) holder; }
    }

    /** An open view: the top inventory above the player's own. */
    static final class View implements InventoryView {
        final Inventory top;
        private final StandInPlayer player;

        View(Inventory top, StandInPlayer player) { this.top = top; this.player = player; }

        public Inventory getTopInventory() { return top; }
        public Inventory getBottomInventory() { return player.getInventory(); }
        public HumanEntity getPlayer() { return player; }
        public String getTitle() { return top.getTitle(); }
    }
}
