// Stand-in server (stubs/, not Bukkit or CraftBukkit): the console sender and the "!" lines of the stand-in console.
package standin;

import java.net.InetAddress;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.ItemStack;

/** CONSOLE, which may do anything; what it receives is printed as "[console] text". */
final class Console implements ConsoleCommandSender {
    private final StandInServer server;

    Console(StandInServer server) { this.server = server; }

    public void sendMessage(String message) { if (message != null) server.print("[console] ", message); }
    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String node) { return true; }
    public boolean isOp() { return true; }
    /**
     * Changing the console's operator status does nothing here, whereas CraftBukkit's console
     * throws UnsupportedOperationException.
     */
    public void setOp(boolean op) {}

    /** One "!" line, split at spaces; a line that cannot be done says why as a "[server]" line. */
    void run(String[] a) {
        try {
            String what = a[0].toLowerCase();
            if (what.equals("join")) server.join(a[1], a.length > 2 ? a[2] : "127.0.0.1");
            else if (what.equals("quit")) server.quit(online(a[1]));
            else if (what.equals("op") || what.equals("deop")) {
                server.known(a[1]).op = what.equals("op");
                server.print("[server] ", (what.equals("op") ? "Made " + a[1] + " a server operator" : "Made " + a[1] + " no longer a server operator"));
            } else if (what.equals("perm")) {
                boolean take = a[2].startsWith("-");
                server.known(a[1]).grants.put((take ? a[2].substring(1) : a[2]).toLowerCase(), !take);
            } else if (what.equals("click")) online(a[1]).click(Integer.parseInt(a[2]), a.length > 3 ? ClickType.valueOf(a[3].toUpperCase()) : ClickType.LEFT);
            else if (what.equals("inv")) online(a[1]).printInventory();
            else if (what.equals("close")) online(a[1]).closeInventory();
            else if (what.equals("move")) {
                StandInPlayer p = online(a[1]);
                World world = a.length > 5 ? server.getWorld(a[5]) : p.getWorld();
                if (world == null) throw new IllegalArgumentException("no world " + a[5]);
                Location from = p.getLocation();
                p.move(new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), from.getYaw(), from.getPitch()));
            } else if (what.equals("damage")) online(a[1]).damage(Double.parseDouble(a[2]));
            else if (what.equals("die")) online(a[1]).die();
            else if (what.equals("give")) {
                ItemStack item = new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1, a.length > 4 ? Short.parseShort(a[4]) : 0);
                StandInInventory inv = online(a[1]).getInventory();
                for (int slot = 0; slot < inv.getSize(); slot++) {
                    if (inv.getItem(slot) == null) { inv.setItem(slot, item); break; }
                }
            } else if (what.equals("pickup")) online(a[1]).pickup(material(a[2]));
            else if (what.equals("break") || what.equals("place")) {
                StandInPlayer p = online(a[1]);
                Block block = p.getWorld().getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                Material type = what.equals("break") ? Material.AIR : a.length > 5 ? material(a[5]) : Material.STONE;
                Event event = what.equals("break") ? new BlockBreakEvent(block, p) : new BlockPlaceEvent(block, new ItemStack(type), p);
                server.callEvent(event);
                boolean cancelled = ((Cancellable) event).isCancelled();
                if (!cancelled) block.setType(type);
                server.print("[server] ", a[1] + (cancelled ? " cannot " + what : " " + what + "s") + " " + a[2] + " " + a[3] + " " + a[4]);
            }
            else if (what.equals("target")) online(a[1]).targeted();
            else if (what.equals("spawn")) {
                World world = server.getWorld(a[1]);
                if (world == null) throw new IllegalArgumentException("no world " + a[1]);
                int count = a.length > 3 ? Integer.parseInt(a[3]) : 1;
                for (int i = 0; i < count; i++) StandInEntity.spawn(EntityType.valueOf(a[2].toUpperCase()), world.getSpawnLocation());
                server.print("[server] ", "Spawned " + count + " " + a[2].toUpperCase() + " in " + world.getName());
            } else if (what.equals("ping")) {
                ServerListPingEvent ping = new ServerListPingEvent(InetAddress.getByName("127.0.0.1"), "A Minecraft Server", server.online.size(), server.getMaxPlayers());
                server.callEvent(ping);
                server.print("[ping] ", ping.getMotd());
            } else if (what.equals("state")) server.print("[" + a[1] + " state] ", online(a[1]).state());
            else if (what.equals("wait")) server.wait = (int) Math.round(Double.parseDouble(a[1]) * 20);
            else if (what.equals("prefix") || what.equals("suffix")) {
                VaultPlugin vault = (VaultPlugin) server.getPlugin("Vault");
                if (vault == null) throw new IllegalArgumentException("the stand-in Vault is loaded with --hooks");
                (what.equals("prefix") ? vault.prefixes : vault.suffixes).put(a[1].toLowerCase(), join(a, 2));
            } else throw new IllegalArgumentException("unknown");
        } catch (Exception e) {
            server.print("[server] ", "Cannot do !" + join(a, 0) + ": " + e);
        }
    }

    private StandInPlayer online(String name) {
        StandInPlayer p = server.player(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("no material " + name);
        return m;
    }

    private static String join(String[] a, int from) {
        StringBuilder out = new StringBuilder();
        for (int i = from; i < a.length; i++) out.append(i > from ? " " : "").append(a[i]);
        return out.toString();
    }
}
