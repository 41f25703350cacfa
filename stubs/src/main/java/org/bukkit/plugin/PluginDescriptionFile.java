// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** What plugin.yml says of a plug-in: name, version, main class, commands and permissions. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final String description;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name; this.version = version; this.main = main; this.description = "";
        this.softDepend = Collections.emptyList();
        this.commands = Collections.emptyMap();
        this.permissions = Collections.emptyMap();
    }

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> yaml;
        try {
            yaml = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException("plugin.yml is not valid YAML: " + e.getMessage());
        }
        if (yaml == null || yaml.get("name") == null || yaml.get("main") == null || yaml.get("version") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name, version and main");
        }
        // Bukkit rejects a name with characters other than letters, digits, space, underscore, dot
        // and hyphen, and turns spaces into underscores. This stub takes the name as written.
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        description = yaml.get("description") == null ? "" : String.valueOf(yaml.get("description"));
        softDepend = strings(yaml.get("softdepend"));
        commands = sections(yaml.get("commands"));
        permissions = sections(yaml.get("permissions"));
    }

    private static List<String> strings(Object value) {
        List<String> out = new ArrayList<String>();
        if (value instanceof List) for (Object o : (List<?>) value) out.add(String.valueOf(o));
        else if (value != null) out.add(String.valueOf(value));
        return out;
    }

    private static Map<String, Map<String, Object>> sections(Object value) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<String, Map<String, Object>>();
        if (!(value instanceof Map)) return out;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            if (e.getValue() instanceof Map) {
                for (Map.Entry<?, ?> f : ((Map<?, ?>) e.getValue()).entrySet()) entry.put(String.valueOf(f.getKey()), f.getValue());
            }
            out.put(String.valueOf(e.getKey()), entry);
        }
        return out;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public String getFullName() { return name + " v" + version; }
    public List<String> getSoftDepend() { return softDepend; }
    /** Command name to its plugin.yml entry (description, aliases, usage). */
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    /** Permission node to its plugin.yml entry (description, default). */
    public Map<String, Map<String, Object>> getPermissions() { return permissions; }
    /** An entry's aliases, one or a list. */
    public static List<String> aliases(Map<String, Object> command) { return strings(command.get("aliases")); }
}
