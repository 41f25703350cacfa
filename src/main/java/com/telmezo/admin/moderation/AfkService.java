package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** SKELETON: to be written. */
public final class AfkService implements Listener {
    private final ForgeAdminPlugin plugin;

    public AfkService(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    public void toggle(Player player) {}
    public boolean isAfk(UUID id) { return false; }
}
