// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataHolder;

/** Anything that lives in a world. */
public interface Entity extends PersistentDataHolder {

    Location getLocation();

    UUID getUniqueId();
}
