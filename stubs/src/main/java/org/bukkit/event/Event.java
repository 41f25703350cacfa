// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.event;

/** Something that happened on the server, handed to every listener registered for its type. */
public abstract class Event {
    /**
     * Bukkit events also need getHandlers() and a static HandlerList; this stub has neither.
     */
    private final boolean async;

    protected Event() { this(false); }
    protected Event(boolean async) { this.async = async; }

    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }
}
