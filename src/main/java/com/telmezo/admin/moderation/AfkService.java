/*
 * Tracks how long each online player has gone without activity, using a timer that runs once a
 * second. A player is marked away when the idle count reaches the timeout, and from then on their
 * seconds away count toward an optional kick. Moving, chatting and any command other than /afk
 * reset the idle count, and an away player comes back through set(p, false). set is the only place
 * that changes away state: it saves and restores the tab-list name, adds the prefix and announces
 * the change. onQuit drops a player's entries from all three maps.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Away-from-keyboard state: /afk, the idle timeout (afk.enabled, afk.timeout-seconds), the tab-list
 * prefix and the kick after afk.kick-after-seconds away. Moving, chatting or any other command brings a player back.
 */
public final class AfkService implements Listener {

    private final ForgeAdminPlugin plugin;
    /** Seconds since each player's last activity (chat reports from its own thread). */
    private final Map<UUID, Integer> idle = new ConcurrentHashMap<UUID, Integer>();
    /** Seconds away, for the players who are away. */
    private final Map<UUID, Integer> away = new HashMap<UUID, Integer>();
    /** Tab-list names from before the prefix. */
    private final Map<UUID, String> listNames = new HashMap<UUID, String>();

    public AfkService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
        // Runs every 20 ticks and counts each run as one second, so under server lag these seconds
        // stretch.
        Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override public void run() { second(); }
        }, 20L, 20L);
    }

    public void toggle(Player player) {
        set(player, !isAfk(player.getUniqueId()));
    }

    public boolean isAfk(UUID id) {
        return away.containsKey(id);
    }

    private void set(Player p, boolean on) {
        UUID id = p.getUniqueId();
        // Resetting idle on both paths means a player who returns starts the timeout again from
        // zero instead of being marked away on the next run.
        idle.put(id, 0);
        if (on) {
            away.put(id, 0);
            // Saved before the prefix is added so that set(p, false) can restore the exact earlier
            // name.
            listNames.put(id, p.getPlayerListName());
            p.setPlayerListName(Text.colour(plugin.getConfig().getString("afk.tab-prefix", "")) + p.getPlayerListName());
        } else {
            away.remove(id);
            p.setPlayerListName(listNames.remove(id));
        }
        String line = plugin.messages().get(on ? "afk.now-away" : "afk.back", "player", p.getName());
        // Broadcast only when afk.broadcast is on (default true) and the player is not vanished;
        // otherwise only the player sees the line, so the message cannot expose a vanished player.
        if (plugin.getConfig().getBoolean("afk.broadcast", true) && !plugin.vanish().isVanished(id)) {
            Bukkit.broadcastMessage(line);
        } else {
            p.sendMessage(line);
        }
    }

    private void second() {
        // When afk.enabled is false the timeout becomes 0, which turns off automatic marking only;
        // /afk and the kick still work.
        int timeout = plugin.getConfig().getBoolean("afk.enabled", true) ? plugin.getConfig().getInt("afk.timeout-seconds", 300) : 0;
        int kick = plugin.getConfig().getInt("afk.kick-after-seconds", 0);
        // Iterates a copy because kickPlayer inside the loop can change the online collection.
        for (Player p : new ArrayList<Player>(Bukkit.getOnlinePlayers())) {
            UUID id = p.getUniqueId();
            Integer last = idle.get(id);
            // A player with no entry yet starts at 0, not 1, so with the default of 300 such a
            // player is marked away on the 301st run.
            int seconds = last == null ? 0 : last + 1;
            idle.put(id, seconds);
            if (isAfk(id)) {
                // The away count starts at 0 in set and goes up by one each run, so with
                // afk.kick-after-seconds at 600 the kick comes on the 600th second away; a value
                // of 0 never kicks.
                int gone = away.get(id) + 1;
                away.put(id, gone);
                if (kick > 0 && gone >= kick) p.kickPlayer(plugin.messages().raw("afk.kicked"));
            } else if (timeout > 0 && seconds >= timeout) {
                set(p, true);
            }
        }
    }

    private void active(Player p) {
        idle.put(p.getUniqueId(), 0);
        // Only an away player goes through set, so ordinary activity sends no message.
        if (isAfk(p.getUniqueId())) set(p, false);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Every move event counts as activity, including ones that only turn the head.
        active(event.getPlayer());
    }

    @EventHandler
    public void onChat(final AsyncPlayerChatEvent event) {
        // The chat event runs off the main thread, so the update is moved to it. The isOnline
        // check stops an idle entry from being created again after onQuit has cleared it.
        Bukkit.getScheduler().runTask(plugin, new Runnable() {
            @Override public void run() { if (event.getPlayer().isOnline()) active(event.getPlayer()); }
        });
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // /afk in any case, with or without arguments, is not counted as activity, so the command
        // can toggle without active running first; "/afkx" still counts.
        if (!event.getMessage().toLowerCase(Locale.ROOT).matches("/afk( .*)?")) active(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        idle.remove(id);
        away.remove(id);
        listNames.remove(id);
    }
}
