/*
 * Holds one player's stored record as getters and setters over a single YamlConfiguration taken
 * from its Yaml wrapper at construction. Every setter writes its value and then calls dirty, which
 * hands off to Yaml.save. join and quit bracket a session. sessionStart lives only in memory, so
 * online and the running part of playtime reset when the object is recreated. Homes, ignored
 * players and notes are stored as a section, a string list and a list of maps, each rebuilt on
 * change.
 */
package com.telmezo.admin.data;

import com.telmezo.admin.config.Yaml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Persistent player record backed by one YAML file in {@code playerdata/}. */
public final class PlayerData {

    public static final class Note {
        public final long time;
        public final String staff;
        public final String text;

        public Note(long time, String staff, String text) {
            this.time = time;
            this.staff = staff;
            this.text = text;
        }
    }

    private final UUID id;
    private final Yaml yaml;
    private final YamlConfiguration y;
    /**
     * Holds the time of the current join, or 0 when no session is open. It is never written to the
     * file.
     */
    private long sessionStart;

    PlayerData(UUID id, Yaml yaml) {
        this.id = id;
        this.yaml = yaml;
        this.y = yaml.get();
    }

    public UUID id() {
        return id;
    }

    public String name() {
        return y.getString("name", "Unknown");
    }

    public void name(String name) {
        y.set("name", name);
        dirty();
    }

    public long firstJoin() {
        return y.getLong("first-join", 0L);
    }

    public long lastJoin() {
        return y.getLong("last-join", 0L);
    }

    public long lastQuit() {
        return y.getLong("last-quit", 0L);
    }

    public String lastIp() {
        return y.getString("last-ip", "");
    }

    public List<String> ips() {
        return y.getStringList("ips");
    }

    public void join(String name, String ip, long now) {
        // first-join is written only while it reads 0, so later joins keep the original time.
        if (firstJoin() == 0L) y.set("first-join", now);
        y.set("name", name);
        y.set("last-join", now);
        if (ip != null && !ip.isEmpty()) {
            y.set("last-ip", ip);
            // The LinkedHashSet drops a repeated IP but keeps it at its first position. Past 10
            // entries the oldest are cut, so an eleventh new address removes index 0.
            Set<String> ips = new LinkedHashSet<>(ips());
            ips.add(ip);
            List<String> list = new ArrayList<>(ips);
            while (list.size() > 10) list.remove(0);
            y.set("ips", list);
        }
        sessionStart = now;
        dirty();
    }

    public void quit(long now) {
        y.set("last-quit", now);
        // Only a quit after a join adds time. A session from 1,000 to 61,000 adds 60,000 to
        // playtime, and resetting sessionStart stops a second quit from adding it again.
        if (sessionStart > 0) {
            y.set("playtime", playtimeStored() + (now - sessionStart));
            sessionStart = 0L;
        }
        dirty();
    }

    private long playtimeStored() {
        return y.getLong("playtime", 0L);
    }

    public long playtime(long now) {
        // Stored total plus the open session, so an online player's figure grows with now.
        return playtimeStored() + (sessionStart > 0 ? now - sessionStart : 0L);
    }

    public boolean online() {
        return sessionStart > 0;
    }

    public boolean flag(String name) {
        return y.getBoolean("flags." + name, false);
    }

    public void flag(String name, boolean value) {
        // False removes the key instead of storing false. Reads default to false, so both read the
        // same.
        y.set("flags." + name, value ? true : null);
        dirty();
    }

    public Location back() {
        return Yaml.getLocation(y, "back");
    }

    public void back(Location location) {
        Yaml.setLocation(y, "back", location);
        dirty();
    }

    public Location logout() {
        return Yaml.getLocation(y, "logout");
    }

    public void logout(Location location) {
        Yaml.setLocation(y, "logout", location);
        dirty();
    }

    // --- Homes ----------------------------------------------------------------

    public Map<String, Location> homes() {
        Map<String, Location> out = new LinkedHashMap<>();
        ConfigurationSection section = y.getConfigurationSection("homes");
        if (section == null) return out;
        for (String key : section.getKeys(false)) {
            Location l = Yaml.getLocation(section, key);
            if (l != null) out.put(key, l);
        }
        return out;
    }

    public Location home(String name) {
        ConfigurationSection s = y.getConfigurationSection("homes");
        // Names are lowercased on both read and write, so "Base" and "base" are one home.
        return s == null ? null : Yaml.getLocation(s, name.toLowerCase());
    }

    public void home(String name, Location location) {
        if (y.getConfigurationSection("homes") == null) y.createSection("homes");
        Yaml.setLocation(y.getConfigurationSection("homes"), name.toLowerCase(), location);
        dirty();
    }

    public int homeCount() {
        ConfigurationSection s = y.getConfigurationSection("homes");
        // Counts raw keys, so an entry that Yaml.getLocation cannot read still counts here, though
        // homes() leaves it out.
        return s == null ? 0 : s.getKeys(false).size();
    }

    // --- Ignored players -------------------------------------------------------

    public Set<UUID> ignored() {
        Set<UUID> out = new LinkedHashSet<>();
        for (String s : y.getStringList("ignored")) {
            UUID u = Yaml.uuid(s);
            // Entries for which Yaml.uuid returns null are skipped.
            if (u != null) out.add(u);
        }
        return out;
    }

    public boolean toggleIgnore(UUID other) {
        Set<UUID> set = ignored();
        boolean now = !set.contains(other);
        if (now) set.add(other); else set.remove(other);
        List<String> list = new ArrayList<>();
        for (UUID u : set) list.add(u.toString());
        // The list is rebuilt from the parsed set, so unreadable entries are dropped on the next
        // toggle. The return value is true when the player is now ignored.
        y.set("ignored", list);
        dirty();
        return now;
    }

    // --- Notes ------------------------------------------------------------------

    public List<Note> notes() {
        List<Note> out = new ArrayList<>();
        for (Map<?, ?> map : y.getMapList("notes")) {
            Object time = map.get("time");
            Object staff = map.get("staff");
            Object text = map.get("text");
            // A missing or non-numeric time becomes 0. Missing staff or text become the string
            // "null" through String.valueOf.
            out.add(new Note(time instanceof Number ? ((Number) time).longValue() : 0L,
                    String.valueOf(staff), String.valueOf(text)));
        }
        return out;
    }

    public void addNote(String staff, String text, long now) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Note n : notes()) list.add(noteMap(n));
        list.add(noteMap(new Note(now, staff, text)));
        while (list.size() > 30) list.remove(0);
        y.set("notes", list);
        dirty();
    }

    public void clearNotes() {
        // Setting null removes the notes key entirely.
        y.set("notes", null);
        dirty();
    }

    private static Map<String, Object> noteMap(Note n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", n.time);
        m.put("staff", n.staff);
        m.put("text", n.text);
        return m;
    }

    void dirty() {
        yaml.save();
    }

    void flush() {
        yaml.flush();
    }
}
