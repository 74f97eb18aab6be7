/*
 * Reads and writes the server's reply to an upload. getRootAsUploadResponse points a table at the
 * buffer, and the getters then look up each field through the vtable. result reads the union into
 * a caller-supplied table whose kind resultType selects.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Server reply to an upload: an error code and a union result; result type 1 is {@link UploadStatus}.
 */
public final class UploadResponse extends Table {
  public static UploadResponse getRootAsUploadResponse(ByteBuffer _bb) { return getRootAsUploadResponse(_bb, new UploadResponse()); }
  /**
   * Switches the buffer to little-endian, as FlatBuffers stores data that way, and this changes
   * the caller's buffer. The root table lies at position plus the int stored there.
   */
  public static UploadResponse getRootAsUploadResponse(ByteBuffer _bb, UploadResponse obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public UploadResponse __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Field id n has vtable slot 4 + 2n, so errorCode (id 0) is read at 4, and 0 comes back when the
   * field is absent.
   */
  public int errorCode() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public byte resultType() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Returns null when no result is stored. Otherwise it initialises obj at the referenced table
   * without checking resultType.
   */
  public Table result(Table obj) { int o = __offset(8); return o != 0 ? __union(obj, o) : null; }

  public static int createUploadResponse(FlatBufferBuilder builder,
      int errorCode,
      byte resultType,
      int resultOffset) {
    builder.startObject(3);
    builder.addOffset(2, resultOffset, 0);
    builder.addInt(0, errorCode, 0);
    builder.addByte(1, resultType, 0);
    return builder.endObject();
  }
}
