package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** SKELETON: to be written. */
public final class StaffService implements Listener {
    private final ForgeAdminPlugin plugin;

    public StaffService(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    public void load(Player player) {}
    public boolean toggleStaffChat(Player player) { return false; }
    public boolean inStaffChat(UUID id) { return false; }
    public void staffMessage(String senderName, String message) {}
    public boolean toggleCommandSpy(Player player) { return false; }
    public boolean toggleSocialSpy(Player player) { return false; }
    public void spyMessage(Player from, Player to, String message) {}
}
