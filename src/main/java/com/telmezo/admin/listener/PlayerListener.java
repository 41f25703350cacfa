package com.telmezo.admin.listener;

import com.telmezo.admin.ForgeAdminPlugin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** SKELETON: to be written. */
public final class PlayerListener implements Listener {
    private final ForgeAdminPlugin plugin;

    public PlayerListener(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    public boolean toggleGod(UUID id) { return false; }
    public boolean god(UUID id) { return false; }
    public void readOnly(UUID viewer) {}
    public void spectate(Player staff, Player target) {}
    public boolean stopSpectating(Player player) { return false; }
    public void restoreAllSpectators() {}
}
