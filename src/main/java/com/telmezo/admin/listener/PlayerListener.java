/*
 * Keeps four kinds of per-player state in memory, keyed by UUID: god mode, read-only inventory
 * viewers, and where and in which game mode each spectating staff member started. Public methods
 * set this state and the event handlers enforce it. At join the handler records the visit in
 * PlayerData, restores the god and fly flags, and applies the join-quit settings: messages, a
 * first-join broadcast, a spawn teleport, a title, an action bar and the tab header and footer. At
 * quit it ends spectating before storing the logout location, so the stored spot is where the
 * staff member started rather than the spectated one. A five-second timer redraws the tab header
 * and footer so their online and tps placeholders stay current.
 */
package com.telmezo.admin.listener;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** God mode, read-only inventory views, spectating, and the join-quit.* settings at join and quit. */
public final class PlayerListener implements Listener {

    private final ForgeAdminPlugin plugin;
    /**
     * UUIDs whose damage onDamage cancels; filled by toggleGod and by the stored god flag at join,
     * and not emptied at quit.
     */
    private final Set<UUID> god = new HashSet<>();
    /**
     * Viewers whose clicks and drags are cancelled; each mark lasts until that viewer's next
     * InventoryCloseEvent.
     */
    private final Set<UUID> readOnly = new HashSet<>();
    /**
     * Where each staff member stood before their first spectate; a key here is what marks a player
     * as spectating, and spectatingMode is kept in step with it.
     */
    private final Map<UUID, Location> spectatingFrom = new HashMap<>();
    private final Map<UUID, GameMode> spectatingMode = new HashMap<>();

    public PlayerListener(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
        // 100 ticks for both the first delay and the period, which is five seconds at the normal
        // 20 ticks per second.
        Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) tab(p);
            }
        }, 100L, 100L);
    }

    /**
     * Returns the new state: an id that was present is removed and gives false; otherwise add on a
     * set without it gives true.
     */
    public boolean toggleGod(UUID id) {
        if (god.remove(id)) return false;
        return god.add(id);
    }

    public boolean god(UUID id) {
        return god.contains(id);
    }

    public void readOnly(UUID viewer) {
        readOnly.add(viewer);
    }

    public void spectate(Player staff, Player target) {
        // Only the first spectate records the origin, so moving from target to target still
        // returns the staff member to where they began.
        if (!spectatingFrom.containsKey(staff.getUniqueId())) {
            spectatingFrom.put(staff.getUniqueId(), staff.getLocation());
            spectatingMode.put(staff.getUniqueId(), staff.getGameMode());
        }
        staff.setGameMode(GameMode.SPECTATOR);
        staff.teleport(target.getLocation());
    }

    /**
     * A player who is not spectating gives false and is left untouched; otherwise both maps lose
     * the entry and the position and mode are restored.
     */
    public boolean stopSpectating(Player player) {
        Location from = spectatingFrom.remove(player.getUniqueId());
        if (from == null) return false;
        player.teleport(from);
        player.setGameMode(spectatingMode.remove(player.getUniqueId()));
        return true;
    }

    public void restoreAllSpectators() {
        // Iterates a copy because stopSpectating removes keys from spectatingFrom during the loop;
        // ids of offline players are skipped and keep their entries.
        for (UUID id : new ArrayList<>(spectatingFrom.keySet())) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) stopSpectating(p);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Only players are protected; other entities take damage as normal.
        if (event.getEntity() instanceof Player && god(event.getEntity().getUniqueId())) event.setCancelled(true);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (readOnly.contains(event.getWhoClicked().getUniqueId())) event.setCancelled(true);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (readOnly.contains(event.getWhoClicked().getUniqueId())) event.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Closing any inventory ends the read-only mark, whichever inventory it was.
        readOnly.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        FileConfiguration c = plugin.getConfig();
        PlayerData data = plugin.players().get(p);
        // A firstJoin of 0 means no earlier join was recorded; this is read before data.join
        // records the current one.
        boolean first = data.firstJoin() == 0L;
        // A null address is stored as an empty string.
        data.join(p.getName(), p.getAddress() == null ? "" : p.getAddress().getAddress().getHostAddress(),
                System.currentTimeMillis());
        plugin.players().remember(p);
        if (data.flag("god")) god.add(p.getUniqueId());
        if (data.flag("fly")) p.setAllowFlight(true);

        String join = c.getString("join-quit.join-message", "");
        // An empty setting leaves the server's own message, "none" in any case removes it, and any
        // other text replaces it after placeholders and colours are filled.
        if (!join.isEmpty()) event.setJoinMessage(join.equalsIgnoreCase("none") ? null : fill(join, p));
        String welcome = c.getString("join-quit.first-join-message", "");
        // The count is the size of knownNames, taken after players().remember(p) has run for this
        // player.
        if (first && !welcome.isEmpty() && !welcome.equalsIgnoreCase("none")) {
            Bukkit.broadcastMessage(Text.colour(Text.fill(welcome, "player", p.getName(),
                    "count", String.valueOf(plugin.players().knownNames().size()))));
        }
        Location spawn = plugin.locations().spawn();
        // Because && binds tighter than ||, the defaults (spawn-on-join false, spawn-on-first-join
        // true) teleport only first-time joiners, and nothing happens without a spawn.
        if (spawn != null && (c.getBoolean("join-quit.spawn-on-join", false)
                || first && c.getBoolean("join-quit.spawn-on-first-join", true))) {
            p.teleport(spawn);
        }
        Compat.title(p, fill(c.getString("join-quit.join-title", ""), p),
                fill(c.getString("join-quit.join-subtitle", ""), p), 10, 70, 20);
        Compat.actionBar(p, fill(c.getString("join-quit.join-actionbar", ""), p));
        tab(p);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        // Has to come before data.logout, because stopSpectating teleports the player back to
        // their origin first.
        stopSpectating(p);
        String quit = plugin.getConfig().getString("join-quit.quit-message", "");
        // Same rule as the join message: empty keeps the default, "none" removes it.
        if (!quit.isEmpty()) event.setQuitMessage(quit.equalsIgnoreCase("none") ? null : fill(quit, p));
        PlayerData data = plugin.players().get(p);
        data.logout(p.getLocation());
        data.quit(System.currentTimeMillis());
    }

    private void tab(Player p) {
        String header = plugin.getConfig().getString("join-quit.tab-header", "");
        String footer = plugin.getConfig().getString("join-quit.tab-footer", "");
        // When both settings are empty nothing is sent, so servers without them never receive
        // header or footer calls.
        if (header.isEmpty() && footer.isEmpty()) return;
        Compat.headerFooter(p, fill(header, p), fill(footer, p));
    }

    /**
     * Fills the player, online, max and tps placeholders and then applies colours; tps is
     * formatted with one decimal, so 19.96 becomes "20.0".
     */
    private String fill(String text, Player p) {
        return Text.colour(Text.fill(text, "player", p.getName(),
                "online", String.valueOf(Bukkit.getOnlinePlayers().size()), "max", String.valueOf(Bukkit.getMaxPlayers()),
                "tps", String.format("%.1f", plugin.monitor().tps())));
    }
}
