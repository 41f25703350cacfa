// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.plugin;

/** A plugin.yml that cannot be used. */
public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) { super(message); }
}
