// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One level of a settings tree. A value missing here is answered from the root's defaults by the getters
 * without a default argument; a getter given a default answers that instead.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
    private final Configuration root;
    private final MemorySection parent;
    private final String name;
    private final String fullPath;

    protected MemorySection() {
        root = (Configuration) this;
        parent = null;
        name = "";
        fullPath = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.parent = parent;
        this.name = name;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    public String getName() { return name; }
    public String getCurrentPath() { return fullPath; }
    public Configuration getRoot() { return root; }
    public ConfigurationSection getParent() { return parent; }

    public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (Map.Entry<String, Object> sub : ((ConfigurationSection) e.getValue()).getValues(true).entrySet()) {
                    out.put(e.getKey() + "." + sub.getKey(), sub.getValue());
                }
            }
        }
        return out;
    }

    public boolean contains(String path) { return get(path) != null; }
    /**
     * Unlike Bukkit, this stub ignores the copyDefaults option and never counts the defaults here.
     * Bukkit falls back to contains(path), defaults included, when the root's options have
     * copyDefaults set.
     */
    public boolean isSet(String path) { return get(path, null) != null; }

    /** The value the root's defaults hold for a path of this section, or null. */
    protected Object defaultValue(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path, null);
    }

    public Object get(String path) { return get(path, defaultValue(path)); }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        // The path separator is fixed to '.' here, so "a.b" always means key b inside section a.
        // Bukkit splits instead on the root's options().pathSeparator(), which can be changed.
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1), def) : def;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) return;
                child = createSection(key);
            }
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) map.remove(path);
        else if (value instanceof Map) createSection(path, (Map<?, ?>) value);
        else map.put(path, value);
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof ConfigurationSection)) child = createSection(key);
            return ((ConfigurationSection) child).createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) section.set(String.valueOf(e.getKey()), e.getValue());
        return section;
    }

    public String getString(String path) {
        Object def = defaultValue(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object def = defaultValue(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path) {
        Object def = defaultValue(path);
        return getLong(path, def instanceof Number ? ((Number) def).longValue() : 0L);
    }

    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public double getDouble(String path) {
        Object def = defaultValue(path);
        return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0.0);
    }

    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        Object def = defaultValue(path);
        return getBoolean(path, def instanceof Boolean && (Boolean) def);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<?> getList(String path) {
        Object def = defaultValue(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    public List<?> getList(String path, List<?> def) {
        Object value = get(path, def);
        return value instanceof List ? (List<?>) value : def;
    }

    public boolean isList(String path) { return get(path) instanceof List; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<String>();
        List<?> list = getList(path);
        if (list == null) return out;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        }
        return out;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<Integer>();
        List<?> list = getList(path);
        if (list == null) return out;
        for (Object o : list) {
            // Bukkit also turns a Character entry into its int code. This stub drops Character
            // entries.
            if (o instanceof Number) out.add(((Number) o).intValue());
            else if (o instanceof String) {
                try { out.add(Integer.valueOf(((String) o).trim())); } catch (NumberFormatException ignored) {}
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<Map<?, ?>>();
        List<?> list = getList(path);
        if (list == null) return out;
        for (Object o : list) if (o instanceof Map) out.add((Map<?, ?>) o);
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
        // When only the defaults hold a section, this stub hands back the defaults' own section
        // object, so changes made through it land in the defaults. Bukkit instead creates an empty
        // section at that path in this tree and returns that.
        value = defaultValue(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    /** The tree as plain maps and lists, as YAML writes it. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof MemorySection ? ((MemorySection) v).toMap() : v);
        }
        return out;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', keys=" + Collections.unmodifiableSet(new LinkedHashSet<String>(map.keySet())) + "]";
    }
}
