/*
 * Resolves material names to Bukkit Material values and ItemStacks on servers that know either the
 * modern name or only an older one. Each name is tried through lookup. When that fails, one hop
 * through LEGACY supplies an older name and, for some entries, a data value after a colon. item
 * caches its result per argument list, and named, pane, wool and dye build menu icons on top of
 * it.
 */
package com.telmezo.admin.compat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Resolves items and materials that changed name across versions, falling back
 * to legacy names and data values when the modern name is unknown.
 */
public final class Mats {

    /**
     * Keyed by Arrays.toString of item's arguments, so the same names in another order are a
     * separate entry. Stacks are stored and returned only as clones, so callers may edit what they
     * get.
     */
    private static final Map<String, ItemStack> CACHE = new ConcurrentHashMap<>();
    /**
     * Maps an uppercase modern name to one fallback. It is filled in the static block and only
     * read afterwards.
     */
    private static final Map<String, String> LEGACY = new HashMap<>();

    static {
        // name -> legacy fallback ("MATERIAL" or "MATERIAL:data")
        String[][] pairs = {
                {"PLAYER_HEAD", "SKULL_ITEM:3"},
                {"GRASS_BLOCK", "GRASS"},
                {"IRON_BARS", "IRON_FENCE"},
                {"WRITABLE_BOOK", "BOOK_AND_QUILL"},
                {"COMPARATOR", "REDSTONE_COMPARATOR"},
                {"CLOCK", "WATCH"},
                {"ENDER_EYE", "EYE_OF_ENDER"},
                {"SUNFLOWER", "DOUBLE_PLANT"},
                {"RED_BED", "BED"},
                {"CRAFTING_TABLE", "WORKBENCH"},
                {"OAK_DOOR", "WOOD_DOOR"},
                {"OAK_SIGN", "SIGN"},
                {"LIME_DYE", "INK_SACK:10"},
                {"GRAY_DYE", "INK_SACK:8"},
                {"RED_DYE", "INK_SACK:1"},
                {"GREEN_DYE", "INK_SACK:2"},
                {"ORANGE_DYE", "INK_SACK:14"},
                {"YELLOW_DYE", "INK_SACK:11"},
                {"LIGHT_BLUE_DYE", "INK_SACK:12"},
                {"WHITE_DYE", "INK_SACK:15"},
                {"EXPERIENCE_BOTTLE", "EXP_BOTTLE"},
                {"FIREWORK_ROCKET", "FIREWORK"},
                {"GOLDEN_SWORD", "GOLD_SWORD"},
                {"WOODEN_SWORD", "WOOD_SWORD"},
                {"REDSTONE_TORCH", "REDSTONE_TORCH_ON"},
                {"NETHER_STAR", "NETHER_STAR"},
                {"MAP", "EMPTY_MAP"},
                {"FILLED_MAP", "MAP"},
                {"COMMAND_BLOCK", "COMMAND"},
                {"ENCHANTING_TABLE", "ENCHANTMENT_TABLE"},
                {"LILY_PAD", "WATER_LILY"},
                {"SNOWBALL", "SNOW_BALL"},
                {"GUNPOWDER", "SULPHUR"},
                {"TOTEM_OF_UNDYING", "TOTEM"},
                {"SHIELD", "SHIELD"},
                {"OAK_PLANKS", "WOOD"},
                {"OAK_LOG", "LOG"},
                {"MAGMA_BLOCK", "MAGMA"},
                {"COBWEB", "WEB"},
                {"TERRACOTTA", "HARD_CLAY"},
                {"GOLDEN_APPLE", "GOLDEN_APPLE"},
                {"LEAD", "LEASH"}
        };
        for (String[] p : pairs) LEGACY.put(p[0], p[1]);
    }

    private Mats() {}

    /** Resolve a material from its modern name, falling back to legacy names/data. Returns null when absent everywhere. */
    public static Material material(String... names) {
        // The first name that resolves, directly or through its alias, wins. Nulls are skipped and
        // an empty list returns null.
        for (String name : names) {
            if (name == null) continue;
            // Data suffixes are dropped here because a Material cannot carry them, so
            // "INK_SACK:10" is looked up as INK_SACK.
            String clean = name.contains(":") ? name.substring(0, name.indexOf(':')) : name;
            Material m = lookup(clean);
            if (m == null && LEGACY.containsKey(clean.toUpperCase(Locale.ROOT))) {
                String legacy = LEGACY.get(clean.toUpperCase(Locale.ROOT));
                // Only one hop is taken: a failed FILLED_MAP tries MAP, never MAP's own alias
                // EMPTY_MAP, and the alias's data part is cut off as well.
                m = lookup(legacy.contains(":") ? legacy.substring(0, legacy.indexOf(':')) : legacy);
            }
            if (m != null) return m;
        }
        return null;
    }

    /** The raw legacy alias map (material name -> legacy fallback/data string). */
    public static Map<String, String> legacyAliases() {
        return Collections.unmodifiableMap(LEGACY);
    }

    /**
     * Tries matchMaterial first, then valueOf, both on the uppercased name. Any Throwable from
     * either is swallowed, so an unknown name yields null instead of an exception.
     */
    private static Material lookup(String name) {
        try {
            Material m = Material.matchMaterial(name.toUpperCase(Locale.ROOT));
            if (m != null) return m;
        } catch (Throwable ignored) {}
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Throwable ignored) {}
        return null;
    }

    /** Build an item stack, falling back through given material names and legacy data values. */
    public static ItemStack item(String... names) {
        String key = Arrays.toString(names);
        // For example, item("LIME_DYE", "INK_SACK:10") is stored under "[LIME_DYE, INK_SACK:10]".
        // A hit returns a clone.
        ItemStack cached = CACHE.get(key);
        if (cached != null) return cached.clone();

        ItemStack result = null;
        for (String name : names) {
            if (name == null) continue;
            String clean = name;
            String data = null;
            if (name.contains(":")) {
                clean = name.substring(0, name.indexOf(':'));
                data = name.substring(name.indexOf(':') + 1);
            }
            Material m = lookup(clean);
            // The alias's data replaces any data from the input. On a server without PLAYER_HEAD,
            // item("PLAYER_HEAD") gives SKULL_ITEM with damage value 3.
            if (m == null && LEGACY.containsKey(clean.toUpperCase(Locale.ROOT))) {
                String legacy = LEGACY.get(clean.toUpperCase(Locale.ROOT));
                if (legacy.contains(":")) {
                    data = legacy.substring(legacy.indexOf(':') + 1);
                    legacy = legacy.substring(0, legacy.indexOf(':'));
                }
                m = lookup(legacy);
            }
            if (m == null) continue;
            if (data != null) {
                try {
                    // Data that does not parse as a short, like "x" or "40000", gives a plain
                    // stack of that material instead of moving on to the next name.
                    result = new ItemStack(m, 1, Short.parseShort(data));
                    break;
                } catch (Throwable ignored) {
                    result = new ItemStack(m);
                    break;
                }
            }
            result = new ItemStack(m);
            break;
        }
        // With no usable name the result is STONE, which is cached like any other result. A clone
        // goes into the cache and the original is returned.
        if (result == null) result = new ItemStack(Material.STONE);
        CACHE.put(key, result.clone());
        return result;
    }

    /** Add a display name and coloured lore to an item. */
    public static ItemStack named(ItemStack base, String name, String... lore) {
        // Works on a clone so the passed stack stays unchanged. When the item has no meta, the
        // clone comes back without name or lore.
        ItemStack item = base.clone();
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        meta.setDisplayName(Text.colour(name));
        if (lore != null && lore.length > 0) {
            List<String> lines = new ArrayList<>();
            // Each lore entry is split on newlines and every piece gets an &7 prefix, so "a\nb"
            // becomes two lines. Null entries are skipped, and null or empty lore leaves any
            // existing lore as it was.
            for (String line : lore) if (line != null) for (String part : line.split("\n")) lines.add(Text.colour("&7" + part));
            meta.setLore(lines);
        }
        // Adds every ItemFlag value. A Throwable from this call is ignored so the name and lore
        // are still applied.
        try { meta.addItemFlags(ItemFlag.values()); } catch (Throwable ignored) {}
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack named(String name, String displayName, String... lore) {
        return named(item(name), displayName, lore);
    }

    /** A stained-glass pane in a given colour, respecting legacy data values. */
    public static ItemStack pane(String colour) {
        // The modern name is tried first, then the legacy pane with the colour's index as data.
        // For example, "lime" gives LIME_STAINED_GLASS_PANE or STAINED_GLASS_PANE:5.
        int data = legacyDye(colour);
        return item(colour.toUpperCase(Locale.ROOT) + "_STAINED_GLASS_PANE", "STAINED_GLASS_PANE:" + data);
    }

    public static ItemStack wool(String colour) {
        return item(colour.toUpperCase(Locale.ROOT) + "_WOOL", "WOOL:" + legacyDye(colour));
    }

    public static ItemStack dye(String colour) {
        String c = colour.toUpperCase(Locale.ROOT);
        if (c.equals("LIME")) return item("LIME_DYE", "INK_SACK:10");
        if (c.equals("GRAY")) return item("GRAY_DYE", "INK_SACK:8");
        if (c.equals("RED")) return item("RED_DYE", "INK_SACK:1");
        if (c.equals("GREEN")) return item("GREEN_DYE", "INK_SACK:2");
        if (c.equals("ORANGE")) return item("ORANGE_DYE", "INK_SACK:14");
        if (c.equals("YELLOW")) return item("YELLOW_DYE", "INK_SACK:11");
        if (c.equals("LIGHT_BLUE")) return item("LIGHT_BLUE_DYE", "INK_SACK:12");
        // Any colour not matched above, such as BLACK, gives white dye.
        return item("WHITE_DYE", "INK_SACK:15");
    }

    private static int legacyDye(String colour) {
        String c = colour.toUpperCase(Locale.ROOT);
        String[] order = {"WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK", "GRAY",
                "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK"};
        for (int i = 0; i < order.length; i++) if (order[i].equals(c)) return i;
        // Returns the colour's index in order, e.g. LIGHT_BLUE is 3. Names not in the list get 7,
        // the GRAY slot.
        return 7;
    }
}
