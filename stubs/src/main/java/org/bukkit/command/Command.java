// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A command with its name, description and aliases. */
public abstract class Command {
    private final String name;
    private String description = "";
    private String usage = "";
    private List<String> aliases = new ArrayList<String>();
    private CommandMap map;

    protected Command(String name) { this.name = name; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * Always empty here; Bukkit's default suggests names of visible online players that start with
     * the last argument.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return Collections.emptyList(); }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage == null ? "" : usage; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<String>(aliases); return this; }

    public boolean register(CommandMap commandMap) {
        if (map != null && map != commandMap) return false;
        map = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        if (map != commandMap) return false;
        map = null;
        return true;
    }

    public boolean isRegistered() { return map != null; }
}
