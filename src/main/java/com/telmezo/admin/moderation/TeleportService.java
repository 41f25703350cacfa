/*
 * Moves players with a safety check, an optional warm-up and a record of the place they left, and
 * holds /tpa requests and /msg reply partners. teleport cancels any pending warm-up, then calls
 * move at once or schedules it; onMove cancels a scheduled move when the player changes block or
 * world. Requests are stored per target and read through pendingFrom, which hides expired ones and
 * those from offline players; accept sends the mover through teleport with its warm-up.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Every teleport goes through here: the /back location, the warm-up that moving cancels,
 * refusing unsafe destinations, /tpa requests and /msg reply partners.
 */
public final class TeleportService implements Listener {

    private static final class Request {
        final UUID from;
        /**
         * here means the target travels to the requester; expires is an absolute time in
         * milliseconds.
         */
        final boolean here;
        final long expires;

        Request(UUID from, boolean here, long expires) {
            this.from = from;
            this.here = here;
            this.expires = expires;
        }
    }

    private final ForgeAdminPlugin plugin;
    private final Map<UUID, UUID> replies = new HashMap<UUID, UUID>();
    /**
     * Keyed by target, so a new request to the same player replaces the older one.
     */
    private final Map<UUID, Request> requests = new HashMap<UUID, Request>();
    private final Map<UUID, BukkitTask> warmups = new HashMap<UUID, BukkitTask>();

    public TeleportService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
    }

    public void teleport(final Player who, final Location to, final String message, boolean warmup) {
        // Safety is checked once, before any warm-up, not again when the delayed move runs.
        if (plugin.getConfig().getBoolean("teleport.safe-teleports", true) && !safe(to)) {
            plugin.messages().send(who, "teleport.unsafe");
            return;
        }
        // One warm-up per player: a new teleport cancels the pending one.
        BukkitTask old = warmups.remove(who.getUniqueId());
        if (old != null) old.cancel();
        int seconds = plugin.getConfig().getInt("teleport.warmup-seconds", 0);
        // No delay when the caller asks for none, the configured seconds are 0 or less, or the
        // player has forgeadmin.staff.
        if (!warmup || seconds <= 0 || who.hasPermission("forgeadmin.staff")) {
            move(who, to, message);
            return;
        }
        plugin.messages().send(who, "teleport.warmup", "seconds", String.valueOf(seconds));
        // Seconds become ticks at 20 per second: 3 seconds schedule the move 60 ticks later.
        warmups.put(who.getUniqueId(), Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
            @Override
            public void run() {
                warmups.remove(who.getUniqueId());
                // A player who has left by then is not moved.
                if (who.isOnline()) move(who, to, message);
            }
        }, seconds * 20L));
    }

    private void move(Player who, Location to, String message) {
        // The spot left becomes the /back location before the teleport.
        plugin.players().get(who).back(who.getLocation());
        who.teleport(to);
        if (message != null) who.sendMessage(message);
    }

    private static boolean safe(Location to) {
        for (int dy = 0; dy < 2; dy++) {
            // Looks at the feet and head blocks only: either being solid, or a material whose name
            // contains LAVA, refuses.
            Material m = to.getWorld().getBlockAt(to.getBlockX(), to.getBlockY() + dy, to.getBlockZ()).getType();
            if (m.isSolid() || m.name().contains("LAVA")) return false;
        }
        return true;
    }

    /** The block above the highest solid block at that x and z. */
    public Location highest(Location from) {
        int y = from.getWorld().getHighestBlockYAt(from.getBlockX(), from.getBlockZ());
        while (y > 0 && !from.getWorld().getBlockAt(from.getBlockX(), y, from.getBlockZ()).getType().isSolid()) y--;
        Location to = from.clone();
        to.setY(y + 1);
        return to;
    }

    public void messaged(UUID from, UUID to) {
        // Stored both ways so either player can reply.
        replies.put(from, to);
        replies.put(to, from);
    }

    public UUID replyTarget(UUID id) {
        return replies.get(id);
    }

    public void request(Player from, Player to, boolean here) {
        // A target with the tptoggle flag refuses unless the sender has forgeadmin.staff; refusals
        // are thrown as IllegalArgumentException carrying the message text, as in answer.
        if (plugin.players().get(to).flag("tptoggle") && !from.hasPermission("forgeadmin.staff")) {
            throw new IllegalArgumentException(plugin.messages().get("teleport.requests-off", "target", to.getName()));
        }
        // The default 60 seconds gives an expiry 60000 ms after sending.
        long timeout = plugin.getConfig().getInt("teleport.request-timeout-seconds", 60) * 1000L;
        requests.put(to.getUniqueId(), new Request(from.getUniqueId(), here, System.currentTimeMillis() + timeout));
        plugin.messages().send(from, "teleport.request-sent", "target", to.getName());
        Chat.send(to, plugin.messages().get(here ? "teleport.request-here" : "teleport.request", "player", from.getName()),
                Chat.Button.run("&a[Accept]", "/tpaccept", null), Chat.Button.run("&c[Deny]", "/tpdeny", null));
    }

    public void accept(Player player) {
        Player from = answer(player);
        // answer has already thrown when no live request exists, so the entry is present here.
        boolean here = requests.remove(player.getUniqueId()).here;
        plugin.messages().send(player, "teleport.accepted", "player", from.getName());
        plugin.messages().send(from, "teleport.request-accepted", "target", player.getName());
        Player mover = here ? player : from;
        Player other = here ? from : player;
        // The destination is the other player's location at accept time, and the warm-up applies
        // to the mover.
        teleport(mover, other.getLocation(), plugin.messages().get("teleport.teleported", "target", other.getName()), true);
    }

    public void deny(Player player) {
        Player from = answer(player);
        requests.remove(player.getUniqueId());
        plugin.messages().send(player, "teleport.denied", "player", from.getName());
        plugin.messages().send(from, "teleport.request-denied", "target", player.getName());
    }

    private Player answer(Player player) {
        Player from = pendingFrom(player.getUniqueId());
        if (from == null) throw new IllegalArgumentException(plugin.messages().get("teleport.no-request"));
        return from;
    }

    public Player pendingFrom(UUID target) {
        Request r = requests.get(target);
        // Expired entries are not removed here; they stay until answered or replaced but read as
        // no request.
        return r == null || r.expires < System.currentTimeMillis() ? null : Bukkit.getPlayer(r.from);
    }

    public boolean pendingHere(UUID target) {
        // pendingFrom is checked first, so requests.get does not return null here.
        return pendingFrom(target) != null && requests.get(target).here;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location a = event.getFrom(), b = event.getTo();
        // Turning or moving within one block keeps the warm-up; a new block or world cancels it.
        if (b == null || a.getBlockX() == b.getBlockX() && a.getBlockY() == b.getBlockY() && a.getBlockZ() == b.getBlockZ()
                && a.getWorld() == b.getWorld()) return;
        BukkitTask task = warmups.remove(event.getPlayer().getUniqueId());
        if (task == null) return;
        task.cancel();
        plugin.messages().send(event.getPlayer(), "teleport.warmup-cancelled");
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // With teleport.back-on-death on, the death spot replaces the /back location.
        if (plugin.getConfig().getBoolean("teleport.back-on-death", true)) {
            plugin.players().get(event.getEntity()).back(event.getEntity().getLocation());
        }
    }
}
