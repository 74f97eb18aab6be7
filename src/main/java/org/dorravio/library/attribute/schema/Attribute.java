/*
 * Reads one Attribute entry, which AttributeSet.getAttribute positions with init over the shared
 * buffer; absent strings read as null.
 */
package org.dorravio.library.attribute.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One key of a module. Slots: 0 key, 1 value, 2 type (-1 broadcast only, 0 save, 1 delete).
 */
public final class Attribute extends Table {
    public Attribute init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        return this;
    }

    public String getKey() {
        // Vtable offset 4 is slot 0, and offsets step by 2 per slot, so 6 and 8 are slots 1 and 2.
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String getValue() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int getType() {
        int o = __offset(8);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }
}
