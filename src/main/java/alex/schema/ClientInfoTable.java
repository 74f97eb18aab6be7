/*
 * Reads a FlatBuffers table of six optional string fields straight from a ByteBuffer. The root
 * readers switch the caller's buffer to little-endian and bind an instance through init. Each
 * accessor looks up its vtable slot and returns null when that field was not written.
 */
package alex.schema;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ClientInfoTable extends Table {
    public static ClientInfoTable getRootAsClientInfoTable(ByteBuffer _bb) { return getRootAsClientInfoTable(_bb, new ClientInfoTable()); }
    public static ClientInfoTable getRootAsClientInfoTable(ByteBuffer _bb, ClientInfoTable obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the buffer's position is an offset relative to that position, so the table
        // starts at offset plus position, not at the absolute offset.
        return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }
    public ClientInfoTable init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        return this;
    }
    public String label() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
    public String description() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
    public String uri() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
    public String hint() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }
    public String extra() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }
    public String tag() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }

}
