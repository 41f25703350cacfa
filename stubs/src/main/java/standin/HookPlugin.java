// Stand-in for the PlaceholderAPI and ForgeGuard plug-ins (stubs/, not either), present only when the server starts with --hooks.
package standin;

import org.bukkit.plugin.java.JavaPlugin;

/** An empty plug-in, there to be found by name: PlaceholderAPI (its API is me.clip.placeholderapi.PlaceholderAPI) or ForgeGuard. */
public final class HookPlugin extends JavaPlugin {
}
