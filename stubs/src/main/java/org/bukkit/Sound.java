// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit;

/** Sounds of a modern (1.20) server that ForgeAdmin plays. */
public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_BELL, ENTITY_ENDER_DRAGON_GROWL,
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO, ENTITY_PLAYER_LEVELUP, ENTITY_ENDERMAN_TELEPORT, UI_BUTTON_CLICK
}
