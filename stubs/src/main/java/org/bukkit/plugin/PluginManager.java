// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Hands events to the listeners that plugins register. */
public interface PluginManager {

    /** Registers every {@code @EventHandler} method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);
}
