package com.telmezo.admin.data;

import com.telmezo.admin.config.Yaml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Holds a {@link PlayerData} per player. Entries are loaded lazily from their
 * own file inside {@code playerdata/} and pruned when idle. A separate cache
 * file maps lower-cased names to UUIDs so offline players can be found by name.
 */
public final class PlayerStore {

    private final Plugin plugin;
    private final File directory;
    private final Yaml index;
    private final Map<UUID, PlayerData> loaded = new HashMap<>();
    private final Map<UUID, Long> lastUse = new HashMap<>();

    public PlayerStore(Plugin plugin) {
        this.plugin = plugin;
        this.directory = new File(plugin.getDataFolder(), "playerdata");
        directory.mkdirs();
        this.index = new Yaml(plugin, new File(plugin.getDataFolder(), "usercache.yml"));
    }

    /** Record for a player, loading the file on first access. */
    public PlayerData get(UUID id) {
        PlayerData data = loaded.get(id);
        if (data == null) {
            data = new PlayerData(id, new Yaml(plugin, new File(directory, id + ".yml")));
            loaded.put(id, data);
        }
        lastUse.put(id, System.currentTimeMillis());
        return data;
    }

    public PlayerData get(Player player) {
        PlayerData d = get(player.getUniqueId());
        if (!player.getName().equals(d.name())) d.name(player.getName());
        return d;
    }

    /** Resolve an online player, a previously-seen name or a UUID string to a UUID. */
    public UUID uuid(String name) {
        if (name == null) return null;
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online.getUniqueId();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p.getUniqueId();
        }
        String key = name.toLowerCase(Locale.ROOT);
        String stored = index.get().getString("names." + key);
        if (stored != null) return Yaml.uuid(stored);
        if (name.matches("[0-9a-fA-F-]{36}")) return Yaml.uuid(name);
        try {
            OfflinePlayer op = Bukkit.getOfflinePlayer(name);
            if (op != null && op.hasPlayedBefore()) return op.getUniqueId();
        } catch (Throwable ignored) {}
        return null;
    }

    /** Display name for a UUID, falling back to the cached name or a shortened UUID. */
    public String name(UUID id) {
        Player online = Bukkit.getPlayer(id);
        if (online != null) return online.getName();
        if (loaded.containsKey(id) || new File(directory, id + ".yml").exists()) {
            String n = get(id).name();
            if (!n.equals("Unknown")) return n;
        }
        try {
            String n = Bukkit.getOfflinePlayer(id).getName();
            if (n != null) return n;
        } catch (Throwable ignored) {}
        return id.toString().substring(0, 8);
    }

    public void remember(Player player) {
        index.get().set("names." + player.getName().toLowerCase(Locale.ROOT), player.getUniqueId().toString());
        index.save();
    }

    /** All names stored in the name cache. */
    public Collection<String> knownNames() {
        List<String> out = new ArrayList<>();
        if (index.get().getConfigurationSection("names") != null) {
            out.addAll(index.get().getConfigurationSection("names").getKeys(false));
        }
        return out;
    }

    /** Everyone known to have joined from the exact given IP. */
    public List<PlayerData> byIp(String ip) {
        List<PlayerData> out = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files == null || ip == null || ip.isEmpty()) return out;
        for (File file : files) {
            if (!file.getName().endsWith(".yml")) continue;
            UUID id = Yaml.uuid(file.getName().substring(0, file.getName().length() - 4));
            if (id == null) continue;
            PlayerData data = get(id);
            if (data.ips().contains(ip)) out.add(data);
        }
        return out;
    }

    public boolean exists(UUID id) {
        return loaded.containsKey(id) || new File(directory, id + ".yml").exists();
    }

    public int count() {
        File[] files = directory.listFiles();
        return files == null ? 0 : files.length;
    }

    /** Drop cached records that have been idle for ten minutes, flushing them. */
    public void prune() {
        long cutoff = System.currentTimeMillis() - 10 * 60 * 1000L;
        List<UUID> drop = new ArrayList<>();
        for (Map.Entry<UUID, Long> e : lastUse.entrySet()) {
            PlayerData d = loaded.get(e.getKey());
            if (e.getValue() < cutoff && d != null && !d.online()
                    && Bukkit.getPlayer(e.getKey()) == null) {
                drop.add(e.getKey());
            }
        }
        for (UUID id : drop) {
            PlayerData d = loaded.remove(id);
            lastUse.remove(id);
            if (d != null) d.flush();
        }
    }

    public void flushAll() {
        for (PlayerData d : loaded.values()) d.flush();
        index.flush();
    }
}
