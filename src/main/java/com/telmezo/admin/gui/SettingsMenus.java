/*
 * Builds a chest-menu editor over the plugin's config. The constructor registers a fixed table of
 * categories, each holding typed entries keyed by config path. open shows one button per category,
 * and category lays that category's entries out 45 per page. Clicking an entry calls change, which
 * either adjusts the value in place or asks for text through the plugin's prompts. Every edit ends
 * in set, which writes, saves, reloads, audits and echoes the value. The same page is then
 * redrawn, so its icons show the new values read back from config.
 */
package com.telmezo.admin.gui;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Mats;
import com.telmezo.admin.compat.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/** In-game editor for config.yml. The listed booleans, numbers, strings and lists can be
 *  changed from a menu; changes are saved immediately and reloaded into the running plugin. */
public final class SettingsMenus {

    /** How a setting is edited. */
    private enum Kind { BOOL, INT, DOUBLE, TEXT, LIST, CHOICE }

    /** One editable setting: which config key, how it looks, and how it behaves. */
    private static final class Entry {
        /**
         * key is a dotted config path, read and written through plugin.getConfig(). icon is a
         * material name handed to Mats.item. description is also checked by change for the literal
         * text 'none'.
         */
        final String key, name, icon, description;
        final Kind kind;
        /**
         * Only INT and DOUBLE entries use these; the other builders pass zeros. step is the click
         * delta before the shift multiplier of 10, and min and max clamp the result inclusively.
         */
        final double step, min, max;      // for numbers
        /**
         * Cycled in array order by change, with the first element as the fallback when the key is
         * unset. Because of the varargs, this is an empty array for every non-CHOICE entry.
         */
        final String[] choices;           // for CHOICE

        Entry(String key, String name, String icon, String description, Kind kind, double step, double min, double max, String... choices) {
            this.key = key; this.name = name; this.icon = icon; this.description = description;
            this.kind = kind; this.step = step; this.min = min; this.max = max; this.choices = choices;
        }
    }

    /** A category groups related settings under one button in the settings home. */
    private static final class Category {
        final String name, icon, description;
        /**
         * Kept in insertion order, which is the slot order on the category page. The builders
         * below append and return this, so each category is declared as one chained expression.
         */
        final List<Entry> entries = new ArrayList<>();

        Category(String name, String icon, String description) {
            this.name = name; this.icon = icon; this.description = description;
        }

        Category bool(String key, String name, String icon, String description) {
            entries.add(new Entry(key, name, icon, description, Kind.BOOL, 0, 0, 0));
            return this;
        }

        /**
         * The int step and bounds are widened to double in Entry; change casts them back when it
         * computes and clamps.
         */
        Category integer(String key, String name, String icon, String description, int step, int min, int max) {
            entries.add(new Entry(key, name, icon, description, Kind.INT, step, min, max));
            return this;
        }

        Category decimal(String key, String name, String icon, String description, double step, double min, double max) {
            entries.add(new Entry(key, name, icon, description, Kind.DOUBLE, step, min, max));
            return this;
        }

        Category text(String key, String name, String icon, String description) {
            entries.add(new Entry(key, name, icon, description, Kind.TEXT, 0, 0, 0));
            return this;
        }

        Category list(String key, String name, String icon, String description) {
            entries.add(new Entry(key, name, icon, description, Kind.LIST, 0, 0, 0));
            return this;
        }

        /**
         * change reads choices[0] as its fallback, so a CHOICE entry needs at least one value.
         */
        Category choice(String key, String name, String icon, String description, String... choices) {
            entries.add(new Entry(key, name, icon, description, Kind.CHOICE, 0, 0, 0, choices));
            return this;
        }
    }

    /**
     * Source of config, messages, prompts, menus and the audit call, shared by every menu this
     * class builds.
     */
    private final ForgeAdminPlugin plugin;
    /**
     * Filled once in the constructor and not changed afterwards. Its order sets both the home
     * layout and which category a prefix match in open(Player, String) finds first.
     */
    private final List<Category> categories = new ArrayList<>();

    public SettingsMenus(ForgeAdminPlugin plugin) {
        this.plugin = plugin;

        // The keys here must match paths in config.yml, since icon reads them with get and change
        // writes them with set. The icon strings are material names.
        categories.add(new Category("General", "COMPARATOR", "Logging, notifications and disabled commands")
                .text("general.server-name", "Server name", "NAME_TAG", "Used in logs and /fa version")
                .bool("general.staff-log", "Staff log", "BOOK", "Write every staff action to logs/staff-*.log")
                .bool("general.command-log", "Command log", "WRITABLE_BOOK", "Write every player command to logs/commands-*.log")
                .bool("general.notify-staff", "Staff notifications", "BELL", "Silent punishments, reports and vanish joins reach staff")
                .list("general.spy-ignored-commands", "Spy-ignored commands", "BARRIER", "Never shown to command spies or logged")
                .list("general.disabled-commands", "Disabled commands", "REDSTONE_BLOCK", "ForgeAdmin lets another plugin own these (restart required)"));

        // Both the join and the quit descriptions contain 'none', so change stores a typed none
        // literally for them instead of clearing the value.
        categories.add(new Category("Join and quit", "OAK_DOOR", "Messages, titles, tab list and MOTD")
                .text("join-quit.join-message", "Join message", "LIME_DYE", "{player}; 'none' hides it, empty keeps vanilla")
                .text("join-quit.quit-message", "Quit message", "RED_DYE", "{player}; 'none' hides it, empty keeps vanilla")
                .text("join-quit.first-join-message", "First-join broadcast", "CAKE", "{player} {count}")
                .bool("join-quit.spawn-on-join", "Spawn on every join", "COMPASS", "Teleport to /setspawn each login")
                .bool("join-quit.spawn-on-first-join", "Spawn on first join", "COMPASS", "Teleport new players to /setspawn")
                .text("join-quit.join-title", "Join title", "PAPER", "Title shown on join (1.8+ via packets)")
                .text("join-quit.join-subtitle", "Join subtitle", "PAPER", "")
                .text("join-quit.join-actionbar", "Join action bar", "PAPER", "")
                .text("join-quit.tab-header", "Tab header", "ITEM_FRAME", "1.13.1+; {online} {max} {tps} {player}")
                .text("join-quit.tab-footer", "Tab footer", "ITEM_FRAME", "")
                .text("join-quit.motd", "MOTD", "OAK_SIGN", "Empty leaves server.properties alone"));

        // Chat holds 16 entries, which still fits on one 45-slot page. With shift, the spam
        // interval moves 2500 ms per click within 0 to 10000.
        categories.add(new Category("Chat", "WRITABLE_BOOK", "Filters, spam, slow mode and staff chat")
                .bool("chat.filter-enabled", "Word filter", "BARRIER", "Block or censor the listed words")
                .choice("chat.filter-mode", "Filter mode", "COMPARATOR", "BLOCK rejects the message, CENSOR stars it out", "BLOCK", "CENSOR")
                .list("chat.filter-words", "Filtered words", "PAPER", "Case-insensitive substrings")
                .bool("chat.anti-advertising", "Anti-advertising", "ENDER_PEARL", "Block links and IP addresses")
                .list("chat.advertising-whitelist", "Allowed links", "LIME_DYE", "Your own domains and invites")
                .bool("chat.anti-caps", "Anti-caps", "ANVIL", "Lower-case shouting")
                .integer("chat.caps-minimum-length", "Caps minimum length", "ANVIL", "Shorter messages are ignored", 1, 2, 100)
                .integer("chat.caps-percent", "Caps percent", "ANVIL", "Share of capitals that counts as shouting", 5, 10, 100)
                .bool("chat.anti-spam", "Anti-spam", "CLOCK", "Reject repeated or too-frequent messages")
                .integer("chat.spam-interval-ms", "Spam interval (ms)", "CLOCK", "Minimum gap between messages", 250, 0, 10_000)
                .integer("chat.spam-repeat-limit", "Repeat limit", "CLOCK", "Identical messages before blocking", 1, 1, 20)
                .integer("chat.slowmode-seconds", "Default slow mode", "CLOCK", "Seconds between messages; 0 off", 1, 0, 600)
                .text("chat.format", "Chat format", "NAME_TAG", "{prefix} {player} {suffix} {message}; empty keeps other plugins' format")
                .bool("chat.mentions", "Mentions", "BELL", "Ping players when their name is said")
                .text("chat.staffchat-format", "Staff chat format", "BOOK", "{player} {message}")
                .text("chat.staffchat-prefix", "Staff chat prefix", "BOOK", "Messages starting with this go to staff chat"));

        // Durations such as max-tempban and warning-expiry are TEXT entries, so the menu stores
        // whatever is typed without parsing it.
        categories.add(new Category("Punishments", "IRON_BARS", "Broadcasts, limits, screens and escalation")
                .bool("punishments.broadcast", "Broadcast punishments", "BELL", "Everyone sees non-silent punishments")
                .text("punishments.default-reason", "Default reason", "PAPER", "Used when staff give none")
                .text("punishments.appeal-message", "Appeal line", "BOOK", "Shown on ban screens")
                .text("punishments.max-tempban", "Max temp-ban", "CLOCK", "e.g. 30d; empty = unlimited (override permission bypasses)")
                .text("punishments.max-tempmute", "Max temp-mute", "CLOCK", "e.g. 7d; empty = unlimited")
                .bool("punishments.escalation.enabled", "Warning escalation", "REDSTONE_TORCH", "Automatic action at warning counts (steps in config.yml)")
                .text("punishments.warning-expiry", "Warning expiry", "CLOCK", "Warnings older than this stop counting; 0 never")
                .bool("punishments.mirror-vanilla-bans", "Mirror vanilla bans", "IRON_BARS", "Also add bans to the vanilla ban list")
                .text("punishments.ban-screen", "Ban screen", "PAPER", "Use \\n for new lines")
                .text("punishments.kick-screen", "Kick screen", "PAPER", ""));

        categories.add(new Category("Maintenance", "BARRIER", "Who may join while you work")
                .bool("maintenance.enabled", "Maintenance mode", "BARRIER", "Only staff and the allow list may join")
                .text("maintenance.motd", "Maintenance MOTD", "OAK_SIGN", "")
                .text("maintenance.kick-message", "Kick message", "PAPER", "")
                .list("maintenance.allowed", "Allow list", "LIME_DYE", "Names or UUIDs"));

        // The AFK timers step by 30 and 60 seconds. For example, a shift right click on a 600
        // second kick timer gives 600 - 600 = 0.
        categories.add(new Category("AFK", "CLOCK", "Away detection")
                .bool("afk.enabled", "AFK detection", "CLOCK", "")
                .integer("afk.timeout-seconds", "Timeout (s)", "CLOCK", "Idle seconds before AFK; 0 off", 30, 0, 7200)
                .integer("afk.kick-after-seconds", "Kick after (s)", "LEATHER_BOOTS", "Seconds AFK before kick; 0 off", 60, 0, 86_400)
                .bool("afk.broadcast", "Broadcast AFK", "BELL", "")
                .text("afk.tab-prefix", "Tab prefix", "NAME_TAG", "Shown before AFK players' names"));

        // The interval is clamped to at least 10, so a right click at 30 gives 10 rather than 0.
        categories.add(new Category("Announcer", "BELL", "Timed broadcasts")
                .bool("announcer.enabled", "Announcer", "BELL", "")
                .integer("announcer.interval-seconds", "Interval (s)", "CLOCK", "", 30, 10, 86_400)
                .bool("announcer.random-order", "Random order", "ENDER_PEARL", "")
                .list("announcer.messages", "Messages", "PAPER", "One per line; & colours"));

        categories.add(new Category("Teleports", "ENDER_PEARL", "Requests, warm-ups, homes and safety")
                .integer("teleport.request-timeout-seconds", "Request timeout (s)", "CLOCK", "", 10, 5, 600)
                .integer("teleport.warmup-seconds", "Warm-up (s)", "CLOCK", "Moving cancels; staff skip it", 1, 0, 60)
                .bool("teleport.back-on-death", "/back on death", "RED_BED", "")
                .integer("teleport.default-homes", "Default homes", "RED_BED", "forgeadmin.teleport.homes.<n> raises it", 1, 0, 100)
                .bool("teleport.safe-teleports", "Safe teleports", "FEATHER", "Refuse landing in blocks or lava"));

        categories.add(new Category("Vanish", "ENDER_EYE", "Invisibility behaviour")
                .bool("vanish.silent-join-quit", "Silent join/quit", "FEATHER", "")
                .bool("vanish.fake-join-quit-messages", "Fake messages on toggle", "PAPER", "")
                .bool("vanish.no-pickup", "No item pickup", "HOPPER", "")
                .bool("vanish.no-mob-target", "No mob targeting", "ZOMBIE_HEAD", "")
                .bool("vanish.actionbar", "Action bar reminder", "PAPER", "")
                .bool("vanish.persist", "Remember across logins", "BOOK", ""));

        categories.add(new Category("Freeze", "ICE", "Screenshare holds")
                .text("freeze.title", "Freeze title", "PAPER", "")
                .text("freeze.subtitle", "Freeze subtitle", "PAPER", "")
                .text("freeze.logout-command", "Logout command", "COMMAND_BLOCK", "Console command when a frozen player leaves; {player}")
                .list("freeze.allowed-commands", "Allowed commands", "LIME_DYE", ""));

        // Keep closed steps by 50 up to 5000, so a shift click moves it by 500.
        categories.add(new Category("Reports", "PAPER", "Player reports")
                .bool("reports.enabled", "Reports", "PAPER", "")
                .integer("reports.cooldown-seconds", "Cooldown (s)", "CLOCK", "", 10, 0, 3600)
                .integer("reports.keep-closed", "Keep closed", "CHEST", "Closed reports retained", 50, 0, 5000)
                .bool("reports.notify-staff", "Notify staff", "BELL", ""));

        // The only DOUBLE entry. Its 0.5 step means shift moves the threshold by 5 within 0 to 20.
        categories.add(new Category("Performance", "REDSTONE", "Alerts and timed clearing")
                .decimal("performance.low-tps-alert", "Low TPS alert", "REDSTONE", "Warn staff below this; 0 off", 0.5, 0, 20)
                .bool("performance.clear-items-on-timer", "Timed item clearing", "HOPPER", "")
                .integer("performance.clear-items-interval-seconds", "Clear interval (s)", "CLOCK", "", 60, 30, 86_400));
    }

    /** Open the first category whose name starts with the given text, otherwise the settings home. */
    public void open(Player p, String categoryName) {
        // A null name skips the search. Matching is a case-insensitive prefix test, so 'join'
        // finds 'Join and quit'.
        if (categoryName != null) {
            for (Category c : categories) {
                if (c.name.toLowerCase(Locale.ROOT).startsWith(categoryName.toLowerCase(Locale.ROOT))) {
                    // This always opens page 0; the permission check happens inside category, not
                    // here.
                    category(p, c, 0);
                    return;
                }
            }
        }
        // Reached when there is no name or no match, and shows the home grid instead.
        open(p);
    }

    public List<String> categoryNames() {
        List<String> out = new ArrayList<>();
        // Lower-cases each name and turns spaces into hyphens, in category order, so 'Join and
        // quit' becomes 'join-and-quit'.
        for (Category c : categories) out.add(c.name.toLowerCase(Locale.ROOT).replace(' ', '-'));
        return out;
    }

    public void open(Player p) {
        // Four rows of nine give 36 slots, so slot 31 used below is in the bottom row.
        Menu m = new Menu(p, "&8Settings", 4);
        // Two rows of seven inner slots, 14 in all. The loop stops when either categories or slots
        // run out, so with the 12 categories above the last two slots stay unused.
        final int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};
        for (int i = 0; i < categories.size() && i < slots.length; i++) {
            Category c = categories.get(i);
            // Each button captures its own Category c, so a click opens that category at page 0,
            // going through the permission check in category.
            m.button(slots[i], c.icon, "&e" + c.name, new Menu.Action() {
                public void click(Player q, ClickType t) { category(q, c, 0); }
            }, c.description, "&8" + c.entries.size() + " settings");
        }
        m.frame(new Menu.Action() {
            // The frame's action leads back to the plugin's main menu.
            public void click(Player q, ClickType t) { plugin.menus().home(q); }
        });
        // Given a null action; its lore sums up the click rules that change applies.
        m.button(31, "BOOK", "&7How this works", null, "Left click toggles or increases", "Right click decreases; shift = x10",
                "Text and lists ask in chat", "Changes save to config.yml instantly");
        m.open(p);
    }

    /**
     * Draws one page of a category and wires every entry's click to change with that page number,
     * so edits return to the same page.
     */
    private void category(Player p, final Category c, final int page) {
        // Checked each time a page is drawn, including the redraw after an edit; change itself
        // does not check it.
        if (!p.hasPermission("forgeadmin.admin") && !p.hasPermission("forgeadmin.*")) {
            plugin.messages().send(p, "no-permission", "permission", "forgeadmin.admin");
            return;
        }
        // Six rows: slots 0 to 44 hold entries, and the bottom row holds the frame and the arrows
        // at 45 and 53.
        Menu m = new Menu(p, "&8Settings: " + c.name, 6);
        // Page 1 starts at entry 45, and entry i goes to slot i - start, so entry 47 sits in slot
        // 2.
        final int start = page * 45;
        for (int i = start; i < Math.min(start + 45, c.entries.size()); i++) {
            final Entry e = c.entries.get(i);
            m.set(i - start, icon(e), new Menu.Action() {
                public void click(Player q, ClickType t) { change(q, c, e, t, page); }
            });
        }
        m.frame(new Menu.Action() {
            // Back leads to the settings home, not to the main menu.
            public void click(Player q, ClickType t) { open(q); }
        });
        if (page > 0) m.button(45, "ARROW", "&ePrevious", new Menu.Action() {
            public void click(Player q, ClickType t) { category(q, c, page - 1); }
        });
        // Next appears only while entries remain past this page. With 46 entries, page 0 shows it
        // because 45 < 46, and page 1 does not because 90 >= 46.
        if ((page + 1) * 45 < c.entries.size()) m.button(53, "ARROW", "&eNext", new Menu.Action() {
            public void click(Player q, ClickType t) { category(q, c, page + 1); }
        });
        m.open(p);
    }

    /** What the setting looks like right now. */
    private ItemStack icon(Entry e) {
        // Read raw so the default branch can show numbers and strings as stored. The icon is
        // rebuilt from config on every draw.
        Object value = plugin.getConfig().get(e.key);
        ItemStack base;
        String shown;
        switch (e.kind) {
            case BOOL:
                // Only a stored Boolean true counts as on; a missing key or any other value shows
                // as disabled.
                boolean on = Boolean.TRUE.equals(value);
                base = on ? Mats.dye("LIME") : Mats.dye("GRAY");
                shown = on ? "&aenabled" : "&cdisabled";
                break;
            case LIST:
                // Lists are read again as string lists, and the raw value above goes unused for
                // them.
                List<String> list = plugin.getConfig().getStringList(e.key);
                base = Mats.item(e.icon);
                // Shows the count and at most the first four entries, so [a, b, c, d, e] gives '5
                // entries: a, b, c, d...'.
                shown = "&f" + list.size() + " entries" + (list.isEmpty() ? "" : "&7: "
                        + Text.join(list.size() > 4 ? list.subList(0, 4) : list, ", ") + (list.size() > 4 ? "..." : ""));
                break;
            default:
                base = Mats.item(e.icon);
                // Covers INT, DOUBLE, CHOICE and TEXT, with null shown as empty.
                String text = value == null ? "" : String.valueOf(value);
                // Values over 40 characters are cut to 40 plus '...'. Only shorter values have
                // their newlines shown as \n.
                shown = text.isEmpty() ? "&8(empty)" : "&f" + (text.length() > 40 ? text.substring(0, 40) + "..." : text.replace("\n", "\\n"));
                break;
        }
        String hint;
        switch (e.kind) {
            case BOOL: hint = "&eClick to toggle"; break;
            // fmt keeps whole steps free of a trailing .0, so an INT step of 5 reads +5 and the
            // decimal step reads +0.5.
            case INT: case DOUBLE: hint = "&eLeft +" + fmt(e.step) + "  Right -" + fmt(e.step) + "  Shift x10"; break;
            case CHOICE: hint = "&eClick to cycle"; break;
            default: hint = "&eClick to type a new value in chat" + (e.kind == Kind.LIST ? " (add), right click removes" : "");
        }
        // Lore order is description, blank, current value, blank, click hint, then the config key
        // in dark grey.
        return Mats.named(base, "&6" + e.name, "&7" + e.description, "", "Current: " + shown, "", hint, "&8" + e.key);
    }

    private static String fmt(double d) {
        // Whole numbers print without a decimal part, so 30.0 becomes 30 while 0.5 stays 0.5.
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /**
     * Each branch either saves and redraws at once, or hands off to a prompt. The prompt's answer
     * saves and redraws, while its second callback only redraws.
     */
    private void change(final Player p, final Category c, final Entry e, ClickType t, final int page) {
        switch (e.kind) {
            case BOOL:
                set(p, e.key, !plugin.getConfig().getBoolean(e.key));
                category(p, c, page);
                return;
            case CHOICE:
                // An unset key falls back to the first choice. The stored value is upper-cased and
                // then compared ignoring case.
                String now = String.valueOf(plugin.getConfig().getString(e.key, e.choices[0])).toUpperCase(Locale.ROOT);
                int index = 0;
                // A stored value that matches no choice leaves index at 0, so the click selects
                // the second choice. For example, CENSOR is index 1, and (1 + 1) % 2 = 0 selects
                // BLOCK.
                for (int i = 0; i < e.choices.length; i++) if (e.choices[i].equalsIgnoreCase(now)) index = i;
                set(p, e.key, e.choices[(index + 1) % e.choices.length]);
                category(p, c, page);
                return;
            case INT: {
                // The cast applies to e.step before the shift multiplier, so a step of 250 becomes
                // 2500 on a shift click.
                int step = (int) e.step * (t.isShiftClick() ? 10 : 1);
                int current = plugin.getConfig().getInt(e.key);
                // Right click subtracts and any other click adds, then the result is clamped to
                // [min, max]. Caps percent at 95 with a shift left click gives 95 + 50 = 145,
                // clamped to 100.
                int next = (int) Math.max(e.min, Math.min(e.max, t.isRightClick() ? current - step : current + step));
                set(p, e.key, next);
                category(p, c, page);
                return;
            }
            case DOUBLE: {
                double step = e.step * (t.isShiftClick() ? 10 : 1);
                double current = plugin.getConfig().getDouble(e.key);
                // The sum is rounded to two decimals before clamping, which drops floating-point
                // drift. So 19.5 + 5 = 24.5 clamps to 20, and 0.5 - 0.5 gives 0.0.
                double next = Math.max(e.min, Math.min(e.max, Math.round((t.isRightClick() ? current - step : current + step) * 100) / 100.0));
                set(p, e.key, next);
                category(p, c, page);
                return;
            }
            case TEXT:
                // The question shows the current value with newlines as \n; an unset key prints as
                // null.
                plugin.prompts().ask(p, "&eNew value for &6" + e.name + "&e. Current: &f"
                                + String.valueOf(plugin.getConfig().get(e.key)).replace("\n", "\\n") + " &8(type &fnone&8 to clear)",
                        new Prompts.Answer() {
                            public void answer(Player q, String text) {
                                set(q, e.key, text.equalsIgnoreCase("none") && !e.description.contains("'none'") ? "" : text);
                                category(q, c, page);
                            }
                        }, new Runnable() {
                            // This second callback reopens the same page without saving anything.
                            public void run() { category(p, c, page); }
                        });
                return;
            case LIST:
                if (t.isRightClick()) {
                    // Read when the question is asked, so the answer removes from the values that
                    // the question listed.
                    final List<String> list = plugin.getConfig().getStringList(e.key);
                    // An empty list has nothing to remove, so the page is redrawn without
                    // prompting.
                    if (list.isEmpty()) { category(p, c, page); return; }
                    plugin.prompts().ask(p, "&eWhich entry of &6" + e.name + "&e should be removed? &7("
                                    + Text.join(list, "&8, &7") + "&7)",
                            new Prompts.Answer() {
                                public void answer(Player q, String text) {
                                    List<String> next = new ArrayList<>();
                                    boolean removed = false;
                                    for (String s : list) {
                                        // Only the first case-insensitive match is dropped, so
                                        // duplicates are removed one per answer.
                                        if (!removed && s.equalsIgnoreCase(text)) { removed = true; continue; }
                                        next.add(s);
                                    }
                                    // Not matched by text: try it as a 1-based position
                                    if (!removed) {
                                        try {
                                            // Text matches come first, so an entry literally named
                                            // '2' is removed by name before position 2 is tried.
                                            // Non-numeric text such as 'x' throws
                                            // NumberFormatException, which is ignored.
                                            int index = Integer.parseInt(text) - 1;
                                            if (index >= 0 && index < list.size()) {
                                                // Rebuilt from list because the text pass above
                                                // already put every element into next.
                                                next = new ArrayList<>(list);
                                                next.remove(index);
                                                removed = true;
                                            }
                                        } catch (NumberFormatException ignored) {
                                        }
                                    }
                                    // A miss by both text and position ends the answer with an
                                    // exception carrying a coloured message, before any set or
                                    // redraw.
                                    if (!removed) throw new IllegalArgumentException(Text.colour(plugin.messages().prefix() + "&cNo such entry."));
                                    set(q, e.key, next);
                                    category(q, c, page);
                                }
                            }, new Runnable() {
                                public void run() { category(p, c, page); }
                            });
                    return;
                }
                // Any click other than a right click adds: the typed text is appended, duplicates
                // included.
                plugin.prompts().ask(p, "&eType an entry to add to &6" + e.name + "&e.", new Prompts.Answer() {
                    public void answer(Player q, String text) {
                        // Re-read at answer time, so entries saved by others while the prompt was
                        // open are kept.
                        List<String> next = new ArrayList<>(plugin.getConfig().getStringList(e.key));
                        next.add(text);
                        set(q, e.key, next);
                        category(q, c, page);
                    }
                }, new Runnable() {
                    public void run() { category(p, c, page); }
                });
                return;
        }
    }

    private void set(Player p, String key, Object value) {
        // The value is set in memory and saved before reloadAll runs. The redraw that follows each
        // call reads it back through getConfig.
        plugin.getConfig().set(key, value);
        plugin.saveConfig();
        plugin.reloadAll();
        // Lists are logged and echoed by size only, such as '3 entries'; other values go through
        // String.valueOf.
        plugin.audit(p.getName(), "setting " + key + " = " + (value instanceof List ? ((List<?>) value).size() + " entries" : String.valueOf(value)));
        p.sendMessage(Text.colour(plugin.messages().prefix() + "&7Saved &f" + key + " &7= &f"
                + (value instanceof List ? ((List<?>) value).size() + " entries" : String.valueOf(value).replace("\n", "\\n"))));
    }
}
