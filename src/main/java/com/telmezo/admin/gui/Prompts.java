/*
 * Keeps at most one pending free-text question per player, keyed by UUID, and takes the player's
 * next chat message as the answer. ask closes the inventory, stores the callback with a deadline
 * sixty seconds ahead, and prints the question with a clickable cancel. onChat removes the entry,
 * cancels the chat event so the text is not broadcast, and hands the text to the main thread,
 * which answers, cancels or reports expiry. cancel, waiting and onQuit read or drop entries in the
 * same map, and every access to it is synchronized because chat events arrive off the main thread.
 */
package com.telmezo.admin.gui;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Chat;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Lets a staff member type a free-text answer (a custom punish reason, a kick message) into
 * chat.
 *
 * Only one prompt per player, it expires after a minute, and "cancel" backs out safely.
 */
public final class Prompts implements Listener {

    private static final long EXPIRES_MILLIS = 60_000L;

    private final ForgeAdminPlugin plugin;

    /**
     * Holds one outstanding prompt: its callback, its absolute expiry time in epoch milliseconds,
     * and an optional cancel action.
     */
    private static final class Pending {
        final Answer answer;
        final long expires;
        final Runnable cancel;

        Pending(Answer answer, long expires, Runnable cancel) {
            this.answer = answer;
            this.expires = expires;
            this.cancel = cancel;
        }
    }

    /**
     * onChat calls implementations on the main thread. When one throws IllegalArgumentException,
     * its message is sent to the player and the cancel action runs, so the prompt is not asked
     * again.
     */
    public interface Answer {
        /** Called with the typed text. Throw IllegalArgumentException to reject it. */
        void answer(Player player, String text);
    }

    private final Map<UUID, Pending> pending = new HashMap<>();

    public Prompts(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    public void ask(Player player, String question, Answer answer, Runnable onCancel) {
        player.closeInventory();
        synchronized (pending) {
            // A second ask for the same player replaces the earlier entry without running its
            // cancel action.
            pending.put(player.getUniqueId(), new Pending(answer,
                    System.currentTimeMillis() + EXPIRES_MILLIS, onCancel));
        }
        player.sendMessage(Text.colour("&8&m                                              "));
        player.sendMessage(plugin.messages().prefix() + Text.colour(question));
        Chat.send(player, "&7Type your answer in chat, or",
                Chat.Button.run("&c[Cancel]", "/fa cancel", "&7Go back without changing anything"));
        player.sendMessage(Text.colour("&8&m                                              "));
        Compat.sound(player, 0.8f, 1.4f, "BLOCK_NOTE_BLOCK_HAT", "BLOCK_NOTE_HAT", "NOTE_STICKS");
    }

    /**
     * Returns false when nothing is pending. Expired entries still count here, because this method
     * does not check expiry.
     */
    public boolean cancel(Player player) {
        Pending p;
        synchronized (pending) { p = pending.remove(player.getUniqueId()); }
        if (p == null) return false;
        player.sendMessage(Text.colour(plugin.messages().prefix() + "&7Cancelled."));
        if (p.cancel != null) p.cancel.run();
        return true;
    }

    public boolean waiting(UUID id) {
        synchronized (pending) {
            Pending p = pending.get(id);
            // Expired entries report false but stay in the map until a chat message, cancel or
            // quit removes them.
            return p != null && p.expires > System.currentTimeMillis();
        }
    }

    /**
     * LOWEST priority makes this run first among chat listeners, so the event is cancelled before
     * later listeners handle it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Pending p;
        // The entry is removed before anything else, so each chat message answers at most one
        // prompt.
        synchronized (pending) { p = pending.remove(event.getPlayer().getUniqueId()); }
        if (p == null) return;
        event.setCancelled(true);
        final Player player = event.getPlayer();
        final String text = event.getMessage().trim();
        // The scheduler moves the work to the main thread. Online status and expiry are checked
        // again there because time passes before the task runs.
        Bukkit.getScheduler().runTask(plugin, new Runnable() {
            @Override public void run() {
                if (!player.isOnline()) return;
                if (p.expires < System.currentTimeMillis()) {
                    // Reuses the configured cooldown message, filling seconds with 0 and then
                    // removing the resulting "0s" text.
                    player.sendMessage(plugin.messages().get("cooldown", "seconds", "0").replace("0s", ""));
                    return;
                }
                // Typing cancel in any letter case backs out, with the same message and cancel
                // action as cancel().
                if (text.equalsIgnoreCase("cancel")) {
                    player.sendMessage(Text.colour(plugin.messages().prefix() + "&7Cancelled."));
                    if (p.cancel != null) p.cancel.run();
                    return;
                }
                try {
                    p.answer.answer(player, text);
                } catch (IllegalArgumentException e) {
                    player.sendMessage(e.getMessage());
                    if (p.cancel != null) p.cancel.run();
                }
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the entry on quit keeps departed players out of the map. Their cancel action is
        // not run.
        synchronized (pending) { pending.remove(event.getPlayer().getUniqueId()); }
    }
}
