// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.command;

import java.util.Map;

/** The server's command registry: names and aliases to commands. */
public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);
    Command getCommand(String name);
    boolean dispatch(CommandSender sender, String line);
    Map<String, Command> getKnownCommands();
}
