/*
 * Views one Property table from Catalog's page vector. Slot n is read at vtable offset 4 + 2n, and
 * an absent field returns null or zero.
 */
package org.dorravio.library.file.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class Property extends Table {
    public Property init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        return this;
    }

    public String key() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    /**
     * kind is a single signed byte, so stored values range from -128 to 127.
     */
    public byte kind() {
        int o = __offset(6);
        return o != 0 ? bb.get(o + bb_pos) : 0;
    }

    public String value() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String unit() {
        int o = __offset(10);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int level() {
        int o = __offset(12);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public String title() {
        int o = __offset(14);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String subtitle() {
        int o = __offset(16);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    /**
     * weight is read as 8 bytes from slot 7; an absent field reads as 0L.
     */
    public long weight() {
        int o = __offset(18);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }
}
