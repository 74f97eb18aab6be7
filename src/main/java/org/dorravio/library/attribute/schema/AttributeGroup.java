/*
 * Decodes the root of a sync response straight from the ByteBuffer, and getItem wraps each module
 * as an AttributeSet over that same buffer. Absent scalars read as 0 and absent strings or items
 * as null.
 */
package org.dorravio.library.attribute.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table of an attribute sync response. Slots: 0 name, 1 code (0 = ok), 2 level (sync interval
 * in minutes), 3 count, 4 items (vector of AttributeSet), 5 timestamp, 6 label.
 */
public final class AttributeGroup extends Table {
    public static AttributeGroup getRootAsAttributeGroup(ByteBuffer _bb) {
        AttributeGroup obj = new AttributeGroup();
        // Sets the caller's buffer to little-endian as FlatBuffers requires, and the order stays
        // changed after return.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The root offset is stored relative to the current position, e.g. position 0 holding 12
        // puts the table at 12.
        obj.bb_pos = _bb.getInt(_bb.position()) + _bb.position();
        obj.bb = _bb;
        return obj;
    }

    public String getName() {
        int o = __offset(4);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public int getCode() {
        int o = __offset(6);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int getLevel() {
        int o = __offset(8);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public int getCount() {
        int o = __offset(10);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public AttributeSet getItem(int j) {
        int o = __offset(12);
        // Vector elements are 4-byte offsets that __indirect follows; j is not checked and must
        // stay below getItemCount.
        return o != 0 ? new AttributeSet().init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int getItemCount() {
        int o = __offset(12);
        return o != 0 ? __vector_len(o) : 0;
    }

    public long getTimestamp() {
        int o = __offset(14);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public String getLabel() {
        int o = __offset(16);
        return o != 0 ? __string(o + bb_pos) : null;
    }
}
