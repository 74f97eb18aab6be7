/*
 * Reads a FlatBuffers root table from a byte buffer. getRootAsCatalog locates the table, and each
 * accessor finds its field through the vtable, returning null or zero when that field was not
 * written. The meta and page vectors hold table offsets, which are wrapped in FileMeta and
 * Property views over the same buffer.
 */
package org.dorravio.library.file.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Catalog extends Table {
    public static Catalog getRootAsCatalog(ByteBuffer _bb) {
        Catalog obj = new Catalog();
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The four bytes at the buffer's position hold the root table's offset relative to that
        // position; with position 8 and a stored value of 16, the table starts at 24. Setting
        // little-endian order first also changes the caller's buffer.
        obj.bb_pos = _bb.getInt(_bb.position()) + _bb.position();
        obj.bb = _bb;
        return obj;
    }

    public String name() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public short majorVersion() {
        int o = __offset(6);
        return o != 0 ? bb.getShort(o + bb_pos) : 0;
    }

    public short minorVersion() {
        int o = __offset(8);
        return o != 0 ? bb.getShort(o + bb_pos) : 0;
    }

    public FileMeta meta(int j) {
        FileMeta obj = new FileMeta();
        int o = __offset(10);
        return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int metaLength() {
        int o = __offset(10);
        return o != 0 ? __vector_len(o) : 0;
    }

    public Property page(int j) {
        Property obj = new Property();
        int o = __offset(12);
        return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int pageLength() {
        int o = __offset(12);
        return o != 0 ? __vector_len(o) : 0;
    }

    public int count() {
        int o = __offset(14);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public long timestamp() {
        int o = __offset(16);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }
}
