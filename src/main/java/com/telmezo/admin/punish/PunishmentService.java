/*
 * Turns staff commands into recorded punishments and enforces them on the server. parse converts
 * command arguments into a Request, and apply checks its guards against the PunishmentStore,
 * stores the record, then enforces, broadcasts and audits it; for a warning it also runs the
 * escalation ladder, which feeds new Requests back through apply under the console sender. unban,
 * unbanIp, unmute and unwarn look up the active records, lift them through the store and announce
 * the lift. Three event listeners read the same store to refuse banned logins, cancel muted chat
 * and block messaging commands for muted players. screen and expires render the texts shown on
 * kicks, login denials and mute reminders.
 */
package com.telmezo.admin.punish;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * The punishment engine: validating, recording ({@link PunishmentStore}),
 * announcing, kicking, and enforcing bans, mutes and warning escalation.
 *
 * <p>The login gate is {@link #onLogin}: it denies banned accounts (directly
 * and through their current address) with a configurable, token-aware screen.
 */
public final class PunishmentService implements Listener {

    private final ForgeAdminPlugin plugin;
    /**
     * One store per service, created in the constructor; every guard, lift and listener in this
     * class reads and writes through it.
     */
    private final PunishmentStore store;

    /**
     * Shared by every caller of when, including the asynchronous login and chat listeners, so all
     * access goes through the synchronized block in when.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public PunishmentService(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
        this.store = new PunishmentStore(plugin);
    }

    public PunishmentStore store() {
        return store;
    }

    /** A punishment request as parsed from command arguments. */
    public static final class Request {
        /**
         * Set from the verb, but parse replaces a temporary type with its permanent sibling when
         * the duration is zero.
         */
        public Punishment.Type type;
        public UUID target;       // null for IP bans resolved from a raw address
        public String targetName;
        /**
         * Stays empty for non-IP types; for IP types it holds either the raw address typed by
         * staff or the target's last known address.
         */
        public String ip = "";
        public String reason;
        public long duration;     // 0 = permanent
        public boolean silent;
    }

    /**
     * Parses command arguments into a {@link Request}.
     *
     * <p>Accepted shape: {@code <player|ip> [duration] [-s] [reason]}. An IP
     * token is only accepted for IP bans; {@code -s} must directly precede the
     * reason, and the reason is optional.
     *
     * @param needsDuration whether this verb takes a duration argument
     */
    public Request parse(CommandSender staff, Punishment.Type type, String[] args, boolean needsDuration) {
        if (args.length < 1) {
            throw new IllegalArgumentException(plugin.messages().get("usage", "usage", usage(type)));
        }
        Request r = new Request();
        r.type = type;
        int index = 0;

        // The first argument is always the target. A raw address is only taken as-is for IP types;
        // for every other type an address-looking token is resolved as a player name and fails if
        // no such player has joined.
        String targetInput = args[index++];
        if (type.ip() && Text.looksLikeIp(targetInput)) {
            r.ip = targetInput;
            r.targetName = targetInput;
        } else {
            r.target = plugin.players().uuid(targetInput);
            if (r.target == null) {
                throw new IllegalArgumentException(plugin.messages()
                        .get("player-never-joined", "input", targetInput));
            }
            r.targetName = plugin.players().name(r.target);
            if (type.ip()) {
                // Banning an account by IP uses the address it last joined from, so a player with
                // no recorded address is refused just like one who never joined.
                r.ip = plugin.players().get(r.target).lastIp();
                if (r.ip.isEmpty()) {
                    throw new IllegalArgumentException(plugin.messages()
                            .get("player-never-joined", "input", targetInput));
                }
            }
        }

        if (needsDuration) {
            // A duration verb given only a target falls back to the usage message rather than a
            // default duration.
            if (args.length <= index) {
                throw new IllegalArgumentException(plugin.messages().get("usage", "usage", usage(type)));
            }
            r.duration = Text.parseDuration(args[index]);
            if (r.duration < 0) {
                throw new IllegalArgumentException(plugin.messages()
                        .get("invalid-duration", "input", args[index]));
            }
            index++;
            // A zero duration means "permanent" by this plugin's syntax.
            if (r.duration == 0) r.type = permanentOf(type);
        }

        // Everything after the target and optional duration is a mutable copy, so the -s flag can
        // be removed before the rest is joined into the reason.
        List<String> rest = new ArrayList<String>(Arrays.asList(args).subList(index, args.length));
        if (!rest.isEmpty() && rest.get(0).equalsIgnoreCase("-s")) {
            // The flag is consumed even without the silent permission, so it never leaks into the
            // reason; the punishment is then simply announced publicly.
            if (staff.hasPermission("forgeadmin.punish.silent")) r.silent = true;
            rest.remove(0);
        }
        r.reason = rest.isEmpty()
                ? plugin.getConfig().getString("punishments.default-reason", "Breaking the rules")
                : Text.join(rest, " ");
        // Reasons are cut to their first 200 characters, so a 250-character reason keeps
        // characters 0 through 199.
        if (r.reason.length() > 200) r.reason = r.reason.substring(0, 200);

        // The configured ceiling on temporary punishments, bypassed by the override permission.
        if (r.duration > 0 && !staff.hasPermission("forgeadmin.punish.override")) {
            // Both mute types share the max-tempmute ceiling, and every other type uses
            // max-tempban, including a temporary IP ban.
            String maxKey = type.mute() ? "max-tempmute" : "max-tempban";
            long max = Text.parseDuration(plugin.getConfig().getString("punishments." + maxKey, ""));
            // A missing or empty ceiling gives a non-positive max, which the max > 0 test treats
            // as no limit. With a ceiling of 7 days, a 10-day tempban from staff without the
            // override permission is rejected.
            if (max > 0 && r.duration > max) {
                throw new IllegalArgumentException(plugin.messages()
                        .get("punish.max-duration", "max", Text.formatDuration(max)));
            }
        }
        return r;
    }

    /** The permanent sibling of a temporary type (identity for permanent ones). */
    private static Punishment.Type permanentOf(Punishment.Type type) {
        switch (type) {
            case TEMPBAN: return Punishment.Type.BAN;
            case TEMPIPBAN: return Punishment.Type.IPBAN;
            case TEMPMUTE: return Punishment.Type.MUTE;
            default: return type;
        }
    }

    private static String usage(Punishment.Type type) {
        switch (type) {
            case TEMPBAN: return "/tempban <player> <duration> [-s] [reason]";
            case TEMPIPBAN: return "/tempipban <player|ip> <duration> [-s] [reason]";
            case TEMPMUTE: return "/tempmute <player> <duration> [-s] [reason]";
            case BAN: return "/ban <player> [-s] [reason]";
            case IPBAN: return "/ipban <player|ip> [-s] [reason]";
            case MUTE: return "/mute <player> [-s] [reason]";
            case KICK: return "/kick <player> [-s] [reason]";
            default: return "/warn <player> [-s] [reason]";
        }
    }

    /**
     * Applies a request: validates, records, enforces, announces, and (for
     * warnings) runs the escalation ladder.
     *
     * @param staff who is punishing (a player, or console)
     * @throws IllegalArgumentException on a validation failure or the guards
     *                                  (exemption, already-punished)
     */
    public Punishment apply(CommandSender staff, Request r) {
        long now = System.currentTimeMillis();
        // Only account punishments have a UUID; raw-address IP bans have none, so they skip the
        // exemption check and the name-ban and mute guards.
        Player online = r.target == null ? null : Bukkit.getPlayer(r.target);

        // Exemption only protects a target who is online at this moment; an offline exempt player
        // can still be punished.
        if (online != null && online.hasPermission("forgeadmin.exempt")
                && !staff.hasPermission("forgeadmin.punish.override")) {
            throw new IllegalArgumentException(plugin.messages().get("exempt", "player", r.targetName));
        }
        // The ban guard only covers name bans, so an account can hold a name ban and an IP ban at
        // once. Since the type was already normalised in parse, BAN and TEMPBAN are both checked.
        if (r.target != null && (r.type == Punishment.Type.BAN || r.type == Punishment.Type.TEMPBAN)) {
            Punishment existing = store.activeBan(r.target, now);
            if (existing != null) {
                throw new IllegalArgumentException(plugin.messages().get("punish.already-banned",
                        "target", r.targetName, "id", String.valueOf(existing.id)));
            }
        }
        if (r.target != null && r.type.mute()) {
            Punishment existing = store.activeMute(r.target, now);
            if (existing != null) {
                throw new IllegalArgumentException(plugin.messages().get("punish.already-muted",
                        "target", r.targetName, "id", String.valueOf(existing.id)));
            }
        }
        // The address guard runs for both IP types whether the target came from a name or a raw
        // address, so one address never holds two active IP bans.
        if (r.type.ip() && store.activeIpBan(r.ip, now) != null) {
            throw new IllegalArgumentException(plugin.messages().get("punish.already-banned",
                    "target", r.ip, "id", String.valueOf(store.activeIpBan(r.ip, now).id)));
        }

        UUID staffId = staff instanceof Player ? ((Player) staff).getUniqueId() : null;
        // The store assigns the id and turns r.duration into the expiry; the returned record is
        // what is enforced, broadcast and audited.
        Punishment p = store.add(r.type, r.target, r.targetName, r.ip, staffId, staffName(staff),
                r.reason, now, r.duration, r.silent);

        enforce(p, now);
        broadcast(p);

        // Audit line example: a 1-day tempban on Steve becomes "tempban #12 Steve for <1 day
        // formatted>: reason", with the address in brackets only for IP bans.
        plugin.audit(staffName(staff), p.type.name().toLowerCase(Locale.ROOT)
                + " #" + p.id + " " + p.targetName
                + (p.ip.isEmpty() ? "" : " [" + p.ip + "]")
                + (p.permanent() ? "" : " for " + Text.formatDuration(p.expires - now))
                + ": " + p.reason);

        // Escalation runs after the new warning is stored, so the count it reads includes this
        // warning.
        if (p.type == Punishment.Type.WARN && r.target != null) escalate(r.target, r.targetName, now);
        return p;
    }

    /** Activates the in-game enforcement of one punishment. */
    private void enforce(Punishment p, long now) {
        switch (p.type) {
            case BAN:
            case TEMPBAN: {
                // Kicking shows the same ban screen as the login gate, so the online player and a
                // later login see matching text.
                Player online = Bukkit.getPlayer(p.target);
                if (online != null) online.kickPlayer(screen("punishments.ban-screen", p, now));
                // The vanilla ban list is a mirror, not the source of truth.
                if (plugin.getConfig().getBoolean("punishments.mirror-vanilla-bans", false)) {
                    try {
                        BanList bans = Bukkit.getBanList(BanList.Type.NAME);
                        // The vanilla entry takes the reason with colour codes stripped and a null
                        // date for permanent bans; any failure is swallowed so the plugin's own
                        // ban still stands.
                        bans.addBan(p.targetName, Text.strip(p.reason),
                                p.permanent() ? null : new Date(p.expires), p.staffName);
                    } catch (Throwable ignored) { }
                }
                break;
            }
            case IPBAN:
            case TEMPIPBAN:
                // Kicks every online player on the banned address.
                for (Player online : new ArrayList<Player>(Bukkit.getOnlinePlayers())) {
                    if (online.getAddress() != null && online.getAddress().getAddress() != null
                            && p.ip.equals(online.getAddress().getAddress().getHostAddress())) {
                        online.kickPlayer(screen("punishments.ipban-screen", p, now));
                    }
                }
                break;
            case MUTE:
            case TEMPMUTE: {
                Player online = Bukkit.getPlayer(p.target);
                // A mute has no instant effect beyond this notice; blocking is done by onChat and
                // onCommand on each message.
                if (online != null) {
                    online.sendMessage(plugin.messages().get("punish.muted-chat",
                            "reason", p.reason, "expires", expires(p, now)));
                }
                break;
            }
            case KICK: {
                Player online = Bukkit.getPlayer(p.target);
                if (online != null) online.kickPlayer(screen("punishments.kick-screen", p, now));
                break;
            }
            case WARN: {
                Player online = Bukkit.getPlayer(p.target);
                if (online != null) {
                    Compat.title(online, plugin.messages().raw("punish.warned-screen-title"),
                            plugin.messages().raw("punish.warned-screen-subtitle", "reason", p.reason), 10, 80, 20);
                    Compat.sound(online, 1.0f, 0.8f, "ENTITY_ENDER_DRAGON_GROWL", "ENDERDRAGON_GROWL", "ENTITY_VILLAGER_NO");
                }
                break;
            }
            default:
                break;
        }
    }

    /** Renders a kick/login screen for a punishment from the config entry at {@code key}. */
    public String screen(String key, Punishment p, long now) {
        String appeal = plugin.getConfig().getString("punishments.appeal-message", "");
        String raw = plugin.getConfig().getString(key, "&cPunished: {reason}");
        // Literal backslash-n sequences in the config text become real line breaks before the
        // placeholders are filled and colour codes applied; a missing entry falls back to a red
        // "Punished:" line with the reason.
        return Text.colour(Text.fill(raw.replace("\\n", "\n"),
                "reason", p.reason, "staff", p.staffName,
                "duration", p.permanent() ? plugin.messages().raw("permanent") : Text.formatDuration(p.remaining(now)),
                "expires", expires(p, now), "id", String.valueOf(p.id), "appeal", appeal));
    }

    /** The expiry as text: "permanent", or the remaining duration followed by the expiry date. */
    public String expires(Punishment p, long now) {
        if (p.permanent()) return plugin.messages().raw("permanent");
        // For a temporary punishment this gives the remaining duration followed by the absolute
        // expiry formatted by when, in brackets.
        return Text.formatDuration(p.remaining(now)) + " (" + when(p.expires) + ")";
    }

    /** Broadcasts a punishment as a chat line. */
    private void broadcast(Punishment p) {
        // The message key follows the type name, for example TEMPIPBAN becomes "punish.tempipban".
        String key = "punish." + p.type.name().toLowerCase(Locale.ROOT);
        String duration = p.permanent() ? plugin.messages().raw("permanent")
                : Text.formatDuration(p.expires - p.created);
        // Only warnings get a count, taken over all active warnings with no age cutoff, so it can
        // differ from the windowed count used by escalate.
        int count = p.type == Punishment.Type.WARN && p.target != null
                ? store.activeWarnings(p.target, 0).size() : 0;
        String message = plugin.messages().get(key,
                "target", p.targetName, "staff", p.staffName, "reason", p.reason,
                "duration", duration, "count", String.valueOf(count));
        // A silent punishment, or broadcasting switched off in config, turns the announcement into
        // a staff-only line.
        announce(message, p.silent || !plugin.getConfig().getBoolean("punishments.broadcast", true));
    }

    /**
     * Chat + console announcement. When {@code staffOnly} the line goes,
     * tagged as silent, to online staff (and the console) only.
     */
    public void announce(String message, boolean staffOnly) {
        if (!staffOnly) {
            Bukkit.broadcastMessage(message);
            Bukkit.getConsoleSender().sendMessage(message);
            return;
        }
        String tagged = plugin.messages().raw("punish.silent-tag") + message;
        // In staff-only mode the silent tag is prefixed to the line, and only players holding
        // forgeadmin.staff receive it.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("forgeadmin.staff")) p.sendMessage(tagged);
        }
        Bukkit.getConsoleSender().sendMessage(tagged);
    }

    /** Lifts a name ban. */
    public Punishment unban(CommandSender staff, UUID target, String targetName, String reason) {
        // Only an active name ban for this UUID is found; an IP ban on the same player is lifted
        // by unbanIp instead.
        Punishment p = store.activeBan(target, System.currentTimeMillis());
        if (p == null) {
            throw new IllegalArgumentException(plugin.messages().get("punish.not-banned", "target", targetName));
        }
        store.lift(p, staffName(staff), reason, System.currentTimeMillis());
        // The vanilla pardon is attempted only when mirroring is on, so a vanilla ban added while
        // mirroring was off stays until removed by hand.
        if (plugin.getConfig().getBoolean("punishments.mirror-vanilla-bans", false)) {
            try { Bukkit.getBanList(BanList.Type.NAME).pardon(targetName); }
            catch (Throwable ignored) { }
        }
        // A lift follows the visibility of the original punishment: lifting a silent ban is
        // announced to staff only.
        announce(plugin.messages().get("punish.unban", "target", targetName, "staff", staffName(staff)), p.silent);
        plugin.audit(staffName(staff), "unban #" + p.id + " " + targetName + (reason == null ? "" : ": " + reason));
        return p;
    }

    /** Lifts an IP ban by the punished address. */
    public Punishment unbanIp(CommandSender staff, String ip, String reason) {
        // The lookup is by exact address string, so the address must match the stored one
        // character for character.
        Punishment p = store.activeIpBan(ip, System.currentTimeMillis());
        if (p == null) {
            throw new IllegalArgumentException(plugin.messages().get("punish.not-banned", "target", ip));
        }
        store.lift(p, staffName(staff), reason, System.currentTimeMillis());
        announce(plugin.messages().get("punish.unbanip", "target", ip, "staff", staffName(staff)), p.silent);
        plugin.audit(staffName(staff), "unbanip #" + p.id + " " + ip);
        return p;
    }

    /** Lifts a mute. */
    public Punishment unmute(CommandSender staff, UUID target, String targetName, String reason) {
        Punishment p = store.activeMute(target, System.currentTimeMillis());
        if (p == null) {
            throw new IllegalArgumentException(plugin.messages().get("punish.not-muted", "target", targetName));
        }
        store.lift(p, staffName(staff), reason, System.currentTimeMillis());
        announce(plugin.messages().get("punish.unmute", "target", targetName, "staff", staffName(staff)), p.silent);
        plugin.audit(staffName(staff), "unmute #" + p.id + " " + targetName);
        return p;
    }

    /** Lifts all active warnings of a player, or only the first one. */
    public int unwarn(CommandSender staff, UUID target, String targetName, boolean all) {
        // The zero lower bound means warnings of any age are considered; with all false only the
        // first one in the store's order is lifted.
        List<Punishment> warnings = store.activeWarnings(target, 0);
        if (warnings.isEmpty()) {
            throw new IllegalArgumentException(plugin.messages().get("punish.no-warnings", "target", targetName));
        }
        int removed = 0;
        long now = System.currentTimeMillis();
        for (Punishment w : warnings) {
            store.lift(w, staffName(staff), "unwarn", now);
            removed++;
            if (!all) break;
        }
        // The unwarn announcement is always staff-only, whatever the silent flag of the lifted
        // warnings.
        announce(plugin.messages().get("punish.unwarn", "count", String.valueOf(removed),
                "target", targetName, "staff", staffName(staff)), true);
        plugin.audit(staffName(staff), "unwarn " + removed + " " + targetName);
        return removed;
    }

    /** Runs the warning-threshold ladder after a new warning. */
    private void escalate(UUID target, String targetName, long now) {
        ConfigurationSection cfg = plugin.getConfig().getConfigurationSection("punishments.escalation");
        if (cfg == null || !cfg.getBoolean("enabled", false)) return;
        // With a warning-expiry set, only warnings created after now minus that span count; "0" or
        // an empty value means warnings of any age count.
        long expiry = Text.parseDuration(plugin.getConfig().getString("punishments.warning-expiry", "0"));
        int count = store.activeWarnings(target, expiry > 0 ? now - expiry : 0).size();
        for (Map<?, ?> step : cfg.getMapList("steps")) {
            Object warnings = step.get("warnings");
            Object action = step.get("action");
            if (!(warnings instanceof Number) || !(action instanceof String)) continue;
            // A step fires only when the count equals its threshold exactly, so a step at 3
            // warnings runs on the third warning and not again on the fourth. Several steps with
            // the same threshold all run.
            if (((Number) warnings).intValue() != count) continue;

            String reason = String.valueOf(step.get("reason") == null
                    ? "Reached " + count + " warnings" : step.get("reason"));
            // A missing duration, or one that parses negative, clamps to 0 and so becomes
            // permanent below; a step with action tempban and no duration issues a BAN.
            long duration = step.get("duration") == null ? 0
                    : Math.max(0, Text.parseDuration(String.valueOf(step.get("duration"))));
            Punishment.Type type;
            try {
                // The action must name a Type case, ignoring case; an unknown action skips its
                // step without stopping the ladder.
                type = Punishment.Type.valueOf(((String) action).toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                continue;
            }
            // Resolve the real type so guards and storage agree on temporariness.
            Request r = new Request();
            r.type = duration == 0 ? permanentOf(type) : type;
            r.target = target;
            r.targetName = targetName;
            r.reason = reason;
            r.duration = duration;
            if (type.ip()) {
                r.ip = plugin.players().get(target).lastIp();
                // An IP action is skipped for a player with no recorded address instead of failing
                // the whole ladder.
                if (r.ip.isEmpty()) continue;
            }
            try {
                // The step is issued through apply as the console, so it is stored, enforced,
                // broadcast and audited like a manual punishment; the escalation notice is only
                // sent when apply succeeds.
                apply(Bukkit.getConsoleSender(), r);
                announce(plugin.messages().get("punish.escalated", "target", targetName,
                        "count", String.valueOf(count), "action", type.name().toLowerCase(Locale.ROOT)), true);
            } catch (IllegalArgumentException ignored) { /* e.g. already banned — never double-stack */ }
        }
    }

    // ---- enforcement listeners --------------------------------------------

    /** The login gate: bans by account, then by address. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLogin(AsyncPlayerPreLoginEvent event) {
        // Highest priority lets this gate decide after other listeners. The account ban is checked
        // first, so an account that is both name-banned and on a banned address sees the ban
        // screen, not the IP screen.
        long now = System.currentTimeMillis();
        Punishment ban = store.activeBan(event.getUniqueId(), now);
        if (ban != null) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, screen("punishments.ban-screen", ban, now));
            return;
        }
        if (event.getAddress() != null) {
            // The address is matched in the same host-address text form that enforce compares
            // against online players.
            Punishment ipBan = store.activeIpBan(event.getAddress().getHostAddress(), now);
            if (ipBan != null) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                        screen("punishments.ipban-screen", ipBan, now));
            }
        }
    }

    /** Blocks (and reminds) muted players' chat. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // Lowest priority cancels a muted player's chat before other listeners handle it; events
        // already cancelled elsewhere are skipped by ignoreCancelled.
        long now = System.currentTimeMillis();
        Punishment mute = store.activeMute(event.getPlayer().getUniqueId(), now);
        if (mute == null) return;
        event.setCancelled(true);
        event.getPlayer().sendMessage(plugin.messages().get("punish.muted-chat",
                "reason", mute.reason, "expires", expires(mute, now)));
    }

    /** Blocks the direct-messaging and announcement back doors for muted players. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        long now = System.currentTimeMillis();
        if (store.activeMute(event.getPlayer().getUniqueId(), now) == null) return;
        // Takes the command root after the leading slash and lowercases it; a namespaced command
        // such as "/minecraft:msg Bob hi" yields "minecraft:msg", which the next line cuts to
        // "msg".
        String root = event.getMessage().substring(1).split(" ")[0].toLowerCase(Locale.ROOT);
        if (root.contains(":")) root = root.substring(root.lastIndexOf(':') + 1);
        // The match is exact on the root, so only these listed command names are blocked while
        // muted; other commands pass through.
        for (String blocked : new String[] {"me", "say", "msg", "tell", "w", "whisper", "m",
                "r", "reply", "pm", "mail", "shout", "broadcast", "bc"}) {
            if (root.equals(blocked)) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(plugin.messages().get("punish.muted-command"));
                return;
            }
        }
    }

    /** The acting name for a sender. */
    public String staffName(CommandSender sender) {
        // Players act under their own name; the console and any other non-player sender use the
        // configured console name.
        return sender instanceof Player ? sender.getName() : plugin.messages().consoleName();
    }

    /** Formats a timestamp as "yyyy-MM-dd HH:mm". */
    public static String when(long millis) {
        // SimpleDateFormat keeps internal state while formatting, so calls from the async login
        // and chat threads are serialised on the shared instance.
        synchronized (DATE) { return DATE.format(new Date(millis)); }
    }

    /** The stored data of a player. */
    public PlayerData data(UUID id) {
        // Delegates to the player data store so callers reach a player's stored data through this
        // service.
        return plugin.players().get(id);
    }
}
