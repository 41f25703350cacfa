/*
 * Base class for the plugin's commands, acting as both the Bukkit executor and the tab completer.
 * onCommand checks the command's permission or the wildcard, lowercases the label and hands off to
 * the subclass's run. Helpers reject bad input by throwing IllegalArgumentException. onCommand
 * catches it and shows its message, or the usage text when the message is null. Any other runtime
 * exception gets a generic reply and a console warning. Tab completion filters the subclass's
 * options by the last argument, ignoring case, and sorts them.
 */
package com.telmezo.admin.command;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public abstract class Cmd implements CommandExecutor, TabCompleter {

    protected final ForgeAdminPlugin plugin;
    /**
     * A null permission skips the permission check in both onCommand and onTabComplete.
     */
    private final String permission;
    private final String usage;

    protected Cmd(ForgeAdminPlugin plugin, String permission, String usage) {
        this.plugin = plugin;
        this.permission = permission;
        this.usage = usage;
    }

    protected abstract void run(CommandSender sender, String label, String[] args);

    protected List<String> complete(CommandSender sender, String[] args) {
        // By default only the first argument completes, offering online player names.
        return args.length == 1 ? players() : Collections.<String>emptyList();
    }

    public String permission() { return permission; }

    public String usageText() { return usage; }

    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Holding "forgeadmin.*" passes the check for every command.
        if (permission != null && !sender.hasPermission(permission) && !sender.hasPermission("forgeadmin.*")) {
            plugin.messages().send(sender, "no-permission", "permission", permission);
            // Returning true stops Bukkit from sending its own usage message from the plugin
            // description.
            return true;
        }
        try {
            run(sender, label.toLowerCase(Locale.ROOT), args);
        } catch (IllegalArgumentException e) {
            sender.sendMessage(e.getMessage() == null
                    ? plugin.messages().get("usage", "usage", usage) : e.getMessage());
        } catch (RuntimeException e) {
            sender.sendMessage(plugin.messages().prefix() + "§cThat failed: "
                    + e.getClass().getSimpleName() + ". See the console.");
            plugin.getLogger().warning("Command /" + label + " failed: " + e);
        }
        return true;
    }

    @Override
    public final List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (permission != null && !sender.hasPermission(permission) && !sender.hasPermission("forgeadmin.*")) {
            return Collections.emptyList();
        }
        List<String> options = complete(sender, args);
        // With no arguments the prefix is empty, so every option matches; for args ["ki"], both
        // "Kim" and "kit" pass.
        String prefix = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<String>();
        for (String o : options) {
            if (o != null && o.toLowerCase(Locale.ROOT).startsWith(prefix)) out.add(o);
        }
        // The sort is case-sensitive, so "Zed" sorts before "amy".
        Collections.sort(out);
        return out;
    }

    protected void usage() {
        // onCommand catches this and sends the formatted usage line.
        throw new IllegalArgumentException(plugin.messages().get("usage", "usage", usage));
    }

    protected Player player(CommandSender sender) {
        if (!(sender instanceof Player)) {
            throw new IllegalArgumentException(plugin.messages().get("player-only"));
        }
        return (Player) sender;
    }

    protected Player online(CommandSender sender, String name) {
        // An exact name match is tried first; otherwise the loop keeps the last online player
        // whose name matches ignoring case.
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().equalsIgnoreCase(name)) target = p;
            }
        }
        // Vanished players stay hidden from non-staff senders other than themselves.
        if (target == null || (plugin.vanish().isVanished(target.getUniqueId())
                && !sender.hasPermission("forgeadmin.staff") && sender != target)) {
            // Hidden players get the same not-found message, so their presence is not revealed.
            throw new IllegalArgumentException(plugin.messages().get("player-not-found", "input", name));
        }
        return target;
    }

    protected UUID known(String name) {
        UUID id = plugin.players().uuid(name);
        if (id == null) {
            throw new IllegalArgumentException(plugin.messages().get("player-never-joined", "input", name));
        }
        return id;
    }

    protected Player targetOrSelf(CommandSender sender, String[] args, int index, String othersPermission) {
        // The index counts from zero, so with index 0, "/cmd Bob" targets Bob and needs
        // othersPermission, while a bare "/cmd" targets the sender, and a console sender gets the
        // player-only error.
        if (args.length > index) {
            if (!sender.hasPermission(othersPermission) && !sender.hasPermission("forgeadmin.*")) {
                throw new IllegalArgumentException(plugin.messages().get("no-permission",
                        "permission", othersPermission));
            }
            return online(sender, args[index]);
        }
        return player(sender);
    }

    protected String forSuffix(CommandSender sender, Player target) {
        // Acting on yourself adds nothing to the message.
        return sender == target ? "" : plugin.messages().raw("player.for-other", "target", target.getName());
    }

    protected void exemptCheck(CommandSender sender, Player target) {
        // Exempt players can still target themselves, and the override permission bypasses the
        // check.
        if (target.hasPermission("forgeadmin.exempt")
                && !sender.hasPermission("forgeadmin.punish.override") && sender != target) {
            throw new IllegalArgumentException(plugin.messages().get("exempt", "player", target.getName()));
        }
    }

    protected String join(String[] args, int from) {
        // For args [a, b, c] and from 1 this gives "b c"; a start at or past the end gives "".
        return args.length <= from ? "" : Text.join(Arrays.asList(args).subList(from, args.length), " ");
    }

    protected int integer(String input) {
        try {
            // A leading sign is accepted, while decimals and values beyond the int range throw and
            // are reported as invalid numbers.
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(plugin.messages().get("invalid-number", "input", input));
        }
    }

    protected List<String> players() {
        List<String> out = new ArrayList<String>();
        for (Player p : Bukkit.getOnlinePlayers()) out.add(p.getName());
        return out;
    }

    protected List<String> knownPlayers() {
        // Online names come first; contains is case-sensitive, so a known name with different
        // casing is added again.
        List<String> out = players();
        for (String n : plugin.players().knownNames()) {
            if (!out.contains(n)) out.add(n);
        }
        return out;
    }

    protected String name(CommandSender sender) {
        // Non-player senders such as the console are shown under the configured console name.
        return sender instanceof Player ? sender.getName() : plugin.messages().consoleName();
    }
}
