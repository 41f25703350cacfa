/*
 * Builds a two-level chest menu over the registered commands. open shows one button per category
 * with a count of the commands the viewer may use, and category lists one category's commands 45
 * per page with previous and next arrows. Both screens rebuild the grouping from groups(p) on
 * every call, so counts and lists follow the player's current permissions. Clicking a command
 * closes the menu and sends a chat line with a paste button for the command's first usage word and
 * a button that runs /fa help. Each screen's frame action leads one level up, ending at the
 * plugin's home menu.
 */
package com.telmezo.admin.gui;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.command.Cmd;
import com.telmezo.admin.compat.Chat;
import com.telmezo.admin.compat.Text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * A clickable command browser: the command list turned into a menu. Each entry pastes its
 * usage into chat, so help, GUI and command typing all meet in the same place.
 */
public final class HelpMenus {
    private final ForgeAdminPlugin plugin;

    public HelpMenus(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sorts the commands into six fixed categories. The LinkedHashMap keeps the array's order, and
     * all six keys exist even when empty, so the lookups for these names in open never see null. A
     * command with no permission is always listed under General. Any other command is skipped
     * unless the player has its node or forgeadmin.*.
     */
    private Map<String, List<Map.Entry<String, Cmd>>> groups(Player p) {
        Map<String, List<Map.Entry<String, Cmd>>> out = new LinkedHashMap<>();
        for (String g : new String[]{"Punishments", "Moderation", "Players", "Teleports",
                "World and server", "General"}) {
            out.put(g, new ArrayList<>());
        }
        for (Map.Entry<String, Cmd> e : plugin.commands().all().entrySet()) {
            String permission = e.getValue().permission();
            if (permission != null && !p.hasPermission(permission) && !p.hasPermission("forgeadmin.*")) continue;
            // The checks run top to bottom and the first match wins. For example,
            // forgeadmin.punish.ban goes to Punishments, forgeadmin.staff goes to Moderation, and
            // an unmatched node such as forgeadmin.reload falls through to General.
            String g = permission == null ? "General"
                    : permission.startsWith("forgeadmin.punish") ? "Punishments"
                    : permission.startsWith("forgeadmin.moderation") || permission.equals("forgeadmin.staff") || permission.equals("forgeadmin.report") ? "Moderation"
                    : permission.startsWith("forgeadmin.player") ? "Players"
                    : permission.startsWith("forgeadmin.teleport") ? "Teleports"
                    : permission.startsWith("forgeadmin.world") || permission.equals("forgeadmin.admin") ? "World and server"
                    : "General";
            out.get(g).add(e);
        }
        return out;
    }

    public void open(Player p) {
        Menu m = new Menu(p, "&8Help: commands", 4);
        String[][] icons = {
                {"Punishments", "IRON_BARS"}, {"Moderation", "ICE"}, {"Players", "PLAYER_HEAD"},
                {"Teleports", "ENDER_PEARL"}, {"World and server", "COMPARATOR"}, {"General", "BOOK"}};
        // These slots pair by index with icons, so both arrays must keep the same length. Slot 13
        // is left empty between the two groups of three.
        int[] slots = {10, 11, 12, 14, 15, 16};
        Map<String, List<Map.Entry<String, Cmd>>> groups = groups(p);
        for (int i = 0; i < icons.length; i++) {
            // Copied to a final local so that each anonymous action captures its own iteration's
            // category name.
            final String name = icons[i][0];
            m.button(slots[i], icons[i][1], "&e" + name, new Menu.Action() {
                @Override public void click(Player q, ClickType t) { category(q, name, 0); }
            }, "&f" + groups.get(name).size() + " &7commands you can use", "&eClick to browse");
        }
        m.button(22, "WRITABLE_BOOK", "&7How to use", null,
                "Click a command to get it pasted into your chat box",
                "Fill in the blanks and press Enter",
                "Durations: 30m, 2h, 7d, 1mo, perm",
                "Add -s before a reason for a silent punishment");
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { plugin.menus().home(q); }
        });
        m.open(p);
    }

    public void category(Player p, final String name, final int page) {
        List<Map.Entry<String, Cmd>> list = groups(p).get(name);
        // An unknown category name falls back to the category overview instead of failing.
        if (list == null) { open(p); return; }
        Menu m = new Menu(p, "&8Help: " + name, 6);
        // Page n covers list indices n*45 up to min((n+1)*45, size)-1 and places them from slot 0.
        // For example, 50 commands put indices 0 to 44 on page 0 and indices 45 to 49 on page 1,
        // in slots 0 to 4.
        for (int i = page * 45; i < Math.min((page + 1) * 45, list.size()); i++) {
            final Map.Entry<String, Cmd> e = list.get(i);
            final String usage = e.getValue().usageText();
            // Description and aliases come from the plugin's registered command of the same name.
            // When there is none, the description is empty and the alias list is empty, so both
            // lore lines are left out.
            String description = plugin.getCommand(e.getKey()) == null ? "" :
                    plugin.getCommand(e.getKey()).getDescription();
            List<String> aliases = plugin.getCommand(e.getKey()) == null ? new ArrayList<String>() :
                    plugin.getCommand(e.getKey()).getAliases();
            List<String> lore = new ArrayList<>();
            lore.add("&f" + usage);
            if (!description.isEmpty()) lore.add("&7" + description);
            if (!aliases.isEmpty()) lore.add("&8Also: /" + Text.join(aliases, ", /"));
            lore.add("");
            lore.add("&eClick to paste into chat");
            m.button(i - page * 45, "PAPER", "&6/" + e.getKey(), new Menu.Action() {
                @Override public void click(final Player q, ClickType t) {
                    q.closeInventory();
                    // base is the usage text up to its first space, plus one space. For example,
                    // "ban <player> [reason]" gives "ban ", and a usage with no space just gets a
                    // trailing space.
                    String base = usage.contains(" ") ? usage.substring(0, usage.indexOf(' ')) + " " : usage + " ";
                    Chat.send(q, plugin.messages().prefix() + "&7" + usage,
                            Chat.Button.suggest("&a[Paste]", base,
                                    "&7Puts &f" + base.trim() + " &7in your chat box"),
                            Chat.Button.run("&e[Back to help]", "/fa help",
                                    "&7Reopen the help menu"));
                }
            }, lore.toArray(new String[0]));
        }
        m.frame(new Menu.Action() {
            @Override public void click(Player q, ClickType t) { open(q); }
        });
        if (page > 0) {
            m.button(45, "ARROW", "&ePrevious", new Menu.Action() {
                @Override public void click(Player q, ClickType t) { category(q, name, page - 1); }
            });
        }
        // Next is shown only when entries remain past this page. With exactly 45 commands, page 0
        // has no Next because 45 < 45 is false.
        if ((page + 1) * 45 < list.size()) {
            m.button(53, "ARROW", "&eNext", new Menu.Action() {
                @Override public void click(Player q, ClickType t) { category(q, name, page + 1); }
            });
        }
        m.open(p);
    }
}
