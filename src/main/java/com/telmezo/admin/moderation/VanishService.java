package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** SKELETON: to be written. */
public final class VanishService implements Listener {
    private final ForgeAdminPlugin plugin;

    public VanishService(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    public boolean isVanished(UUID id) { return false; }
    public boolean toggle(Player player) { return false; }
    public int count() { return 0; }
}
