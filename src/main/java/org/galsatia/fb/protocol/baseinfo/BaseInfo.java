/*
 * Reads and writes a FlatBuffers table that groups four child tables (SystemInfo, HostInfo,
 * NetworkInfo, EncryptInfo) by offset. Writers build each child first, because a builder cannot
 * build a string or table while another table is open. They then pass the child offsets to
 * createBaseInfo, or to the start, add and end calls, and close with finishBaseInfoBuffer. Readers
 * call getRootAsBaseInfo on the finished bytes and get each child as a view over the same buffer,
 * or null when that child was not written.
 */
package org.galsatia.fb.protocol.baseinfo;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table BaseInfo: fields in slot order systemInfo:SystemInfo, hostInfo:HostInfo, networkInfo:NetworkInfo, encryptInfo:EncryptInfo. */
public final class BaseInfo extends Table {
  public static BaseInfo getRootAsBaseInfo(ByteBuffer _bb) { return getRootAsBaseInfo(_bb, new BaseInfo()); }
  /**
   * Switches the passed buffer to little-endian as a side effect, then adds the root offset stored
   * at the buffer's position to that position to find the table; e.g. position 0 holding 12 puts
   * the table at byte 12.
   */
  public static BaseInfo getRootAsBaseInfo(ByteBuffer _bb, BaseInfo obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public BaseInfo __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public SystemInfo systemInfo() { return systemInfo(new SystemInfo()); }
  /**
   * Vtable entry 4 is slot 0, and an entry of 0 means the field is absent, so null is returned;
   * otherwise the stored offset is followed to the child table. Passing obj reuses it instead of
   * allocating a new view.
   */
  public SystemInfo systemInfo(SystemInfo obj) { int o = __offset(4); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public HostInfo hostInfo() { return hostInfo(new HostInfo()); }
  public HostInfo hostInfo(HostInfo obj) { int o = __offset(6); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public NetworkInfo networkInfo() { return networkInfo(new NetworkInfo()); }
  public NetworkInfo networkInfo(NetworkInfo obj) { int o = __offset(8); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public EncryptInfo encryptInfo() { return encryptInfo(new EncryptInfo()); }
  public EncryptInfo encryptInfo(EncryptInfo obj) { int o = __offset(10); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }

  public static int createBaseInfo(FlatBufferBuilder builder,
      int systemInfoOffset,
      int hostInfoOffset,
      int networkInfoOffset,
      int encryptInfoOffset) {
    builder.startObject(4);
    BaseInfo.addSystemInfo(builder, systemInfoOffset);
    BaseInfo.addHostInfo(builder, hostInfoOffset);
    BaseInfo.addNetworkInfo(builder, networkInfoOffset);
    BaseInfo.addEncryptInfo(builder, encryptInfoOffset);
    return BaseInfo.endBaseInfo(builder);
  }

  public static void startBaseInfo(FlatBufferBuilder builder) { builder.startObject(4); }
  /**
   * A zero offset equals the default and is not written, so the field reads back as null.
   */
  public static void addSystemInfo(FlatBufferBuilder builder, int systemInfoOffset) { builder.addOffset(0, systemInfoOffset, 0); }
  public static void addHostInfo(FlatBufferBuilder builder, int hostInfoOffset) { builder.addOffset(1, hostInfoOffset, 0); }
  public static void addNetworkInfo(FlatBufferBuilder builder, int networkInfoOffset) { builder.addOffset(2, networkInfoOffset, 0); }
  public static void addEncryptInfo(FlatBufferBuilder builder, int encryptInfoOffset) { builder.addOffset(3, encryptInfoOffset, 0); }
  public static int endBaseInfo(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishBaseInfoBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
