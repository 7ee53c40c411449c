// Stand-in for the Bukkit API (stubs/), not part of the plugin: only the members the plugin calls.
package org.bukkit.persistence;

/** Converts a complex value {@code Z} to the primitive {@code T} that a container stores, and back. */
public interface PersistentDataType<T, Z> {

    /**
     * Only LONG is declared here; Bukkit's interface also declares the other primitive types and
     * STRING.
     */
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);

    Class<T> getPrimitiveType();

    Class<Z> getComplexType();

    T toPrimitive(Z complex, PersistentDataAdapterContext context);

    Z fromPrimitive(T primitive, PersistentDataAdapterContext context);

    /** A type stored as it is. */
    final class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {

        private final Class<T> type;

        PrimitivePersistentDataType(Class<T> type) {
            this.type = type;
        }

        @Override public Class<T> getPrimitiveType() { return type; }

        @Override public Class<T> getComplexType() { return type; }

        @Override public T toPrimitive(T complex, PersistentDataAdapterContext context) { return complex; }

        @Override public T fromPrimitive(T primitive, PersistentDataAdapterContext context) { return primitive; }
    }
}
