package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** SKELETON: to be written. */
public final class TeleportService implements Listener {
    private final ForgeAdminPlugin plugin;

    public TeleportService(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    public void teleport(Player who, Location to, String message, boolean warmup) { who.teleport(to); if (message != null) who.sendMessage(message); }
    public Location highest(Location from) { return from; }
    public void messaged(UUID from, UUID to) {}
    public UUID replyTarget(UUID id) { return null; }
    public void request(Player from, Player to, boolean here) {}
    public void accept(Player player) {}
    public void deny(Player player) {}
    public Player pendingFrom(UUID target) { return null; }
    public boolean pendingHere(UUID target) { return false; }
}
