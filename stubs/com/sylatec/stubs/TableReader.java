// Part of the stand-in servers: reads the fields of the SDK's flatbuffer tables by slot, for the
// tables the SDK only writes.
package com.sylatec.stubs;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class TableReader extends Table {
    static TableReader root(byte[] bytes) {
        return root(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
    }

    /** The root table of a buffer that starts at its position. */
    static TableReader root(ByteBuffer bb) {
        return at(bb.getInt(bb.position()) + bb.position(), bb);
    }

    static TableReader at(int pos, ByteBuffer bb) {
        TableReader r = new TableReader();
        r.bb_pos = pos;
        r.bb = bb;
        return r;
    }

    String string(int slot) {
        int o = __offset(4 + 2 * slot);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    int i32(int slot) {
        int o = __offset(4 + 2 * slot);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    boolean bool(int slot) {
        int o = __offset(4 + 2 * slot);
        return o != 0 && bb.get(o + bb_pos) != 0;
    }

    TableReader table(int slot) {
        int o = __offset(4 + 2 * slot);
        return o != 0 ? at(__indirect(o + bb_pos), bb) : null;
    }

    int length(int slot) {
        int o = __offset(4 + 2 * slot);
        return o != 0 ? __vector_len(o) : 0;
    }

    TableReader element(int slot, int i) {
        return at(__indirect(__vector(__offset(4 + 2 * slot)) + i * 4), bb);
    }
}
