// Stand-in for a Bukkit server (stubs/), not part of the plugin.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** An entity's persistent data, each value kept in its primitive form. */
final class DataContainer implements PersistentDataContainer, PersistentDataAdapterContext {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        // A null value is stored and then reads as absent; Bukkit's container rejects a null key,
        // type or value.
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        return has(key, type) ? type.fromPrimitive(type.getPrimitiveType().cast(values.get(key)), this) : null;
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }
}
