package com.norlarel.plugin;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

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
        // Four bytes per trade, in recipe order, so any maxUses value survives.
        ByteBuffer bytes = ByteBuffer.allocate(complex.length * Integer.BYTES);
        bytes.asIntBuffer().put(complex);
        return bytes.array();
    }

    @Override
    public int[] fromPrimitive(byte[] primitive, PersistentDataAdapterContext context) {
        IntBuffer buffer = ByteBuffer.wrap(primitive).asIntBuffer();
        int[] ints = new int[buffer.remaining()];
        buffer.get(ints);
        return ints;
    }
}
