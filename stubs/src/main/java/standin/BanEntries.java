// Stand-in server (stubs/, not Bukkit or CraftBukkit): the server's own NAME and IP ban lists.
package standin;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanList;

/** Names (or addresses) to their ban reason and expiry; changes are printed as "[server] ..." lines. */
final class BanEntries implements BanList {
    private final StandInServer server;
    private final Map<String, Object[]> entries = new ConcurrentHashMap<String, Object[]>();

    BanEntries(StandInServer server) { this.server = server; }

    public void addBan(String target, String reason, Date expires, String source) {
        entries.put(target.toLowerCase(Locale.ROOT), new Object[] {reason == null ? "" : reason, expires});
        server.print("[server] ", "Banned " + target + (reason == null ? "" : ": " + reason) + (expires == null ? "" : " until " + expires));
    }

    public boolean isBanned(String target) { return reason(target) != null; }

    public void pardon(String target) {
        if (entries.remove(target.toLowerCase(Locale.ROOT)) != null) server.print("[server] ", "Unbanned " + target);
    }

    /** The reason of a ban in force, or null. */
    String reason(String target) {
        Object[] entry = entries.get(target.toLowerCase(Locale.ROOT));
        if (entry != null && entry[1] != null && ((Date) entry[1]).getTime() <= System.currentTimeMillis()) {
            entries.remove(target.toLowerCase(Locale.ROOT));
            entry = null;
        }
        return entry == null ? null : (String) entry[0];
    }
}
