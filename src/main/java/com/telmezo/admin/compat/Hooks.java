package com.telmezo.admin.compat;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Soft-dependency hooks, loaded reflectively so each is fully optional: if the target plugin is
 * absent (or its API differs), the call simply returns the fallback.
 *
 * <ul>
 *   <li><b>Vault</b> &mdash; prefix/suffix from the registered chat provider.</li>
 *   <li><b>PlaceholderAPI</b> &mdash; expands {@code %...%} placeholders.</li>
 *   <li><b>ForgeGuard</b> &mdash; presence is detected.</li>
 * </ul>
 */
public final class Hooks {

    private Object vaultChat;
    private Method vaultPrefix;
    private Method vaultSuffix;
    private Method papiSet;
    private boolean forgeGuard;

    /** Detects soft dependencies. */
    public void load() {
        try {
            // An installed Vault is not enough. Without a registered Chat provider the hooks stay
            // null and vault() is false.
            if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
                Class<?> chatType = Class.forName("net.milkbowl.vault.chat.Chat");
                Object registration = Bukkit.getServicesManager().getRegistration(chatType);
                if (registration != null) {
                    // The registration is a RegisteredServiceProvider, and its provider is the
                    // object the prefix and suffix methods are invoked on.
                    vaultChat = registration.getClass().getMethod("getProvider").invoke(registration);
                    vaultPrefix = chatType.getMethod("getPlayerPrefix", Player.class);
                    vaultSuffix = chatType.getMethod("getPlayerSuffix", Player.class);
                }
            }
        } catch (Throwable ignored) {
            vaultChat = null;
        }

        try {
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                papiSet = Class.forName("me.clip.placeholderapi.PlaceholderAPI")
                        .getMethod("setPlaceholders", Player.class, String.class);
            }
        } catch (Throwable ignored) {
            papiSet = null;
        }

        // Only presence is recorded, and nothing from that plugin is called.
        forgeGuard = Bukkit.getPluginManager().getPlugin("ForgeGuard") != null;
    }

    public String prefix(Player player) {
        try {
            // A null prefix from the provider becomes "", as does any failure.
            return vaultChat == null ? "" : java.util.Objects.toString(vaultPrefix.invoke(vaultChat, player), "");
        } catch (Throwable t) { return ""; }
    }

    public String suffix(Player player) {
        try {
            return vaultChat == null ? "" : java.util.Objects.toString(vaultSuffix.invoke(vaultChat, player), "");
        } catch (Throwable t) { return ""; }
    }

    /** Expands PlaceholderAPI tokens for the player (returns text unchanged if PAPI is absent). */
    public String placeholders(Player player, String text) {
        // Text without '%' is returned without calling PlaceholderAPI, and null text is returned
        // as null.
        if (papiSet == null || text == null || text.indexOf('%') < 0) return text;
        try {
            return String.valueOf(papiSet.invoke(null, player, text));
        } catch (Throwable t) { return text; }
    }

    public boolean vault() { return vaultChat != null; }
    public boolean placeholderApi() { return papiSet != null; }
    public boolean forgeGuard() { return forgeGuard; }
}
