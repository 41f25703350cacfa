// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/** Anything in a world: players, mobs, dropped items. */
public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void remove();
    boolean isDead();
    String getCustomName();
    void setCustomName(String name);
    int getFireTicks();
    void setFireTicks(int ticks);
}
