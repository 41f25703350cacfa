/*
 * Detects the server's version, its versioned server package and whether it is a Paper build, all
 * once in the static initializer. It then looks up optional API methods by reflection and stores
 * them in static fields that the public helpers read. Each helper tries the richest method it
 * found first, then an older overload, then a raw packet sent through the player's connection, and
 * finally a plain default. Every reflective failure is swallowed, so callers never get an
 * exception. The fields are written only while the class initializes, so they are all settled
 * before any public method can run.
 */
package com.telmezo.admin.compat;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;

/**
 * The version-compatibility hub: runtime feature detection so one jar works across server versions.
 * Everything is probed reflectively, so a missing API on an old version is simply skipped
 * (never a hard dependency).
 */
public final class Compat {

    /**
     * Handed out through log(); the class itself never writes to it.
     */
    private static final Logger LOG = Logger.getLogger("ForgeAdmin");

    /**
     * The parsed version triple: 1.8.0 when the version string cannot be parsed, or 1.8.8 when
     * asking the server for its version throws.
     */
    private static final int MAJOR;
    private static final int MINOR;
    private static final int PATCH;
    /**
     * The versioned package segment such as v1_8_R3, or empty; an empty value makes the NMS title
     * and action bar fallbacks return at once.
     */
    private static final String NMS_VERSION;
    private static final boolean PAPER;

    /** Probed Method handles (null when unavailable). */
    private static Method sendTitle5;          // (String,String,int,int,int)
    private static Method sendTitle2;          // (String,String)
    /**
     * Assigned last in its probe block, so a non-null value means chatMessageTypeValueOf and
     * textComponentFromLegacy were resolved as well.
     */
    private static Method actionBarSpigot;     // Spigot().sendMessage(ChatMessageType,BaseComponent[])
    private static Method chatMessageTypeValueOf;
    private static Method textComponentFromLegacy;
    private static Method getPing;             // Player#getPing (else NMS field "ping")
    private static Method hidePlayerPlugin;    // (Plugin,Player)
    private static Method showPlayerPlugin;
    private static Method hidePlayerLegacy;    // (Player)
    private static Method showPlayerLegacy;
    private static Method setOwningPlayer;     // SkullMeta#setOwningPlayer(OfflinePlayer)
    private static Method setOwnerLegacy;      // SkullMeta#setOwner(String)
    private static Method setHeaderFooter;     // (String,String)
    private static Method getAttribute;        // Attributable#getAttribute(Attribute)
    private static Method attributeGetValue;   // AttributeInstance#getValue
    private static Method setMaxHealthLegacy;  // Damageable#setMaxHealth(double)
    private static Method getMaxHealthLegacy;  // Damageable#getMaxHealth
    private static Method chatColorOf;         // ChatColor.of(String)
    private static Method getBaseValue;
    /**
     * Stays null when no known constant name resolves, and maxHealth then skips the attribute
     * path.
     */
    private static Object attributeMaxHealth;  // MAX_HEALTH / GENERIC_MAX_HEALTH enum constant
    /**
     * True exactly when chatColorOf was found, which lets hex invoke it without a null check.
     */
    private static boolean hexColours;
    /**
     * Needed because getMethod matches parameter types exactly, and Spigot's sendMessage takes a
     * BaseComponent array.
     */
    private static Class<?> baseComponentArray;

    static {
        String version;
        try {
            // If this call throws, the fallback string below yields 1.8.8.
            version = Bukkit.getBukkitVersion(); // e.g. "1.8.0-R0.1-SNAPSHOT" or "1.21.1-R0.1-SNAPSHOT"
        } catch (Throwable noServer) {
            version = "1.8.8-R0.1-SNAPSHOT";
        }
        int[] parts = parse(version);
        MAJOR = parts[0];
        MINOR = parts[1];
        PATCH = parts[2];

        String nms = "";
        try {
            // Only the last package segment counts, and only when it starts with v1_:
            // org.bukkit.craftbukkit.v1_8_R3 gives v1_8_R3, while a plain org.bukkit.craftbukkit
            // gives "craftbukkit" and is rejected.
            String pkg = Bukkit.getServer().getClass().getPackage().getName(); // org.bukkit.craftbukkit.v1_8_R3
            String last = pkg.substring(pkg.lastIndexOf('.') + 1);
            if (last.startsWith("v1_")) nms = last;
        } catch (Throwable ignored) {}
        NMS_VERSION = nms;

        boolean paper = false;
        try {
            // The two marker classes are probed independently, so finding either one marks the
            // server as Paper.
            Class.forName("com.destroystokyo.paper.PaperConfig");
            paper = true;
        } catch (Throwable ignored) {}
        try {
            Class.forName("io.papermc.paper.configuration.Configuration");
            paper = true;
        } catch (Throwable ignored) {}
        PAPER = paper;

        probe();
    }

    private Compat() {}

    /**
     * Drops everything after the first dash, then splits on dots: "1.21.1-R0.1-SNAPSHOT" gives
     * {1,21,1} and "1.20-R0.1" gives {1,20,0}. Each part is written as it parses, so a failure
     * part-way keeps the earlier parts: "2.x" gives {2,8,0}.
     */
    private static int[] parse(String version) {
        int[] out = {1, 8, 0};
        try {
            String core = version.split("-")[0];
            String[] s = core.split("\\.");
            out[0] = Integer.parseInt(s[0]);
            out[1] = Integer.parseInt(s[1]);
            out[2] = s.length > 2 ? Integer.parseInt(s[2]) : 0;
        } catch (RuntimeException ignored) {}
        return out;
    }

    private static void probe() {
        // Bukkit title API.
        try {
            // The five-argument overload carries fade timings, so title() prefers it over the
            // two-argument one.
            sendTitle5 = Player.class.getMethod("sendTitle",
                    String.class, String.class, int.class, int.class, int.class);
        } catch (Throwable ignored) {}
        try {
            sendTitle2 = Player.class.getMethod("sendTitle", String.class, String.class);
        } catch (Throwable ignored) {}

        // BungeeCord chat API for the action bar.
        try {
            Class<?> type = Class.forName("net.md_5.bungee.api.ChatMessageType");
            chatMessageTypeValueOf = type.getMethod("valueOf", String.class);
            // Resolve baseComponentArray from BaseComponent to stay version-safe.
            Class<?> component = Class.forName("net.md_5.bungee.api.chat.BaseComponent");
            // A zero-length array is created only to obtain the BaseComponent[] class object.
            baseComponentArray = Array.newInstance(component, 0).getClass();
            textComponentFromLegacy = Class
                    .forName("net.md_5.bungee.api.chat.TextComponent")
                    .getMethod("fromLegacyText", String.class);
            Class<?> spigot = Class.forName("org.bukkit.entity.Player$Spigot");
            actionBarSpigot = spigot.getMethod("sendMessage", type, baseComponentArray);
        } catch (Throwable ignored) {
            actionBarSpigot = null;
        }

        try { getPing = Player.class.getMethod("getPing"); } catch (Throwable ignored) {}

        try {
            hidePlayerPlugin = Player.class.getMethod("hidePlayer", Plugin.class, Player.class);
            showPlayerPlugin = Player.class.getMethod("showPlayer", Plugin.class, Player.class);
        } catch (Throwable ignored) {}
        try {
            hidePlayerLegacy = Player.class.getMethod("hidePlayer", Player.class);
            showPlayerLegacy = Player.class.getMethod("showPlayer", Player.class);
        } catch (Throwable ignored) {}

        try {
            setOwningPlayer = SkullMeta.class.getMethod("setOwningPlayer", OfflinePlayer.class);
        } catch (Throwable ignored) {}
        try {
            setOwnerLegacy = SkullMeta.class.getMethod("setOwner", String.class);
        } catch (Throwable ignored) {}

        try {
            setHeaderFooter = Player.class.getMethod("setPlayerListHeaderFooter", String.class, String.class);
        } catch (Throwable ignored) {}

        // Generic attribute get: Attribute enum + Attributable#getAttribute.
        try {
            Class<?> attribute = Class.forName("org.bukkit.attribute.Attribute");
            Class<?> attributable = Class.forName("org.bukkit.attribute.Attributable");
            getAttribute = attributable.getMethod("getAttribute", attribute);
            Class<?> instance = Class.forName("org.bukkit.attribute.AttributeInstance");
            attributeGetValue = instance.getMethod("getValue");
            getBaseValue = instance.getMethod("getBaseValue");
            attributeMaxHealth = null;
            // MAX_HEALTH is tried before GENERIC_MAX_HEALTH, and the first constant that resolves
            // wins through the break.
            for (String name : new String[]{"MAX_HEALTH", "GENERIC_MAX_HEALTH"}) {
                try {
                    attributeMaxHealth = attribute.getField(name).get(null);
                    break;
                } catch (Throwable ignored) {}
            }
            if (attributeMaxHealth == null) {
                try {
                    // A last attempt through the enum's valueOf, used only when neither constant
                    // could be read as a field.
                    attributeMaxHealth = attribute.getMethod("valueOf", String.class).invoke(null, "GENERIC_MAX_HEALTH");
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {
            // Any failed lookup in this block clears getAttribute, which makes maxHealth use the
            // legacy accessor even if attributeMaxHealth was already set.
            getAttribute = null;
        }
        // Legacy max-health accessors on Damageable, used when the attribute API is absent.
        try {
            getMaxHealthLegacy = Class.forName("org.bukkit.entity.Damageable").getMethod("getMaxHealth");
        } catch (Throwable ignored) {}
        try {
            setMaxHealthLegacy = Class.forName("org.bukkit.entity.Damageable")
                    .getMethod("setMaxHealth", double.class);
        } catch (Throwable ignored) {}

        try {
            chatColorOf = Class.forName("net.md_5.bungee.api.ChatColor").getMethod("of", String.class);
            hexColours = true;
        } catch (Throwable ignored) {
            hexColours = false;
        }
    }

    // ---- capability queries ----

    public static int major() { return MAJOR; }
    public static int minor() { return MINOR; }
    public static int patch() { return PATCH; }
    public static boolean isPaper() { return PAPER; }
    public static boolean hexColours() { return hexColours; }

    /** True when the running server's version is {@code >=} the given major.minor. */
    public static boolean atLeast(int major, int minor) {
        // On 1.12.2, atLeast(1,13) compares 12 >= 13 and gives false; any higher major version
        // passes through the first clause.
        return MAJOR > major || (MAJOR == major && MINOR >= minor);
    }

    /** True when the running server's version is {@code >=} the given major.minor.patch. */
    public static boolean atLeast(int major, int minor, int patch) {
        // On 1.20.4, atLeast(1,20,5) finds equal minors and then 4 >= 5, so it gives false;
        // atLeast(1,19,9) gives true because 20 > 19.
        return MAJOR > major || (MAJOR == major && (MINOR > minor || (MINOR == minor && PATCH >= patch)));
    }

    public static String versionString() {
        // A zero patch is left out: 1.20.0 prints as "1.20", while 1.20.1 prints in full.
        return MAJOR + "." + MINOR + (PATCH > 0 ? "." + PATCH : "");
    }

    public static String describe() {
        // Joins the server name, the version, a Paper tag and the bracketed package segment,
        // leaving out whichever parts are absent.
        return Bukkit.getName() + " " + versionString()
                + (PAPER ? " (Paper family)" : "")
                + (NMS_VERSION.isEmpty() ? "" : " [" + NMS_VERSION + "]");
    }

    // ---- cross-version operations ----

    /** Sends a title, falling back to NMS title packets where the title API is unavailable. */
    public static void title(Player player, String title, String subtitle,
                             int fadeIn, int stay, int fadeOut) {
        if (player == null) return;
        // Null parts become empty; when both are empty nothing is sent at all, so the NMS path
        // always has at least one line to send.
        String t = title == null ? "" : title;
        String s = subtitle == null ? "" : subtitle;
        if (t.isEmpty() && s.isEmpty()) return;
        // If an API call throws, control also reaches the NMS fallback below, the same as when
        // neither title method exists.
        try {
            if (sendTitle5 != null) {
                sendTitle5.invoke(player, t, s, fadeIn, stay, fadeOut);
                return;
            }
            if (sendTitle2 != null) {
                sendTitle2.invoke(player, t, s);
                return;
            }
        } catch (Throwable ignored) {}
        // No usable title API: build the packets directly from the NMS version string.
        nmsTitle(player, t, s, fadeIn, stay, fadeOut);
    }

    /** Sends an action bar message, falling back to an NMS packet and then to a chat line. */
    public static void actionBar(Player player, String message) {
        if (player == null || message == null || message.isEmpty()) return;
        try {
            if (actionBarSpigot != null) {
                // The enum constant is looked up on every call, and fromLegacyText turns legacy
                // colour-coded text into the component array that sendMessage expects.
                Object type = chatMessageTypeValueOf.invoke(null, "ACTION_BAR");
                Object components = textComponentFromLegacy.invoke(null, message);
                // Invoked on player.spigot(), because the probed sendMessage belongs to the
                // Player.Spigot class and not to Player.
                actionBarSpigot.invoke(player.spigot(), type, components);
                return;
            }
        } catch (Throwable ignored) {}
        // The fallbacks run in order: Spigot API, NMS chat packet, and finally an ordinary chat
        // line, so the text is still delivered when no action bar route works.
        if (nmsActionBar(player, message)) return;
        player.sendMessage(message);
    }

    /** Action bar via an NMS {@code PacketPlayOutChat} (byte position 2, or ChatMessageType GAME_INFO). */
    private static boolean nmsActionBar(Player player, String message) {
        if (NMS_VERSION.isEmpty()) return false;
        try {
            Class<?> chatSerializer = nms("IChatBaseComponent$ChatSerializer");
            Class<?> component = nms("IChatBaseComponent");
            // The message is escaped before going into the JSON literal, so quotes or backslashes
            // inside it keep the JSON well formed.
            Object text = chatSerializer.getMethod("a", String.class)
                    .invoke(null, "{\"text\":\"" + escape(message) + "\"}");
            Class<?> packetType = nms("PacketPlayOutChat");
            Object packet;
            // Only a missing constructor triggers the second packet shape; any other failure
            // reaches the outer catch and returns false.
            try {
                // PacketPlayOutChat(IChatBaseComponent, byte position) — 2 = action bar.
                packet = packetType.getConstructor(component, byte.class).newInstance(text, (byte) 2);
            } catch (NoSuchMethodException e) {
                // PacketPlayOutChat(IChatBaseComponent, ChatMessageType) — GAME_INFO = action bar.
                Class<?> chatMessageType = nms("ChatMessageType");
                Object bar = chatMessageType.getMethod("valueOf", String.class).invoke(null, "GAME_INFO");
                packet = packetType.getConstructor(component, chatMessageType).newInstance(text, bar);
            }
            sendPacket(player, packet);
            // Returns true only after sendPacket completes without throwing.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Legacy NMS title packets, for servers without the title API. */
    private static void nmsTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (NMS_VERSION.isEmpty()) return;
        try {
            Class<?> chatSerializer = nms("IChatBaseComponent$ChatSerializer");
            Class<?> component = nms("IChatBaseComponent");
            Class<?> packetType = nms("PacketPlayOutTitle");
            Class<?> action = nms("PacketPlayOutTitle$EnumTitleAction");
            Constructor<?> timing = packetType.getConstructor(action, component, int.class, int.class, int.class);
            // The TIMES action carries no text, so its component is null; it is sent before the
            // TITLE and SUBTITLE packets, which reuse the same constructor and timings.
            Object times = timing.newInstance(action.getField("TIMES").get(null), null, fadeIn, stay, fadeOut);
            sendPacket(player, times);
            // Empty parts are skipped, so a subtitle-only call sends only the timing and subtitle
            // packets.
            if (!title.isEmpty()) {
                sendPacket(player, timing.newInstance(action.getField("TITLE").get(null),
                        chatSerializer.getMethod("a", String.class).invoke(null, "{\"text\":\"" + escape(title) + "\"}"),
                        fadeIn, stay, fadeOut));
            }
            if (!subtitle.isEmpty()) {
                sendPacket(player, timing.newInstance(action.getField("SUBTITLE").get(null),
                        chatSerializer.getMethod("a", String.class).invoke(null, "{\"text\":\"" + escape(subtitle) + "\"}"),
                        fadeIn, stay, fadeOut));
            }
        } catch (Throwable ignored) {}
    }

    private static Class<?> nms(String name) throws ClassNotFoundException {
        // With v1_8_R3, nms("PacketPlayOutChat") loads
        // net.minecraft.server.v1_8_R3.PacketPlayOutChat.
        return Class.forName("net.minecraft.server." + NMS_VERSION + "." + name);
    }

    private static void sendPacket(Player player, Object packet) throws Exception {
        // Goes from the player's getHandle object to its public playerConnection field, then calls
        // sendPacket with the exact Packet parameter type. Errors propagate to the callers, which
        // catch them.
        Object handle = player.getClass().getMethod("getHandle").invoke(player);
        Object connection = handle.getClass().getField("playerConnection").get(handle);
        connection.getClass().getMethod("sendPacket", nms("Packet")).invoke(connection, packet);
    }

    private static String escape(String text) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again: a"b\c becomes a\"b\\c.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Tab-list header/footer where the API exists; no-op otherwise. */
    public static void headerFooter(Player player, String header, String footer) {
        if (setHeaderFooter == null || player == null) return;
        try {
            // Null header or footer strings are passed as empty strings.
            setHeaderFooter.invoke(player, header == null ? "" : header, footer == null ? "" : footer);
        } catch (Throwable ignored) {}
    }

    /** Player ping in ms, or -1 if unavailable on this version. */
    public static int ping(Player player) {
        if (player == null) return -1;
        try {
            if (getPing != null) {
                // Casts the boxed result. If that fails or the method is absent, the code reads
                // the public ping field of the player's handle, and -1 comes back only when both
                // routes fail.
                return (Integer) getPing.invoke(player);
            }
        } catch (Throwable ignored) {}
        try {
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            Field ping = handle.getClass().getField("ping");
            return ping.getInt(handle);
        } catch (Throwable ignored) {}
        return -1;
    }

    /** The player's max health, across the legacy {@code Damageable} API and the attribute API. */
    public static double maxHealth(Player player) {
        try {
            if (getAttribute != null && attributeMaxHealth != null) {
                // A null attribute instance falls through to the legacy accessor instead of
                // returning.
                Object instance = getAttribute.invoke(player, attributeMaxHealth);
                if (instance != null) return (Double) attributeGetValue.invoke(instance);
            }
        } catch (Throwable ignored) {}
        try {
            // 20.0 is returned when the legacy accessor is missing or throws.
            return getMaxHealthLegacy == null ? 20.0 : (Double) getMaxHealthLegacy.invoke(player);
        } catch (Throwable ignored) {
            return 20.0;
        }
    }

    /** Hides one player from another across the legacy / plugin-aware overloads. */
    public static void hide(Plugin plugin, Player viewer, Player target) {
        try {
            // The plugin-aware overload is preferred. If it exists but throws, the legacy overload
            // is not tried, because one catch covers both calls.
            if (hidePlayerPlugin != null) { hidePlayerPlugin.invoke(viewer, plugin, target); return; }
            if (hidePlayerLegacy != null) { hidePlayerLegacy.invoke(viewer, target); }
        } catch (Throwable ignored) {}
    }

    /**
     * Uses the same order of overloads and the same failure handling as hide.
     */
    public static void show(Plugin plugin, Player viewer, Player target) {
        try {
            if (showPlayerPlugin != null) { showPlayerPlugin.invoke(viewer, plugin, target); return; }
            if (showPlayerLegacy != null) { showPlayerLegacy.invoke(viewer, target); }
        } catch (Throwable ignored) {}
    }

    /** Returns a player head; pass an owner to render their skin (where the API exists). */
    public static ItemStack head(OfflinePlayer owner) {
        // Mats.item is given two candidate material names; with no owner, the plain head comes
        // back unchanged.
        ItemStack item = Mats.item("PLAYER_HEAD", "SKULL_ITEM:3");
        if (owner == null) return item;
        try {
            // Any item whose meta is not a SkullMeta is returned without an owner.
            if (!(item.getItemMeta() instanceof SkullMeta)) return item;
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            boolean done = false;
            if (setOwningPlayer != null) {
                // This has its own try, so if setOwningPlayer throws, the name-based setOwner can
                // still run below.
                try { setOwningPlayer.invoke(meta, owner); done = true; } catch (Throwable ignored) {}
            }
            // The legacy route works by name, so owners without a known name are skipped.
            if (!done && setOwnerLegacy != null && owner.getName() != null) {
                setOwnerLegacy.invoke(meta, owner.getName());
            }
            // Bukkit's getItemMeta returns a copy, so the edited meta must be written back for the
            // owner to stick.
            item.setItemMeta(meta);
        } catch (Throwable ignored) {}
        return item;
    }

    /** Plays the first sound from a list of candidate names that exists on this version. */
    public static void sound(Player player, float volume, float pitch, String... names) {
        if (player == null) return;
        // Names are uppercased with Locale.ROOT, and Sound.valueOf throws for unknown names. For
        // sound(p,1,1,"A","B"), B plays only when A is not a constant here; null or empty names
        // are skipped, and if none match nothing plays.
        for (String name : names) {
            if (name == null || name.isEmpty()) continue;
            try {
                Sound sound = Sound.valueOf(name.toUpperCase(Locale.ROOT));
                player.playSound(player.getLocation(), sound, volume, pitch);
                return;
            } catch (Throwable ignored) {}
        }
    }

    /** Builds a hex colour code from {@code RRGGBB}, or null where unsupported. */
    public static String hex(String rgb) {
        if (!hexColours) return null;
        try {
            // The caller passes the digits without '#': hex("ff8800") calls
            // ChatColor.of("#ff8800"). Input that of() rejects throws inside the try and returns
            // null.
            return String.valueOf(chatColorOf.invoke(null, "#" + rgb));
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Logger log() { return LOG; }
}
