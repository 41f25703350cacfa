/*
 * Registers the player-facing admin commands with a Commands registry, each as an anonymous Cmd
 * subclass whose run method handles the command and whose complete method supplies tab
 * suggestions. Most commands pick a target through targetOrSelf, which takes an argument index and
 * a separate ".others" permission, then change the Player through the Bukkit API and reply through
 * the plugin's message templates. Actions on another player for gamemode and clearinv also write
 * an audit entry, and the fly and god toggles are mirrored as flags in per-player data. Private
 * messages and replies share the static message method, which checks ignore lists and mutes and
 * records the reply pairing before delivering.
 */
package com.telmezo.admin.command;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/** Player commands: game mode, movement, health, inventory, messaging and ignore lists. */
public final class PlayerCommands {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private PlayerCommands() {
    }

    /**
     * Matches case-insensitively, either on an exact digit "0" to "3" or on a name prefix, so "c",
     * "cre" and "creative" all give CREATIVE; any other input gives null.
     */
    private static GameMode mode(String input) {
        String s = input.toLowerCase();
        // Inputs starting with "sp" are excluded here so that "sp" and "spectator" fall through to
        // the SPECTATOR check below instead of matching survival's "s".
        if (s.equals("0") || (s.startsWith("s") && !s.startsWith("sp"))) return GameMode.SURVIVAL;
        if (s.equals("1") || s.startsWith("c")) return GameMode.CREATIVE;
        if (s.equals("2") || s.startsWith("a")) return GameMode.ADVENTURE;
        if (s.equals("3") || s.startsWith("sp")) return GameMode.SPECTATOR;
        return null;
    }

    public static void register(final ForgeAdminPlugin plugin, Commands commands) {

        // Kept in a final local so the alias commands below can capture it and delegate to its run
        // method.
        final Cmd gamemode = new Cmd(plugin, "forgeadmin.player.gamemode", "/gm <survival|creative|adventure|spectator> [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                GameMode mode;
                int targetIndex;
                // The shortcut labels fix the mode and read the optional target from args[0];
                // under any other label args[0] is the mode and the target moves to args[1], so
                // "/gamemode c <player>" gives CREATIVE with targetIndex 1.
                if (label.equals("gmc")) { mode = GameMode.CREATIVE; targetIndex = 0; }
                else if (label.equals("gms")) { mode = GameMode.SURVIVAL; targetIndex = 0; }
                else if (label.equals("gma")) { mode = GameMode.ADVENTURE; targetIndex = 0; }
                else if (label.equals("gmsp")) { mode = GameMode.SPECTATOR; targetIndex = 0; }
                else {
                    if (args.length < 1) usage();
                    mode = PlayerCommands.mode(args[0]);
                    if (mode == null) usage();
                    targetIndex = 1;
                }
                // Index and ".others" permission are passed so the helper can decide between the
                // sender and a named player.
                Player t = targetOrSelf(sender, args, targetIndex, "forgeadmin.player.gamemode.others");
                t.setGameMode(mode);
                plugin.messages().send(sender, "player.gamemode", "mode", mode.name().toLowerCase(), "for", forSuffix(sender, t));
                // Changing your own mode is not audited; only acting on someone else is.
                if (t != sender) plugin.audit(name(sender), "gamemode " + mode.name().toLowerCase() + " " + t.getName());
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                // Suggests mode names for the first argument and online players for any later one.
                if (args.length == 1) return Arrays.asList("survival", "creative", "adventure", "spectator");
                return players();
            }
        };
        commands.add("gamemode", gamemode);
        // Each alias becomes its own Cmd with the same permission and a usage line built from its
        // alias name.
        for (String alias : new String[]{"gmc", "gms", "gma", "gmsp"}) {
            commands.add(alias, new Cmd(plugin, "forgeadmin.player.gamemode", "/" + alias + " [player]") {
                @Override
                protected void run(CommandSender sender, String label, String[] args) {
                    // The label is forwarded unchanged, which is what lets the label checks in the
                    // gamemode command pick the fixed mode.
                    gamemode.run(sender, label, args);
                }
            });
        }

        commands.add("fly", new Cmd(plugin, "forgeadmin.player.fly", "/fly [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player t = targetOrSelf(sender, args, 0, "forgeadmin.player.fly.others");
                // The new state is the inverse of the current allowFlight, so repeated calls
                // toggle.
                boolean on = !t.getAllowFlight();
                t.setAllowFlight(on);
                // Removing flight permission also stops any flight in progress, so the player
                // falls instead of hovering.
                if (!on) t.setFlying(false);
                // The fly state is stored in the player's data as well as on the live Player.
                plugin.players().get(t).flag("fly", on);
                plugin.messages().send(sender, on ? "player.fly-on" : "player.fly-off", "for", forSuffix(sender, t));
                // The target gets the same message with an empty "for" suffix, since it is about
                // themselves.
                if (t != sender)
                    t.sendMessage(plugin.messages().get(on ? "player.fly-on" : "player.fly-off", "for", ""));
            }
        });

        commands.add("speed", new Cmd(plugin, "forgeadmin.player.speed", "/speed <1-10|reset> [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                Player t = targetOrSelf(sender, args, 1, "forgeadmin.player.speed.others");
                // Whether the player is flying at this moment decides if fly speed or walk speed
                // changes; the other speed is left alone.
                boolean fly = t.isFlying();
                if (args[0].equalsIgnoreCase("reset")) {
                    // Reset restores the standard Bukkit defaults of 0.2 walk and 0.1 fly, setting
                    // both regardless of flight.
                    t.setWalkSpeed(0.2f);
                    t.setFlySpeed(0.1f);
                    plugin.messages().send(sender, "player.speed", "type", "Walk and fly", "speed", "default", "for", forSuffix(sender, t));
                    return;
                }
                // Clamps to 1..10, so "15" becomes 10 and "0" becomes 1.
                int value = Math.max(1, Math.min(10, integer(args[0])));
                // Fly speed is value/10, so 5 gives 0.5 and 10 gives 1.0. Walk speed starts at the
                // 0.2 default and adds 0.08 per step, so 5 gives 0.52 and 10 gives 0.92, with 1.0
                // as the upper limit.
                float speed = fly ? value / 10f : (value == 1 ? 0.2f : Math.min(1f, 0.2f + (value - 1) * 0.08f));
                if (fly) t.setFlySpeed(speed);
                else t.setWalkSpeed(speed);
                // The reported speed is the 1..10 value, not the float actually applied.
                plugin.messages().send(sender, "player.speed", "type", fly ? "Fly" : "Walk",
                        "speed", String.valueOf(value), "for", forSuffix(sender, t));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return args.length == 1 ? Arrays.asList("1", "2", "3", "5", "10", "reset") : players();
            }
        });

        commands.add("heal", new Cmd(plugin, "forgeadmin.player.heal", "/heal [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player t = targetOrSelf(sender, args, 0, "forgeadmin.player.heal.others");
                // Health is set to the maximum reported by Compat, then hunger is filled to 20
                // with saturation 10 and fire is put out.
                t.setHealth(Compat.maxHealth(t));
                t.setFoodLevel(20);
                t.setSaturation(10f);
                t.setFireTicks(0);
                // Every active potion effect is removed by type, including beneficial ones.
                for (PotionEffect effect : t.getActivePotionEffects())
                    t.removePotionEffect(effect.getType());
                plugin.messages().send(sender, "player.healed", "for", forSuffix(sender, t));
                if (t != sender)
                    t.sendMessage(plugin.messages().get("player.healed", "for", ""));
            }
        });

        commands.add("feed", new Cmd(plugin, "forgeadmin.player.feed", "/feed [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // Unlike heal, the target is not told and health, fire and effects are untouched.
                Player t = targetOrSelf(sender, args, 0, "forgeadmin.player.feed.others");
                t.setFoodLevel(20);
                t.setSaturation(10f);
                plugin.messages().send(sender, "player.fed", "for", forSuffix(sender, t));
            }
        });

        commands.add("god", new Cmd(plugin, "forgeadmin.player.god", "/god [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player t = targetOrSelf(sender, args, 0, "forgeadmin.player.god.others");
                // The god state lives in the listener; toggleGod returns the new state, which is
                // then mirrored into the player data flag.
                boolean on = plugin.listener().toggleGod(t.getUniqueId());
                plugin.players().get(t).flag("god", on);
                plugin.messages().send(sender, on ? "player.god-on" : "player.god-off", "for", forSuffix(sender, t));
                if (t != sender)
                    t.sendMessage(plugin.messages().get(on ? "player.god-on" : "player.god-off", "for", ""));
            }
        });

        commands.add("clearinv", new Cmd(plugin, "forgeadmin.player.clearinv", "/clearinv [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player t = targetOrSelf(sender, args, 0, "forgeadmin.player.clearinv.others");
                // The exemption check applies only to other players, so anyone may clear their own
                // inventory.
                if (t != sender) exemptCheck(sender, t);
                t.getInventory().clear();
                // Clears the four armor slots explicitly by setting them to empty entries.
                t.getInventory().setArmorContents(new ItemStack[4]);
                plugin.messages().send(sender, "player.cleared", "for", forSuffix(sender, t));
                if (t != sender) plugin.audit(name(sender), "clearinv " + t.getName());
            }
        });

        commands.add("repair", new Cmd(plugin, "forgeadmin.player.repair", "/repair [all]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // Works only on the sender's own inventory; no target argument is read.
                Player p = player(sender);
                org.bukkit.inventory.PlayerInventory inv = p.getInventory();
                int fixed = 0;
                // "all" repairs every inventory slot plus armor; any other first argument, or
                // none, repairs just the held item.
                if (args.length > 0 && args[0].equalsIgnoreCase("all")) {
                    for (ItemStack stack : inv.getContents()) fixed += fix(stack);
                    for (ItemStack stack : inv.getArmorContents()) fixed += fix(stack);
                } else {
                    fixed += fix(inv.getItemInHand());
                }
                // The count only chooses between the two messages; the number repaired is not
                // shown.
                if (fixed == 0) plugin.messages().send(sender, "player.nothing-to-repair");
                else plugin.messages().send(sender, "player.repaired");
            }

            private int fix(ItemStack item) {
                // Returns 0 for empty slots, item types with no durability, and items whose damage
                // value is already 0, so only damaged tools and armor count.
                if (item == null || item.getType().getMaxDurability() <= 0 || item.getDurability() == 0) return 0;
                item.setDurability((short) 0);
                return 1;
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return args.length == 1 ? java.util.Collections.singletonList("all") : java.util.Collections.<String>emptyList();
            }
        });

        commands.add("hat", new Cmd(plugin, "forgeadmin.player.hat", "/hat") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player p = player(sender);
                ItemStack hand = p.getInventory().getItemInHand();
                // An empty hand, null or AIR, is answered with the usage text.
                if (hand == null || hand.getType().name().equals("AIR")) usage();
                ItemStack old = p.getInventory().getHelmet();
                // A one-item copy is placed on the head so the original stack in hand can be
                // reduced separately.
                ItemStack hat = hand.clone();
                hat.setAmount(1);
                p.getInventory().setHelmet(hat);
                // With a stack the hand keeps the remainder; with a single item the hand and
                // helmet are swapped, the old helmet (possibly null) going to the hand.
                boolean stacked = hand.getAmount() > 1;
                if (stacked) {
                    hand.setAmount(hand.getAmount() - 1);
                    p.getInventory().setItemInHand(hand);
                } else {
                    p.getInventory().setItemInHand(old);
                }
                // The hand is still occupied by the rest of the stack, so the old helmet goes to the inventory (or the ground when it is full)
                if (old != null && stacked) for (ItemStack rest : p.getInventory().addItem(old).values()) p.getWorld().dropItemNaturally(p.getLocation(), rest);
                // The success message is sent in both the stacked and the swapped case.
                plugin.messages().send(sender, "player.hat");
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return java.util.Collections.emptyList();
            }
        });

        commands.add("top", new Cmd(plugin, "forgeadmin.player.top", "/top") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                Player p = player(sender);
                // Moves the player to the highest position the teleport service finds for their
                // current location, with the "player.top" text passed along.
                plugin.teleports().teleport(p, plugin.teleports().highest(p.getLocation()),
                        plugin.messages().get("player.top"), false);
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return java.util.Collections.emptyList();
            }
        });

        commands.add("ping", new Cmd(plugin, "forgeadmin.player.ping", "/ping [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // Any player named in args[0] is looked up, with no separate ".others" permission;
                // without an argument the sender must be a player.
                Player t = args.length > 0 ? online(sender, args[0]) : player(sender);
                plugin.messages().send(sender, "player.ping", "player", t.getName(), "ping", String.valueOf(Compat.ping(t)));
            }
        });

        commands.add("playtime", new Cmd(plugin, "forgeadmin.player.playtime", "/playtime [player]") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                // Named players are resolved through known, so playtime can be looked up by name
                // from stored data, not only online players.
                UUID id = args.length > 0 ? known(args[0]) : player(sender).getUniqueId();
                PlayerData data = plugin.players().get(id);
                // Playtime is computed against the current time, then formatted as a duration.
                plugin.messages().send(sender, "player.playtime", "player", data.name(),
                        "time", Text.formatDuration(data.playtime(System.currentTimeMillis())));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return args.length == 1 ? knownPlayers() : java.util.Collections.<String>emptyList();
            }
        });

        commands.add("afk", new Cmd(plugin, "forgeadmin.player.afk", "/afk") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                plugin.afk().toggle(player(sender));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return java.util.Collections.emptyList();
            }
        });

        commands.add("msg", new Cmd(plugin, "forgeadmin.player.msg", "/msg <player> <message>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 2) usage();
                Player to = online(sender, args[0]);
                // Everything after the recipient's name is joined into the message text.
                PlayerCommands.message(plugin, sender, to, join(args, 1));
            }
        });

        commands.add("reply", new Cmd(plugin, "forgeadmin.player.msg", "/r <message>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                Player p = player(sender);
                // The reply partner comes from the pairing that message records through
                // teleports().messaged.
                UUID target = plugin.teleports().replyTarget(p.getUniqueId());
                Player to = target == null ? null : Bukkit.getPlayer(target);
                // No stored partner, or a partner who is now offline, gives the "msg.no-reply"
                // error.
                if (to == null) throw new IllegalArgumentException(plugin.messages().get("msg.no-reply"));
                PlayerCommands.message(plugin, sender, to, join(args, 0));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return java.util.Collections.emptyList();
            }
        });

        commands.add("ignore", new Cmd(plugin, "forgeadmin.player.ignore", "/ignore <player>") {
            @Override
            protected void run(CommandSender sender, String label, String[] args) {
                if (args.length < 1) usage();
                Player p = player(sender);
                UUID other = known(args[0]);
                // Ignoring yourself is rejected with the usage text.
                if (other.equals(p.getUniqueId())) usage();
                Player otherOnline = Bukkit.getPlayer(other);
                // Staff can be ignored only while offline, because the permission is checked on
                // the online Player alone.
                if (otherOnline != null && otherOnline.hasPermission("forgeadmin.staff"))
                    throw new IllegalArgumentException(plugin.messages().get("exempt", "player", otherOnline.getName()));
                // toggleIgnore flips membership and returns true when the player is now ignored.
                boolean now = plugin.players().get(p).toggleIgnore(other);
                plugin.messages().send(sender, now ? "msg.ignoring" : "msg.unignoring", "target", plugin.players().name(other));
            }

            @Override
            protected List<String> complete(CommandSender sender, String[] args) {
                return args.length == 1 ? knownPlayers() : java.util.Collections.<String>emptyList();
            }
        });
    }

    /**
     * Only player senders face the ignore and mute checks, record a reply pairing and reach the
     * spy feed; the console goes straight to delivery. Staff senders bypass the recipient's ignore
     * list but not their own mute. Both checks throw before any recording, so a blocked message
     * changes no reply state.
     */
    static void message(ForgeAdminPlugin plugin, CommandSender from, Player to, String message) {
        if (from instanceof Player) {
            Player p = (Player) from;
            if (plugin.players().get(to).ignored().contains(p.getUniqueId()) && !p.hasPermission("forgeadmin.staff"))
                throw new IllegalArgumentException(plugin.messages().get("msg.ignored"));
            if (plugin.punishments().store().activeMute(p.getUniqueId(), System.currentTimeMillis()) != null)
                throw new IllegalArgumentException(plugin.messages().get("punish.muted-command"));
            // Records the sender-recipient pair that the reply command later reads through
            // replyTarget.
            plugin.teleports().messaged(p.getUniqueId(), to.getUniqueId());
            plugin.staff().spyMessage(p, to, message);
        }
        // Non-player senders are shown under the configured console name.
        String fromName = from instanceof Player ? from.getName() : plugin.messages().consoleName();
        from.sendMessage(plugin.messages().raw("msg.to", "to", to.getName(), "message", message));
        to.sendMessage(plugin.messages().raw("msg.from", "from", fromName, "message", message));
        // The notification sound is played only to the recipient, never to the sender.
        Compat.sound(to, 0.6f, 1.6f, "ENTITY_EXPERIENCE_ORB_PICKUP", "ORB_PICKUP");
    }
}
