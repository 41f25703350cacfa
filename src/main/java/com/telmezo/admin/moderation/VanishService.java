/*
 * Keeps an in-memory set of vanished player UUIDs. set updates the set and hides or shows the
 * player for every other online player; hiding skips anyone with forgeadmin.staff. toggle also
 * stores a vanish flag in PlayerData, which onJoin reads to vanish the player again when
 * vanish.persist is on, and it can broadcast fake join or quit lines. At quit the player is shown
 * again and removed from the set, while the stored flag stays. A two-second timer sends vanished
 * players an action bar, and item pickup and mob targeting are cancelled for them.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Vanish: hides a player from everyone without {@code forgeadmin.staff}. Its join and quit handlers run
 * after the PlayerListener's (HIGH), so they have the last word on a vanished player's messages.
 */
public final class VanishService implements Listener {

    private final ForgeAdminPlugin plugin;
    private final Set<UUID> vanished = new HashSet<>();

    public VanishService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
        // 40 ticks, about two seconds, for both the first delay and the period.
        Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override public void run() {
                if (!plugin.getConfig().getBoolean("vanish.actionbar", true)) return;
                for (UUID id : vanished) Compat.actionBar(Bukkit.getPlayer(id), plugin.messages().raw("vanish.actionbar"));
            }
        }, 40L, 40L);
    }

    public boolean isVanished(UUID id) {
        return vanished.contains(id);
    }

    public boolean toggle(Player player) {
        boolean on = !isVanished(player.getUniqueId());
        set(player, on);
        // The stored flag is what onJoin checks, so vanish lasts across reconnects while
        // vanish.persist is on.
        plugin.players().get(player).flag("vanish", on);
        if (plugin.getConfig().getBoolean("vanish.fake-join-quit-messages", false)) {
            // Vanishing imitates a quit and reappearing imitates a join. "none" sends nothing, an
            // empty setting uses the vanish.fake-quit or vanish.fake-join message, and other text
            // is sent with only the player placeholder filled.
            String m = plugin.getConfig().getString(on ? "join-quit.quit-message" : "join-quit.join-message", "");
            if (!"none".equalsIgnoreCase(m)) {
                Bukkit.broadcastMessage(m.isEmpty() ? plugin.messages().raw(on ? "vanish.fake-quit" : "vanish.fake-join", "player", player.getName())
                        : Text.colour(Text.fill(m, "player", player.getName())));
            }
        }
        return on;
    }

    public int count() {
        return vanished.size();
    }

    private void set(Player player, boolean on) {
        // The set is updated before visibility changes, so isVanished already gives the new state
        // during them.
        if (on) vanished.add(player.getUniqueId()); else vanished.remove(player.getUniqueId());
        for (Player o : Bukkit.getOnlinePlayers()) {
            if (o == player) continue;
            // When vanishing, staff are skipped and keep seeing the player; when reappearing,
            // everyone else gets show.
            if (on && !o.hasPermission("forgeadmin.staff")) Compat.hide(plugin, o, player);
            else if (!on) Compat.show(plugin, o, player);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // A joining player without the staff permission gets every currently vanished player
        // hidden, whether or not they vanish themselves.
        if (!p.hasPermission("forgeadmin.staff")) {
            for (UUID id : vanished) Compat.hide(plugin, p, Bukkit.getPlayer(id));
        }
        // Returns unless vanish.persist is on (default true) and the stored flag is set; the
        // hiding above has already happened either way.
        if (!plugin.getConfig().getBoolean("vanish.persist", true) || !plugin.players().get(p).flag("vanish")) return;
        set(p, true);
        if (plugin.getConfig().getBoolean("vanish.silent-join-quit", true)) {
            // Removes whatever join message was set earlier and tells only staff.
            event.setJoinMessage(null);
            plugin.staffBroadcast(plugin.messages().get("vanish.silent-join", "player", p.getName()));
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onQuit(PlayerQuitEvent event) {
        // Because quitting removes the player from the set, vanish after a rejoin depends only on
        // the stored flag and vanish.persist.
        if (!isVanished(event.getPlayer().getUniqueId())) return;
        set(event.getPlayer(), false); // a hidden player stays hidden from a viewer across their rejoin otherwise
        if (plugin.getConfig().getBoolean("vanish.silent-join-quit", true)) {
            event.setQuitMessage(null);
            plugin.staffBroadcast(plugin.messages().get("vanish.silent-quit", "player", event.getPlayer().getName()));
        }
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        // Checks the UUID of any picking entity, so only vanished players are affected.
        if (isVanished(event.getEntity().getUniqueId()) && plugin.getConfig().getBoolean("vanish.no-pickup", true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onTarget(EntityTargetEvent event) {
        // Mobs can target null when they lose interest; only targeting a vanished player is
        // cancelled.
        if (event.getTarget() != null && isVanished(event.getTarget().getUniqueId())
                && plugin.getConfig().getBoolean("vanish.no-mob-target", true)) {
            event.setCancelled(true);
        }
    }
}
