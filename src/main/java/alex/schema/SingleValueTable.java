/*
 * Reads a FlatBuffers table with one int field from a ByteBuffer, switching it to little-endian
 * and resolving the root offset at its position. value() returns 0 when the field is not stored,
 * the same as a stored 0.
 */
package alex.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SingleValueTable extends Table {
    public static SingleValueTable getRootAsSingleValueTable(ByteBuffer _bb) { return getRootAsSingleValueTable(_bb, new SingleValueTable()); }
    public static SingleValueTable getRootAsSingleValueTable(ByteBuffer _bb, SingleValueTable obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }
    public SingleValueTable init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        return this;
    }
    public int value() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

}
