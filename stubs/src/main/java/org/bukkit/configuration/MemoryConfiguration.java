// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.configuration;

/** A settings tree kept in memory. */
public class MemoryConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    /**
     * Null is accepted here, unlike Bukkit, which rejects null defaults with an exception.
     */
    public void setDefaults(Configuration defaults) { this.defaults = defaults; }
    public Configuration getDefaults() { return defaults; }
}
