/*
 * Views one FileMeta table inside a shared buffer, positioned by Catalog.meta through init. Each
 * accessor reads vtable offset 4 + 2 × slot, so path is slot 0 and revision is slot 18. Strings
 * come back null and numbers zero when the field is absent.
 */
package org.dorravio.library.file.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class FileMeta extends Table {
    /**
     * Repositions this view in place, so one instance can be reused for several vector elements;
     * _i must be the absolute table position, as Catalog's __indirect call produces it.
     */
    public FileMeta init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        return this;
    }

    public String path() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    /**
     * Reads a 4-byte signed int, so sizes above Integer.MAX_VALUE cannot be represented by this
     * field.
     */
    public int size() {
        int o = __offset(6);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public String mimetype() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String hash() {
        int o = __offset(10);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String datetime() {
        int o = __offset(12);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int flags() {
        int o = __offset(14);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public String owner() {
        int o = __offset(16);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String group() {
        int o = __offset(18);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String alias() {
        int o = __offset(20);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String extra() {
        int o = __offset(22);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String digest() {
        int o = __offset(24);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String tag() {
        int o = __offset(26);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String source() {
        int o = __offset(28);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String target() {
        int o = __offset(30);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String comment() {
        int o = __offset(32);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String location() {
        int o = __offset(34);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String note() {
        int o = __offset(36);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public String label() {
        int o = __offset(38);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    /**
     * Offset 40 is slot 18, the highest slot this view reads.
     */
    public int revision() {
        int o = __offset(40);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }
}
