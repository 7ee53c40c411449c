// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A key made of a namespace and a name, such as {@code minecraft:farmer}. */
public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Lowercases and accepts any text here, whereas Bukkit's String constructor keeps case and
        // rejects invalid characters with IllegalArgumentException.
        this.namespace = namespace.toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    /** A key in the namespace of the given plugin. */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName(), key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey && namespace.equals(((NamespacedKey) o).namespace)
                && key.equals(((NamespacedKey) o).key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
