// Stand-in for Vault's chat API (stubs/, not Vault): only what ForgeAdmin's Hooks calls; standin.VaultPlugin provides it.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

/** A chat provider: each player's prefix and suffix. */
public abstract class Chat {
    public abstract String getPlayerPrefix(Player player);
    public abstract String getPlayerSuffix(Player player);
}
