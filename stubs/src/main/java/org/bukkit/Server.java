// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

/** The server a plugin runs on. */
public interface Server {

    PluginManager getPluginManager();

    /** The game version, such as {@code 1.20.4-R0.1-SNAPSHOT}. */
    String getBukkitVersion();
}
