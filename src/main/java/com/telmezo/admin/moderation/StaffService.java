/*
 * Relays staff-only chat, shows player commands and private messages to staff who spy on them, and
 * writes commands to the audit log. The spy toggles are stored as PlayerData flags and copied into
 * in-memory sets on join, while the staff-chat set lives only in memory. onChat runs at LOW
 * priority and cancels the public event for staff chat, so ChatService, which ignores cancelled
 * events, never formats or records those lines.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Staff chat, command spy, social spy and the command log.
 *
 * <p>The spy toggles are kept as the PlayerData flags {@code commandspy} and {@code socialspy};
 * the staff-chat toggle lasts while the server runs.
 */
public final class StaffService implements Listener {

    private final ForgeAdminPlugin plugin;
    /**
     * Concurrent sets, because onChat reads staffChat on chat threads.
     */
    private final Set<UUID> staffChat = ConcurrentHashMap.newKeySet();
    private final Set<UUID> commandSpies = ConcurrentHashMap.newKeySet();
    private final Set<UUID> socialSpies = ConcurrentHashMap.newKeySet();

    public StaffService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
    }

    /** Reads a player's spy flags back from their data. */
    public void load(Player player) {
        // Rebuilds both spy sets from the stored flags; onJoin calls it for each joining player.
        PlayerData data = plugin.players().get(player);
        set(commandSpies, player.getUniqueId(), data.flag("commandspy"));
        set(socialSpies, player.getUniqueId(), data.flag("socialspy"));
    }

    public boolean toggleStaffChat(Player player) {
        return set(staffChat, player.getUniqueId(), !staffChat.contains(player.getUniqueId()));
    }

    public boolean inStaffChat(UUID id) {
        return staffChat.contains(id);
    }

    /** Sends a staff-chat line to every online staff member and the console. */
    public void staffMessage(String senderName, String message) {
        // Colour codes are converted after the message is filled in, so codes the sender types are
        // converted too.
        String line = Text.colour(Text.fill(plugin.getConfig().getString("chat.staffchat-format", "{player}: {message}"),
                "player", senderName, "message", message));
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Recipients are chosen by permission, not by the staff-chat toggle.
            if (p.hasPermission("forgeadmin.staff")) p.sendMessage(line);
        }
        Bukkit.getConsoleSender().sendMessage(line);
    }

    public boolean toggleCommandSpy(Player player) {
        return toggleFlag(player, "commandspy", commandSpies);
    }

    public boolean toggleSocialSpy(Player player) {
        return toggleFlag(player, "socialspy", socialSpies);
    }

    /** Shows a private message to the social spies other than its two ends. */
    public void spyMessage(Player from, Player to, String message) {
        String line = plugin.messages().raw("spy.social", "from", from.getName(), "to", to.getName(), "message", message);
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The two ends are left out so neither sees the message twice.
            if (p != from && p != to && socialSpies.contains(p.getUniqueId())) p.sendMessage(line);
        }
    }

    private boolean toggleFlag(Player player, String flag, Set<UUID> set) {
        PlayerData data = plugin.players().get(player);
        // Flips the stored flag first, then mirrors it into the set and returns the new state.
        boolean on = !data.flag(flag);
        data.flag(flag, on);
        return set(set, player.getUniqueId(), on);
    }

    private static boolean set(Set<UUID> set, UUID id, boolean on) {
        if (on) set.add(id);
        else set.remove(id);
        return on;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        load(event.getPlayer());
    }

    /** Staff chat by toggle or prefix, instead of public chat. */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player p = event.getPlayer();
        // Without forgeadmin.staff the event is left alone even if the player is still in the
        // toggle set.
        if (!p.hasPermission("forgeadmin.staff")) return;
        String message = event.getMessage();
        String prefix = plugin.getConfig().getString("chat.staffchat-prefix", "");
        // An empty prefix turns the prefix route off.
        boolean prefixed = prefix != null && !prefix.isEmpty() && message.startsWith(prefix);
        if (!prefixed && !staffChat.contains(p.getUniqueId())) return;
        event.setCancelled(true);
        // The prefix is cut and the rest trimmed, so with prefix # the text "#staff only" is sent
        // as "staff only".
        staffMessage(p.getName(), prefixed ? message.substring(prefix.length()).trim() : message);
    }

    /** Command spy and command log, skipping general.spy-ignored-commands. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // At MONITOR with ignoreCancelled, only commands no other handler cancelled are logged or
        // spied on.
        Player p = event.getPlayer();
        String command = event.getMessage();
        // Drops the slash, takes the first word, lowercases it and cuts any namespace:
        // "/Plugin:MSG Bob hi" gives "msg".
        String root = command.substring(1).split(" ")[0].toLowerCase(Locale.ROOT);
        root = root.substring(root.lastIndexOf(':') + 1);
        for (String ignored : plugin.getConfig().getStringList("general.spy-ignored-commands")) {
            if (ignored.equalsIgnoreCase(root)) return;
        }
        if (plugin.getConfig().getBoolean("general.command-log", true)) {
            // The logged text is the whole command with its arguments.
            plugin.audit().log("commands", p.getName() + ": " + command);
        }
        String line = plugin.messages().raw("spy.command", "player", p.getName(), "command", command);
        for (Player spy : Bukkit.getOnlinePlayers()) {
            if (spy != p && commandSpies.contains(spy.getUniqueId())) spy.sendMessage(line);
        }
    }
}
