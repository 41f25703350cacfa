/*
 * Runs maintenance mode from the plugin config under "maintenance.*", rereading the flag on every
 * check so that set() only has to write and save it. The login handler and the server-list ping
 * handler both consult enabled(). An allow-list entry matches either a player's name or UUID
 * string, ignoring case, and the bypass permission works alongside it. Switching maintenance on
 * also kicks every online player whom neither of those lets stay.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.ServerListPingEvent;

/**
 * Server maintenance mode.
 *
 * <p>On: logins are refused (except staff with {@code forgeadmin.bypass.maintenance}
 * and an allow-list of names/UUIDs) and the server-list MOTD switches to the
 * maintenance message. Off: everyone can join again.
 */
public final class MaintenanceService implements Listener {

    private final ForgeAdminPlugin plugin;

    public MaintenanceService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean enabled() {
        return plugin.getConfig().getBoolean("maintenance.enabled", false);
    }

    public void set(boolean on, String staff) {
        plugin.getConfig().set("maintenance.enabled", on);
        plugin.saveConfig();

        Bukkit.broadcastMessage(plugin.messages().get(on ? "server.maintenance-on" : "server.maintenance-off", "staff", staff));
        plugin.audit(staff, on ? "maintenance on" : "maintenance off");

        if (on) {
            // Clear anyone currently in who has no right to remain.
            for (Player p : new ArrayList<Player>(Bukkit.getOnlinePlayers())) {
                // Either the allow-list or the bypass permission is enough to skip the kick.
                if (allowed(p.getName(), p.getUniqueId().toString())) continue;
                if (p.hasPermission("forgeadmin.bypass.maintenance")) continue;
                p.kickPlayer(Text.colour(plugin.getConfig().getString("maintenance.kick-message", "Maintenance")));
            }
        }
    }

    /** Allow-listed names/UUIDs that may join during maintenance. */
    public List<String> allowList() {
        return plugin.getConfig().getStringList("maintenance.allowed");
    }

    public boolean allowed(String name, String uuid) {
        for (String entry : allowList()) {
            if (entry.equalsIgnoreCase(name) || entry.equalsIgnoreCase(uuid)) return true;
        }
        return false;
    }

    /**
     * The duplicate check ignores case, so adding "steve" when "Steve" is listed returns false and
     * saves nothing.
     */
    public boolean add(String entry) {
        List<String> list = allowList();
        for (String e : list) if (e.equalsIgnoreCase(entry)) return false;
        list.add(entry);
        plugin.getConfig().set("maintenance.allowed", list);
        plugin.saveConfig();
        return true;
    }

    public boolean remove(String entry) {
        List<String> list = allowList();
        boolean changed = false;
        // The loop runs over a copy because entries are removed from the list. Every
        // case-insensitive match goes, so "Steve" and "steve" are both removed by one call.
        for (String e : new ArrayList<String>(list)) {
            if (e.equalsIgnoreCase(entry)) { list.remove(e); changed = true; }
        }
        if (changed) {
            plugin.getConfig().set("maintenance.allowed", list);
            plugin.saveConfig();
        }
        return changed;
    }

    /**
     * HIGH priority runs after LOW and NORMAL handlers, so this refusal takes the place of any
     * result they set. Staff permission is checked before the allow-list.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onLogin(PlayerLoginEvent event) {
        if (!enabled()) return;
        Player p = event.getPlayer();
        if (p.hasPermission("forgeadmin.bypass.maintenance")) return;
        if (allowed(p.getName(), p.getUniqueId().toString())) return;
        event.disallow(PlayerLoginEvent.Result.KICK_WHITELIST,
                Text.colour(plugin.getConfig().getString("maintenance.kick-message", "Maintenance")));
    }

    /** Set the server-list MOTD, using the maintenance one while maintenance is on. */
    @EventHandler
    public void onPing(ServerListPingEvent event) {
        // The maintenance MOTD is used while maintenance is on and the normal one otherwise. A
        // missing or empty value leaves the server's own MOTD untouched.
        String motd = enabled() ? plugin.getConfig().getString("maintenance.motd", "")
                                : plugin.getConfig().getString("join-quit.motd", "");
        if (motd == null || motd.isEmpty()) return;
        // With 3 of 20 slots filled, "Players {online}/{max}" becomes "Players 3/20". A literal
        // backslash-n typed in the config becomes a real line break.
        motd = motd.replace("{online}", String.valueOf(Bukkit.getOnlinePlayers().size()))
                   .replace("{max}", String.valueOf(Bukkit.getMaxPlayers()));
        event.setMotd(Text.colour(motd.replace("\\n", "\n")));
    }

    public String status() {
        // Returns "on" or "off" in lower case.
        return (enabled() ? "ON" : "off").toLowerCase(Locale.ROOT);
    }
}
