package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/** SKELETON: to be written. */
public final class ChatService implements Listener {
    private final ForgeAdminPlugin plugin;

    public ChatService(ForgeAdminPlugin plugin) { this.plugin = plugin; }

    public static final class Line {
        public final UUID player; public final String name; public final String message; public final long time;
        Line(UUID player, String name, String message, long time) { this.player = player; this.name = name; this.message = message; this.time = time; }
    }
    public void clear(String staff) {}
    public boolean locked() { return false; }
    public void setLocked(boolean locked, String staff) {}
    public int slowSeconds() { return 0; }
    public void setSlow(int seconds, String staff) {}
    public List<Line> recent() { return new ArrayList<Line>(); }
}
