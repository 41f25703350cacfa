package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** SKELETON: to be written. */
public final class FreezeService implements Listener {
    private final ForgeAdminPlugin plugin;

    public FreezeService(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    public boolean isFrozen(UUID id) { return false; }
    public void toggle(CommandSender staff, Player target) {}
    public void unfreezeAll() {}
}
