// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.plugin;

/** A loaded plugin. */
public interface Plugin {

    /** The name from plugin.yml. */
    String getName();
}
