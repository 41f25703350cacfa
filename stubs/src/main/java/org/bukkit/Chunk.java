// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit;

/** A loaded chunk of a world. */
public interface Chunk {
    World getWorld();
    int getX();
    int getZ();
}
