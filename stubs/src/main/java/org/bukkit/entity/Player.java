// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/** A player who is online. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    String getName();
    String getDisplayName();
    void setDisplayName(String name);
    String getPlayerListName();
    void setPlayerListName(String name);
    InetSocketAddress getAddress();
    void kickPlayer(String message);
    /** Says a chat line, or runs it as a command when it starts with a slash. */
    void chat(String message);
    boolean performCommand(String command);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    boolean isFlying();
    void setFlying(boolean flying);
    float getWalkSpeed();
    void setWalkSpeed(float speed);
    float getFlySpeed();
    void setFlySpeed(float speed);
    int getFoodLevel();
    void setFoodLevel(int food);
    float getSaturation();
    void setSaturation(float saturation);
    int getPing();
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);
    void setPlayerListHeaderFooter(String header, String footer);
    void playSound(Location location, Sound sound, float volume, float pitch);
    Spigot spigot();

    /** Component chat, as Spigot servers offer it. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException();
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException();
        }
    }
}
