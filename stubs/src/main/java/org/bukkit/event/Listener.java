// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.event;

/** A class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
