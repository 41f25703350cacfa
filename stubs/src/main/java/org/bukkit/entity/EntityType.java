// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.entity;

/** Kinds of entity the stand-in worlds hold. */
public enum EntityType { PLAYER, DROPPED_ITEM, ZOMBIE, SKELETON, CREEPER, COW, PIG, SHEEP, ARMOR_STAND }
