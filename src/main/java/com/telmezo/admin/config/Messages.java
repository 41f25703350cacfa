/*
 * Provides message strings from messages.yml in the data folder, layered over the copy bundled
 * with the plugin so keys missing from the server's file still resolve. reload rebuilds both
 * layers and the cached prefix. get and send add that prefix; raw and sendRaw do not.
 */
package com.telmezo.admin.config;

import com.telmezo.admin.compat.Text;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads messages.yml, overlaying it on the bundled defaults so new keys are never missing. */
public final class Messages {

    private final JavaPlugin plugin;
    private YamlConfiguration messages = new YamlConfiguration();
    private YamlConfiguration defaults = new YamlConfiguration();
    private String prefix = "";

    public Messages(JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // Copies the bundled file out only when none exists, so edits to the server copy are not
        // overwritten.
        if (!file.exists()) plugin.saveResource("messages.yml", false);

        // Defaults come from the bundled resource read as UTF-8. If reading fails, that layer is
        // left empty and lookups fall through to the missing-message text.
        try (Reader reader = new InputStreamReader(plugin.getResource("messages.yml"), StandardCharsets.UTF_8)) {
            defaults = YamlConfiguration.loadConfiguration(reader);
        } catch (Exception e) {
            defaults = new YamlConfiguration();
        }

        messages = YamlConfiguration.loadConfiguration(file);
        messages.setDefaults(defaults);
        // The prefix is coloured once here and prepended by every get call.
        prefix = Text.colour(messages.getString("prefix", ""));
    }

    public String prefix() {
        return prefix;
    }

    public String get(String key, String... pairs) {
        // Placeholders are filled before colouring, so colour codes in substituted values are
        // converted too. A key absent from both layers yields "&cMissing message: " followed by
        // the key.
        String raw = messages.getString(key, defaults.getString(key, "&cMissing message: " + key));
        return prefix + Text.colour(Text.fill(raw, pairs));
    }

    /** Format a message without the global prefix. */
    public String raw(String key, String... pairs) {
        String raw = messages.getString(key, defaults.getString(key, "&cMissing message: " + key));
        return Text.colour(Text.fill(raw, pairs));
    }

    public void send(CommandSender to, String key, String... pairs) {
        if (to != null) to.sendMessage(get(key, pairs));
    }

    public void sendRaw(CommandSender to, String key, String... pairs) {
        if (to != null) to.sendMessage(raw(key, pairs));
    }

    public String consoleName() {
        return raw("console-name");
    }
}
