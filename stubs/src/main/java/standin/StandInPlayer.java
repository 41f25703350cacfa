// Stand-in server (stubs/, not Bukkit or CraftBukkit): an online player, printing what they receive.
package standin;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/** One session of a player: "[NAME] text", titles, sounds, kicks and teleports are printed as the contract says. */
final class StandInPlayer extends StandInEntity.Living implements Player {
    private final StandInServer server;
    final KnownPlayer known;
    private final InetSocketAddress address;
    private final boolean playedBefore;
    private final StandInInventory.View crafting;
    private volatile StandInInventory.View view;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private String displayName, listName, header = "", footer = "";
    private GameMode mode = GameMode.SURVIVAL;
    private boolean allowFlight, flying, dying;
    private float walkSpeed = 0.2f, flySpeed = 0.1f, saturation = 5;
    private int food = 20, teleports;

    StandInPlayer(StandInServer server, KnownPlayer known, InetSocketAddress address) {
        super(known.getUniqueId(), EntityType.PLAYER, known.location != null ? known.location : server.world().getSpawnLocation());
        this.server = server; this.known = known; this.address = address;
        this.playedBefore = known.played;
        displayName = listName = known.getName();
        known.inventory.holder = this;
        known.ender.holder = this;
        view = crafting = new StandInInventory.View(new StandInInventory(9, "Crafting", this), this);
    }

    private void print(String kind, String text) { server.print("[" + getName() + (kind.isEmpty() ? "" : " " + kind) + "] ", text); }

    static String place(Location l) {
        return String.format(Locale.ROOT, "%s %.1f %.1f %.1f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
    }

    // ---- what the console makes the player do ----

    /** Chat, or a command (PlayerCommandPreprocessEvent, then dispatch) when it starts with a slash. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
            server.callEvent(event);
            if (!event.isCancelled()) server.dispatchCommand(this, event.getMessage().substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, this, message, new LinkedHashSet<Player>(server.online));
        server.callEvent(event);
        if (event.isCancelled()) return;
        String line;
        try {
            line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
        } catch (RuntimeException e) {
            server.print("[server] ", "Could not format the chat of " + getName() + ": " + e);
            return;
        }
        for (Player p : event.getRecipients()) p.sendMessage(line);
        server.console.sendMessage(line);
    }

    void click(int raw, ClickType type) {
        InventoryClickEvent event = new InventoryClickEvent(view, raw, type);
        server.callEvent(event);
        if (!event.isCancelled() && event.getClickedInventory() != null) event.getClickedInventory().setItem(event.getSlot(), null);
    }

    /** The open view's title, then "RAW: name | lore | lore" for each filled slot (blank-named items left out). */
    void printInventory() {
        print("inv", view.getTitle());
        int top = view.top.getSize();
        for (int raw = 0; raw < top + 36; raw++) {
            ItemStack item = raw < top ? view.top.getItem(raw) : getInventory().getItem(raw - top < 27 ? raw - top + 9 : raw - top - 27);
            if (item == null) continue;
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            String name = meta != null && meta.hasDisplayName() ? StandInServer.strip(meta.getDisplayName()) : item.getType() + " x" + item.getAmount();
            if (name.trim().isEmpty()) continue;
            StringBuilder line = new StringBuilder(raw + ": " + name);
            if (meta != null && meta.hasLore()) for (String lore : meta.getLore()) line.append(" | ").append(lore);
            print("inv", line.toString());
        }
    }

    /** PlayerMoveEvent; a cancelled move (or a teleport during it) leaves the player where the event put them. */
    void move(Location to) {
        int before = teleports;
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to);
        server.callEvent(event);
        if (!event.isCancelled() && teleports == before) location = event.getTo().clone();
    }

    void damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount);
        server.callEvent(event);
        if (!event.isCancelled()) setHealth(Math.max(0, health - event.getDamage()));
    }

    /** PlayerDeathEvent (its message to everyone), then a respawn at the world spawn with full health. */
    void die() {
        if (dying) return;
        dying = true;
        health = 0;
        // The player respawns at once at the world spawn here and no PlayerRespawnEvent fires.
        // Bukkit waits for the client to respawn, then calls PlayerRespawnEvent.
        PlayerDeathEvent event = new PlayerDeathEvent(this, new ArrayList<ItemStack>(), getName() + " died");
        server.callEvent(event);
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) server.broadcastMessage(event.getDeathMessage());
        health = maxHealth;
        food = 20;
        setFireTicks(0);
        location = server.world().getSpawnLocation();
        dying = false;
    }

    void pickup(Material material) {
        Item item = getWorld().dropItemNaturally(location, new ItemStack(material));
        EntityPickupItemEvent event = new EntityPickupItemEvent(this, item, 0);
        server.callEvent(event);
        if (event.isCancelled()) return;
        getInventory().addItem(item.getItemStack());
        item.remove();
        print("picks up", material.name());
    }

    /** The nearest monster within 16 blocks (a zombie spawned beside the player when there is none) targets them. */
    void targeted() {
        Monster mob = null;
        for (Entity e : getWorld().getEntities()) {
            if (e instanceof Monster && e.getLocation().distance(location) <= 16
                    && (mob == null || e.getLocation().distance(location) < mob.getLocation().distance(location))) mob = (Monster) e;
        }
        if (mob == null) mob = (Monster) StandInEntity.spawn(EntityType.ZOMBIE, getLocation().add(2, 0, 0));
        EntityTargetEvent event = new EntityTargetEvent(mob, this, EntityTargetEvent.TargetReason.CLOSEST_PLAYER);
        server.callEvent(event);
        boolean targets = !event.isCancelled() && event.getTarget() == this;
        server.print("[server] ", mob.getType() + (targets ? " targets " : " does not target ") + getName());
    }

    String state() {
        List<String> hides = new ArrayList<String>();
        for (Player p : server.online) if (!canSee(p)) hides.add(p.getName());
        return place(location) + " | mode " + mode + " | health " + health + "/" + maxHealth + " | food " + food
                + " | allow-flight " + allowFlight + " | flying " + flying + " | walk " + walkSpeed + " | fly " + flySpeed
                + " | list " + listName + " | header " + header + " | footer " + footer + " | hidden " + String.join(",", hides);
    }

    // ---- Player ----

    public String getName() { return known.getName(); }
    public boolean isOnline() { return known.online == this; }
    public boolean hasPlayedBefore() { return playedBefore; }
    public Player getPlayer() { return isOnline() ? this : null; }

    public void sendMessage(String message) { if (message != null && isOnline()) print("", message); }
    public boolean hasPermission(String node) { return server.permission(known, node); }
    public boolean isOp() { return known.op; }
    public void setOp(boolean op) { known.op = op; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name == null ? getName() : name; }
    public String getPlayerListName() { return listName; }
    public void setPlayerListName(String name) { listName = name == null ? getName() : name; }
    public InetSocketAddress getAddress() { return address; }

    public void kickPlayer(String message) {
        if (!isOnline()) return;
        // No PlayerKickEvent is called, so listeners cannot cancel the kick or change its message
        // as they can in Bukkit.
        print("kicked", message == null ? "" : message);
        server.quit(this);
    }

    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    /**
     * No PlayerTeleportEvent fires here and the call always returns true. In Bukkit, listeners can
     * cancel or redirect the teleport, and a cancelled one returns false.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        teleports++;
        print("teleported", place(location));
        return true;
    }

    @Override public void setHealth(double health) {
        super.setHealth(health);
        if (health == 0) die();
    }

    @Override public void remove() {}

    public StandInInventory.PlayerInv getInventory() { return known.inventory; }
    public Inventory getEnderChest() { return known.ender; }

    /** Opens the inventory over the player's own, closing an open one first (InventoryCloseEvent). */
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is called here, so the inventory always opens; in Bukkit a
        // listener can cancel it.
        closeInventory();
        view = new StandInInventory.View(inventory, this);
        ((StandInInventory) inventory).viewers.add(this);
        print("opens", view.getTitle());
        return view;
    }

    public InventoryView getOpenInventory() { return view; }

    public void closeInventory() {
        StandInInventory.View old = view;
        if (old == crafting) return;
        view = crafting;
        ((StandInInventory) old.top).viewers.remove(this);
        server.callEvent(new InventoryCloseEvent(old));
    }

    public GameMode getGameMode() { return mode; }

    /** Creative and spectator may fly (a spectator does); survival and adventure may not. */
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is called, so the change cannot be cancelled as it can in
        // Bukkit.
        this.mode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR;
    }

    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean flight) { allowFlight = flight; if (!flight) flying = false; }
    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        this.flying = flying;
    }

    public float getWalkSpeed() { return walkSpeed; }
    public void setWalkSpeed(float speed) { walkSpeed = speed(speed); }
    public float getFlySpeed() { return flySpeed; }
    public void setFlySpeed(float speed) { flySpeed = speed(speed); }

    private static float speed(float value) {
        if (value < -1 || value > 1) throw new IllegalArgumentException(value + " is not between -1 and 1");
        return value;
    }

    public int getFoodLevel() { return food; }
    public void setFoodLevel(int food) { this.food = food; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    /**
     * The ping is fixed at 0 here. Bukkit reports the latency it measures for the connection.
     */
    public int getPing() { return 0; }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade-in, stay and fade-out times are ignored; only the text is printed.
        print("title", (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    public void hidePlayer(Plugin plugin, Player player) { hidden.add(player.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player player) { hidden.remove(player.getUniqueId()); }
    public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }

    public void setPlayerListHeaderFooter(String header, String footer) {
        this.header = header == null ? "" : header;
        this.footer = footer == null ? "" : footer;
    }

    /**
     * The location, volume and pitch are ignored; only the sound's name is printed.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { print("sound", sound.name()); }

    private final Spigot spigot = new Spigot() {
        @Override public void sendMessage(BaseComponent... components) { sendMessage(ChatMessageType.CHAT, components); }

        @Override public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (!isOnline()) return;
            if (position == ChatMessageType.ACTION_BAR) print("actionbar", BaseComponent.toPlainText(components));
            else print("", render(components));
        }
    };

    public Spigot spigot() { return spigot; }

    /** Plain text, with each run of components sharing one click event as "[label -> /command]". */
    static String render(BaseComponent[] parts) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; ) {
            ClickEvent click = parts[i].getClickEvent();
            StringBuilder label = new StringBuilder(parts[i++].toPlainText());
            while (click != null && i < parts.length && click.equals(parts[i].getClickEvent())) label.append(parts[i++].toPlainText());
            if (click == null) { out.append(label); continue; }
            String text = StandInServer.strip(label.toString()).trim();
            if (text.startsWith("[") && text.endsWith("]")) text = text.substring(1, text.length() - 1);
            out.append('[').append(text).append(" -> ").append(click.getValue()).append(']');
        }
        return out.toString();
    }

    @Override public String toString() { return "Player{" + getName() + "}"; }
}
