// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit;

import java.util.Date;

/** The server's own ban list. */
public interface BanList {
    enum Type { NAME, IP }

    /**
     * Returns nothing here; Bukkit's addBan returns the new BanEntry.
     */
    void addBan(String target, String reason, Date expires, String source);
    boolean isBanned(String target);
    void pardon(String target);
}
