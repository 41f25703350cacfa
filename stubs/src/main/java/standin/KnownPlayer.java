// Stand-in server (stubs/, not Bukkit or CraftBukkit): what the server keeps of a player across quit and rejoin.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player known to the server by name (offline-mode UUID): op state, grants, last place and inventories. */
final class KnownPlayer implements OfflinePlayer {
    private final String name;
    private final UUID id;
    final Map<String, Boolean> grants = new ConcurrentHashMap<String, Boolean>();
    final StandInInventory.PlayerInv inventory = new StandInInventory.PlayerInv();
    final StandInInventory ender = new StandInInventory(27, "Ender Chest", null);
    volatile boolean op, played;
    volatile StandInPlayer online;
    Location location;

    KnownPlayer(String name, UUID id) { this.name = name; this.id = id; }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOnline() { return online != null; }
    public boolean hasPlayedBefore() { return played; }
    public Player getPlayer() { return online; }

    @Override public String toString() { return "OfflinePlayer{" + name + "}"; }
}
