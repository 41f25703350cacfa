// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
