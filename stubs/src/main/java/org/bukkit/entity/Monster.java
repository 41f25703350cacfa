// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.entity;

/** A hostile mob. */
public interface Monster extends LivingEntity {
}
