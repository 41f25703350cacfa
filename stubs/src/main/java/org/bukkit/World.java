// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A world of the server. */
public interface World {
    enum Environment { NORMAL, NETHER, THE_END }

    String getName();
    Environment getEnvironment();
    List<Player> getPlayers();
    List<Entity> getEntities();
    Chunk[] getLoadedChunks();
    long getTime();
    void setTime(long time);
    boolean hasStorm();
    void setStorm(boolean storm);
    boolean isThundering();
    void setThundering(boolean thundering);
    void setWeatherDuration(int ticks);
    boolean getPVP();
    void setPVP(boolean pvp);
    Difficulty getDifficulty();
    void setDifficulty(Difficulty difficulty);
    Location getSpawnLocation();
    boolean setSpawnLocation(int x, int y, int z);
    Block getBlockAt(int x, int y, int z);
    Block getHighestBlockAt(int x, int z);
    int getHighestBlockYAt(int x, int z);
    Item dropItemNaturally(Location location, ItemStack item);
}
