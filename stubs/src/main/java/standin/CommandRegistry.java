// Stand-in server (stubs/, not Bukkit or CraftBukkit): the command map.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

/** Names, "prefix:name" and aliases to commands; public, as plug-ins reach getKnownCommands by reflection. */
public final class CommandRegistry implements CommandMap {
    private final StandInServer server;
    private final Map<String, Command> known = new HashMap<String, Command>();

    CommandRegistry(StandInServer server) { this.server = server; }

    /** The name and aliases are taken where still free; "prefix:name" always. */
    public boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        known.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + name, command);
        boolean free = !known.containsKey(name);
        if (free) known.put(name, command);
        for (String alias : command.getAliases()) {
            if (!known.containsKey(alias.toLowerCase(Locale.ROOT))) known.put(alias.toLowerCase(Locale.ROOT), command);
        }
        command.register(this);
        return free;
    }

    public Command getCommand(String name) { return known.get(name.toLowerCase(Locale.ROOT)); }

    /** False when no such command; a command that returns false gets its usage shown. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command command = known.get(label);
        if (command == null) return false;
        try {
            if (!command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length)) && !command.getUsage().isEmpty()) {
                for (String usage : command.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(usage);
            }
        } catch (Throwable t) {
            server.error("Unhandled exception executing '" + line + "' in " + command.getName(), t);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    public Map<String, Command> getKnownCommands() { return known; }
}
