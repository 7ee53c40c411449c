// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit;

/** A world of the server. */
public interface World {

    String getName();
}
