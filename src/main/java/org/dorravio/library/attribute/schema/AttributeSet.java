/*
 * Reads one module entry that AttributeGroup.getItem positions with init; slot offsets run 4, 6, 8
 * up to 14, two bytes per slot.
 */
package org.dorravio.library.attribute.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One module of an attribute sync response. Slots: 0 name, 1 priority (module crc32), 2 mode
 * (interval in minutes), 3 expiry (publish time), 4 values (int vector), 5 attributes (vector of
 * Attribute).
 */
public final class AttributeSet extends Table {
    public AttributeSet init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        return this;
    }

    public String getName() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int getPriority() {
        int o = __offset(6);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int getMode() {
        int o = __offset(8);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public long getExpiry() {
        // Expiry is an 8-byte long, so it is read with getLong.
        int o = __offset(10);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public int getValue(int j) {
        int o = __offset(12);
        // Scalar vector: the ints sit inline, so element j is at the vector start plus j*4 with no
        // indirection.
        return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0;
    }

    public int getValueCount() {
        int o = __offset(12);
        return o != 0 ? __vector_len(o) : 0;
    }

    public Attribute getAttribute(int j) {
        int o = __offset(14);
        // Table vector: each element holds an offset, which __indirect resolves before Attribute
        // wraps it; j must stay below getAttributeCount.
        return o != 0 ? new Attribute().init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int getAttributeCount() {
        int o = __offset(14);
        return o != 0 ? __vector_len(o) : 0;
    }
}
