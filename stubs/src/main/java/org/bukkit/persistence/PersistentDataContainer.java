// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Values under keys, each kept in the primitive form of its {@link PersistentDataType}. */
public interface PersistentDataContainer {

    <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value);

    /** Whether a value of the type's primitive type is stored under the key. */
    <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type);

    /** The value, or null when none of the type's primitive type is stored under the key. */
    <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type);

    void remove(NamespacedKey key);
}
