package com.norlarel.plugin;

import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;

/** Stores the original per-trade {@code maxUses} values as an int array in entity PDC. */
final class TradesDataType implements PersistentDataType<byte[], int[]> {

    /**
     * Stateless, so a single shared instance serves every container.
     */
    static final TradesDataType INSTANCE = new TradesDataType();

    @Override
    public Class<byte[]> getPrimitiveType() {
        return byte[].class;
    }

    @Override
    public Class<int[]> getComplexType() {
        return int[].class;
    }

    @Override
    public byte[] toPrimitive(int[] complex, PersistentDataAdapterContext context) {
        // One byte per trade, in recipe order. fromPrimitive reads each byte back as a signed
        // value.
        byte[] bytes = new byte[complex.length];
        for (int i = 0; i < complex.length; i++) {
            bytes[i] = (byte) complex[i];
        }
        return bytes;
    }

    @Override
    public int[] fromPrimitive(byte[] primitive, PersistentDataAdapterContext context) {
        int[] ints = new int[primitive.length];
        for (int i = 0; i < primitive.length; i++) {
            ints[i] = primitive[i];
        }
        return ints;
    }
}
