/*
 * Reads a FlatBuffers table with two int fields, version and size, from a little-endian ByteBuffer
 * bound through init. An absent field reads as 0, so a missing field cannot be told apart from a
 * stored 0.
 */
package alex.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ConfigTable extends Table {
    public static ConfigTable getRootAsConfigTable(ByteBuffer _bb) { return getRootAsConfigTable(_bb, new ConfigTable()); }
    public static ConfigTable getRootAsConfigTable(ByteBuffer _bb, ConfigTable obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }
    public ConfigTable init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        return this;
    }
    public int version() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
    public int size() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

}
