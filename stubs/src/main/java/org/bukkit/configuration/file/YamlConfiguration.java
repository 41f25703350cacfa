// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/** A settings tree kept as YAML; SnakeYAML does the reading and writing. */
public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        options.setAllowUnicode(true);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }

    @Override
    public String saveToString() {
        // Unlike Bukkit's YamlConfiguration, this writes no header or comment lines, only the
        // dumped tree, or an empty string when the tree is empty.
        Map<String, Object> tree = toMap();
        return tree.isEmpty() ? "" : yaml().dump(tree);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object tree;
        try {
            tree = yaml().load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException("Not valid YAML: " + e.getMessage(), e);
        }
        // Comments in the text are dropped, whereas Bukkit reads the leading header comment into
        // its options.
        map.clear();
        if (tree == null) return;
        if (!(tree instanceof Map)) throw new InvalidConfigurationException("The top level is not a map", null);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) set(String.valueOf(e.getKey()), e.getValue());
    }


    /** Reads a file; a missing or broken file gives an empty tree (and a warning for a broken one). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            config.load(file);
        } catch (Exception e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (Exception e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
