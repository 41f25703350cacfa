/*
 * Keeps one shared spawn location and any number of named warps in locations.yml through a Yaml
 * wrapper, saving after every change. Warp names are lower-cased with the root locale on every
 * lookup, write and delete, so "Shop" and "shop" address the same entry. Warps sit under a "warps"
 * section that the first setWarp call creates.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.config.Yaml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Shared spawn and named warp store, kept in its own {@code locations.yml}.
 */
public final class Locations {

    private final Yaml yaml;

    public Locations(ForgeAdminPlugin plugin) {
        this.yaml = new Yaml(plugin, new File(plugin.getDataFolder(), "locations.yml"));
    }

    public Location spawn() {
        return Yaml.getLocation(yaml.get(), "spawn");
    }

    public void spawn(Location location) {
        Yaml.setLocation(yaml.get(), "spawn", location);
        yaml.save();
    }

    public Location warp(String name) {
        ConfigurationSection s = yaml.get().getConfigurationSection("warps");
        // With no warps section yet, null is returned without touching the file.
        return s == null ? null : Yaml.getLocation(s, name.toLowerCase(Locale.ROOT));
    }

    public void setWarp(String name, Location location) {
        // The section is created first because the following lookup of "warps" would otherwise
        // hand setLocation no section.
        if (yaml.get().getConfigurationSection("warps") == null) yaml.get().createSection("warps");
        Yaml.setLocation(yaml.get().getConfigurationSection("warps"), name.toLowerCase(Locale.ROOT), location);
        yaml.save();
    }

    public boolean deleteWarp(String name) {
        ConfigurationSection s = yaml.get().getConfigurationSection("warps");
        // An unknown name returns false without saving, so callers can report a missing warp.
        if (s == null || !s.contains(name.toLowerCase(Locale.ROOT))) return false;
        s.set(name.toLowerCase(Locale.ROOT), null);
        yaml.save();
        return true;
    }

    public List<String> warps() {
        ConfigurationSection s = yaml.get().getConfigurationSection("warps");
        // Only the top-level keys are taken, which are the warp names, and they are sorted for a
        // stable listing.
        List<String> out = s == null ? new ArrayList<String>() : new ArrayList<String>(s.getKeys(false));
        Collections.sort(out);
        return out;
    }

    public void flush() {
        yaml.flush();
    }
}
