// Stand-in for the Vault plug-in (stubs/, not Vault): a chat provider, present only when the server starts with --hooks.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/** Registers a Chat provider whose prefix and suffix per player are set at the console: !prefix NAME TEXT, !suffix NAME TEXT. */
public final class VaultPlugin extends JavaPlugin {
    final Map<String, String> prefixes = new ConcurrentHashMap<String, String>();
    final Map<String, String> suffixes = new ConcurrentHashMap<String, String>();

    @Override public void onEnable() {
        getServer().getServicesManager().register(Chat.class, new Chat() {
            @Override public String getPlayerPrefix(Player player) { return value(prefixes, player); }
            @Override public String getPlayerSuffix(Player player) { return value(suffixes, player); }
        }, this, ServicePriority.Normal);
    }

    private static String value(Map<String, String> values, Player player) {
        return values.get(player.getName().toLowerCase(Locale.ROOT)); // null when none is set, as some providers answer
    }
}
