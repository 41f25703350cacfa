/*
 * Filters, formats and records public chat from the asynchronous chat event. onChat passes each
 * message from a player without the bypass to check, which applies lock, slow mode, spam, word and
 * link rules and either refuses it (cancelling the event and telling the sender) or returns the
 * text to send. Only then are the format, mention sounds and the recent list applied. locked, slow
 * and last are read on chat threads while staff commands change them. onChat ignores cancelled
 * events, so lines cancelled earlier, such as staff chat, never reach it.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Public chat: clear, lock and slow mode, the word, advertising, caps and spam filters (all skipped
 * with forgeadmin.bypass.chat), chat.format with Vault and PlaceholderAPI, mentions, and the last
 * 60 lines for the recent-chat menu.
 */
public final class ChatService implements Listener {

    private static final Pattern LINK = Pattern.compile(
            "(?i)\\b(\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?|(https?://)?([a-z0-9-]+\\.)+[a-z]{2,}(/\\S*)?)");

    private final ForgeAdminPlugin plugin;
    /**
     * Guarded by synchronizing on itself, because onChat adds from chat threads while recent()
     * copies it.
     */
    private final ArrayDeque<Line> recent = new ArrayDeque<Line>();
    /**
     * Only messages that check accepts are stored, so a refused message never restarts the
     * slow-mode or spam timers.
     */
    private final Map<UUID, Last> last = new ConcurrentHashMap<UUID, Last>();
    private volatile boolean locked;
    /**
     * Starts from chat.slowmode-seconds; setSlow changes only this field, not the config.
     */
    private volatile int slow;

    public ChatService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
        this.slow = plugin.getConfig().getInt("chat.slowmode-seconds", 0);
    }

    public static final class Line {
        public final UUID player;
        public final String name;
        public final String message;
        public final long time;

        Line(UUID player, String name, String message, long time) {
            this.player = player;
            this.name = name;
            this.message = message;
            this.time = time;
        }
    }

    /** A player's last message that got through. */
    private static final class Last {
        long time;
        String text;
        /**
         * text is the message before censoring or caps lowering; repeats counts consecutive
         * accepted messages equal to it ignoring case, this one included.
         */
        int repeats;
    }

    public void clear(String staff) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Bypass holders are skipped and keep their history; everyone else gets 100 blank
            // lines.
            if (p.hasPermission("forgeadmin.bypass.chat")) continue;
            for (int i = 0; i < 100; i++) p.sendMessage(" ");
        }
        Bukkit.broadcastMessage(plugin.messages().get("chat.cleared", "staff", staff));
        plugin.audit(staff, "chat clear");
    }

    public boolean locked() {
        return locked;
    }

    public void setLocked(boolean locked, String staff) {
        this.locked = locked;
        Bukkit.broadcastMessage(plugin.messages().get(locked ? "chat.locked" : "chat.unlocked", "staff", staff));
        plugin.audit(staff, locked ? "chat lock" : "chat unlock");
    }

    public int slowSeconds() {
        return slow;
    }

    public void setSlow(int seconds, String staff) {
        // Negative input becomes 0, which turns slow mode off and picks chat.slow-off.
        slow = Math.max(0, seconds);
        Bukkit.broadcastMessage(plugin.messages().get(slow > 0 ? "chat.slow-on" : "chat.slow-off",
                "seconds", String.valueOf(slow), "staff", staff));
        plugin.audit(staff, "chat slow " + slow);
    }

    /** The last 60 public chat lines, oldest first, in a new list. */
    public List<Line> recent() {
        synchronized (recent) {
            return new ArrayList<Line>(recent);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player p = event.getPlayer();
        long now = System.currentTimeMillis();
        String message = event.getMessage();
        // Bypass holders skip every rule, the lock included, and are not tracked in last.
        if (!p.hasPermission("forgeadmin.bypass.chat")) {
            message = check(p, message, now);
            if (message == null) {
                event.setCancelled(true);
                return;
            }
            event.setMessage(message);
        }
        FileConfiguration c = plugin.getConfig();
        String format = c.getString("chat.format", "");
        if (format != null && !format.isEmpty()) {
            format = Text.fill(format, "prefix", plugin.hooks().prefix(p), "suffix", plugin.hooks().suffix(p));
            // Placeholders are resolved before colouring, then each % is doubled because the
            // format is used as a format string: "100%" becomes "100%%" and prints as "100%".
            format = Text.colour(plugin.hooks().placeholders(p, format)).replace("%", "%%");
            // The markers become %1$s and %2$s only after the doubling, so they stay live
            // arguments.
            event.setFormat(format.replace("{player}", "%1$s").replace("{message}", "%2$s"));
        }
        if (c.getBoolean("chat.mentions", false)) {
            // A mention is a substring match on the lowercased message, so "hi bob" pings Bob; the
            // sender is skipped.
            String lower = message.toLowerCase(Locale.ROOT);
            for (Player o : Bukkit.getOnlinePlayers()) {
                if (o != p && lower.contains(o.getName().toLowerCase(Locale.ROOT))) {
                    Compat.sound(o, 1f, 1.2f, "ENTITY_EXPERIENCE_ORB_PICKUP", "ORB_PICKUP");
                }
            }
        }
        synchronized (recent) {
            recent.addLast(new Line(p.getUniqueId(), p.getName(), message, now));
            while (recent.size() > 60) recent.removeFirst();
        }
    }

    /** The message as it may be sent, or null (the player told why) when refused. */
    private String check(Player p, String message, long now) {
        FileConfiguration c = plugin.getConfig();
        Last l = last.get(p.getUniqueId());
        String original = message, refusal = null;
        // Lock, slow mode and spam form one chain, so only the first that applies is reported;
        // word and link checks run only while nothing has refused.
        if (locked) {
            refusal = plugin.messages().get("chat.is-locked");
        } else if (l != null && slow > 0 && now - l.time < slow * 1000L) {
            // The wait is rounded up: last accepted at 10000 ms, slow 5, now 12300 gives
            // (10000+5000-12300+999)/1000 = 3.
            refusal = plugin.messages().get("chat.slow-wait",
                    "seconds", String.valueOf((l.time + slow * 1000L - now + 999) / 1000));
        } else if (l != null && c.getBoolean("chat.anti-spam", false)
                && (now - l.time < c.getLong("chat.spam-interval-ms", 1000)
                || original.equalsIgnoreCase(l.text) && l.repeats >= c.getInt("chat.spam-repeat-limit", 3))) {
            // Spam means within chat.spam-interval-ms of the last accepted message, or the same
            // text ignoring case once repeats has reached the limit; with limit 3, "same", "same",
            // "Same" pass and the fourth is refused.
            refusal = plugin.messages().get("chat.spam");
        }
        if (refusal == null && c.getBoolean("chat.filter-enabled", false)) {
            boolean censor = "CENSOR".equalsIgnoreCase(c.getString("chat.filter-mode", "BLOCK"));
            for (String word : c.getStringList("chat.filter-words")) {
                // A word matches as a substring ignoring case, so "darn" also matches inside
                // "darnit".
                if (word.isEmpty() || !message.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) continue;
                if (!censor) {
                    refusal = plugin.messages().get("chat.filtered");
                    break;
                }
                // Each occurrence in any case becomes one asterisk per character: "oh DARN it"
                // gives "oh **** it".
                message = message.replaceAll("(?i)" + Pattern.quote(word), word.replaceAll(".", "*"));
            }
        }
        if (refusal == null && c.getBoolean("chat.anti-advertising", false)) {
            Matcher m = LINK.matcher(message);
            while (refusal == null && m.find()) {
                if (!whitelisted(m.group().toLowerCase(Locale.ROOT))) refusal = plugin.messages().get("chat.advertising");
            }
        }
        if (refusal != null) {
            p.sendMessage(refusal);
            return null;
        }
        // Caps lowering never refuses and runs only on accepted messages at least
        // chat.caps-minimum-length long.
        if (c.getBoolean("chat.anti-caps", false) && message.length() >= c.getInt("chat.caps-minimum-length", 6)) {
            int letters = 0, caps = 0;
            for (char ch : message.toCharArray()) {
                if (Character.isLetter(ch)) letters++;
                if (Character.isUpperCase(ch)) caps++;
            }
            // Whole-number percent test: "STOP THAT Now" has 9 capitals in 11 letters, 900 >= 770
            // at 70, so it is lowered.
            if (letters > 0 && caps * 100 >= letters * c.getInt("chat.caps-percent", 70)) {
                message = message.toLowerCase(Locale.ROOT);
            }
        }
        Last next = new Last();
        next.time = now;
        next.text = original;
        next.repeats = l != null && original.equalsIgnoreCase(l.text) ? l.repeats + 1 : 1;
        last.put(p.getUniqueId(), next);
        return message;
    }

    private boolean whitelisted(String link) {
        for (String allowed : plugin.getConfig().getStringList("chat.advertising-whitelist")) {
            if (!allowed.isEmpty() && link.matches("(https?://)?([a-z0-9-]+\\.)*" + Pattern.quote(allowed.toLowerCase(Locale.ROOT)) + "([/:].*)?")) return true;
        }
        return false;
    }
}
