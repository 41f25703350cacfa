package com.telmezo.admin.config;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * One YAML file of the data folder. Changes are marked with {@link #save()} and written together
 * two seconds later, as {@link com.telmezo.admin.util.Audit} batches its lines; {@link #flush()} writes now.
 */
public final class Yaml {

    private final Plugin plugin;
    private final File file;
    private final YamlConfiguration config;
    private boolean dirty;
    private boolean scheduled;

    public Yaml(Plugin plugin, File file) {
        this.plugin = plugin;
        this.file = file;
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public YamlConfiguration get() {
        return config;
    }

    /**
     * Marks the file changed; it is written within two seconds, or now when it is new (so lookups that read the
     * folder, such as PlayerStore.byIp, find it) or while the plugin is not enabled.
     */
    public synchronized void save() {
        dirty = true;
        if (!plugin.isEnabled() || !file.exists()) {
            flush();
            return;
        }
        if (scheduled) return;
        scheduled = true;
        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
            public void run() { flush(); }
        }, 40L); // two-second batch window
    }

    /** Writes the file now if it has changed. */
    public synchronized void flush() {
        scheduled = false;
        if (!dirty) return;
        dirty = false;
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not write " + file.getName() + ": " + e.getMessage());
        }
    }

    /** The location kept under a key, or null when it is missing or its world is not loaded. */
    public static Location getLocation(ConfigurationSection section, String key) {
        ConfigurationSection s = section.getConfigurationSection(key);
        if (s == null) return null;
        World world = Bukkit.getWorld(s.getString("world", ""));
        if (world == null) return null;
        return new Location(world, s.getDouble("x"), s.getDouble("y"), s.getDouble("z"),
                (float) s.getDouble("yaw"), (float) s.getDouble("pitch"));
    }

    /** Keeps a location under a key; null removes it. */
    public static void setLocation(ConfigurationSection section, String key, Location location) {
        section.set(key, null);
        if (location == null) return;
        ConfigurationSection s = section.createSection(key);
        s.set("world", location.getWorld().getName());
        s.set("x", location.getX());
        s.set("y", location.getY());
        s.set("z", location.getZ());
        s.set("yaw", (double) location.getYaw());
        s.set("pitch", (double) location.getPitch());
    }

    /** Parses a UUID, or null. */
    public static UUID uuid(String text) {
        if (text == null) return null;
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
