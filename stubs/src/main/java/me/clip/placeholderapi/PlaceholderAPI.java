// Stand-in for PlaceholderAPI (stubs/, not PlaceholderAPI): only what ForgeAdmin's Hooks calls.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/** Fills %player_name% and %player_world%; other tokens are left as they are. */
public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    public static String setPlaceholders(Player player, String text) {
        if (player == null || text == null) return text;
        return text.replace("%player_name%", player.getName()).replace("%player_world%", player.getWorld().getName());
    }
}
