// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.event.server;

import java.net.InetAddress;

import org.bukkit.event.Event;

/** A client asks for the server-list entry: MOTD and player counts. */
public class ServerListPingEvent extends Event {
    private final InetAddress address;
    private String motd;
    private final int numPlayers;
    private final int maxPlayers;

    public ServerListPingEvent(InetAddress address, String motd, int numPlayers, int maxPlayers) {
        this.address = address; this.motd = motd; this.numPlayers = numPlayers; this.maxPlayers = maxPlayers;
    }

    public InetAddress getAddress() { return address; }
    public String getMotd() { return motd; }
    public void setMotd(String motd) { this.motd = motd; }
    public int getNumPlayers() { return numPlayers; }
    public int getMaxPlayers() { return maxPlayers; }
}
