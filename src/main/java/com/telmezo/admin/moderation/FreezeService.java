/*
 * Keeps an in-memory set of frozen player UUIDs. toggle flips a player's state, messages the
 * target and the staff member, shows a title on freezing, and sends a staff broadcast and an audit
 * line. Handlers at LOWEST priority cancel movement, blocked commands and block breaking or
 * placing for frozen players. This runs before listeners at higher priorities, which see the
 * events already cancelled. When a frozen player quits, the hold ends, the configured console
 * command runs and staff are told.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Screenshare holds: a frozen player cannot move (turning is fine), build, or run commands other than
 * freeze.allowed-commands. Leaving while frozen ends the hold and runs freeze.logout-command.
 */
public final class FreezeService implements Listener {

    private final ForgeAdminPlugin plugin;
    private final Set<UUID> frozen = new HashSet<UUID>();

    public FreezeService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isFrozen(UUID id) {
        return frozen.contains(id);
    }

    public void toggle(CommandSender staff, Player target) {
        // add returns true only for a player who was not frozen, so it decides the direction; for
        // a player already present the entry is removed, which unfreezes them.
        boolean on = frozen.add(target.getUniqueId());
        if (!on) frozen.remove(target.getUniqueId());
        String by = plugin.punishments().staffName(staff);
        plugin.messages().send(target, on ? "freeze.frozen" : "freeze.unfrozen", "staff", by);
        // A reference comparison: freezing yourself sends only the target message.
        if (staff != target) {
            plugin.messages().send(staff, on ? "freeze.frozen-other" : "freeze.unfrozen-other", "player", target.getName());
        }
        if (on) {
            Compat.title(target, Text.colour(plugin.getConfig().getString("freeze.title", "")),
                    Text.colour(plugin.getConfig().getString("freeze.subtitle", "")), 10, 100, 20);
        }
        plugin.staffBroadcast(plugin.messages().get(on ? "freeze.staff-frozen" : "freeze.staff-unfrozen",
                "staff", by, "player", target.getName()));
        plugin.audit(by, (on ? "freeze " : "unfreeze ") + target.getName());
    }

    public void unfreezeAll() {
        // Only online players are messaged; unlike toggle, this sends no staff broadcast and
        // writes no audit line.
        for (UUID id : frozen) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) plugin.messages().send(p, "freeze.unfrozen");
        }
        frozen.clear();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom(), to = event.getTo();
        // Only x, y and z are compared, so turning in place is allowed; an event without a
        // destination is ignored.
        if (to != null && isFrozen(event.getPlayer().getUniqueId())
                && (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!isFrozen(event.getPlayer().getUniqueId())) return;
        // The root is the text after the slash, up to the first space, lowercased; "/msg Bob hi"
        // gives "msg". It is compared case-insensitively with each allowed entry, so an empty list
        // blocks every command.
        String root = event.getMessage().substring(1).split(" ")[0].toLowerCase(Locale.ROOT);
        for (String allowed : plugin.getConfig().getStringList("freeze.allowed-commands")) {
            if (root.equalsIgnoreCase(allowed)) return;
        }
        event.setCancelled(true);
        plugin.messages().send(event.getPlayer(), "freeze.command-blocked");
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBreak(BlockBreakEvent event) {
        if (isFrozen(event.getPlayer().getUniqueId())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlace(BlockPlaceEvent event) {
        if (isFrozen(event.getPlayer().getUniqueId())) event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        // remove returns false for a player who was not frozen, and then nothing else happens.
        if (!frozen.remove(p.getUniqueId())) return;
        String command = plugin.getConfig().getString("freeze.logout-command", "");
        if (command != null && !command.isEmpty()) {
            // Runs as the console with {player} replaced by the name, so "ban {player}" becomes
            // "ban Steve".
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", p.getName()));
        }
        plugin.staffBroadcast(plugin.messages().get("freeze.logout", "player", p.getName()));
    }
}
