// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.persistence;

/** The container a {@link PersistentDataType} converts for. */
public interface PersistentDataAdapterContext {
}
