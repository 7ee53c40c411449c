// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.persistence;

/** Something that carries plugin data across restarts. */
public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
