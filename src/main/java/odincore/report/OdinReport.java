/*
 * Provides FlatBuffers accessors and builder helpers for the OdinReport table, which wraps base
 * info, a type number, a version string and one collector's DeviceInfoTable. Readers wrap a buffer
 * with getRootAsOdinReport and read each field through its vtable offset. Writers first build the
 * child objects, then call createOdinReport (or start, the add methods and end), and finally
 * finish.
 */
package odincore.report;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** FlatBuffers table OdinReport: fields in slot order baseInfo:org.galsatia.fb.protocol.baseinfo.BaseInfo, type:int, version:string, data:solsatec.schema.DeviceInfoTable. */
public final class OdinReport extends Table {
  public static OdinReport getRootAsOdinReport(ByteBuffer _bb) { return getRootAsOdinReport(_bb, new OdinReport()); }
  /**
   * The root offset stored at the buffer's current position is added to that position to find the
   * table. FlatBuffers data is little-endian, so the byte order is set first.
   */
  public static OdinReport getRootAsOdinReport(ByteBuffer _bb, OdinReport obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public OdinReport __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public org.galsatia.fb.protocol.baseinfo.BaseInfo baseInfo() { return baseInfo(new org.galsatia.fb.protocol.baseinfo.BaseInfo()); }
  public org.galsatia.fb.protocol.baseinfo.BaseInfo baseInfo(org.galsatia.fb.protocol.baseinfo.BaseInfo obj) { int o = __offset(4); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  /**
   * Each accessor asks the vtable for its field's slot, at 4 plus 2 times the slot index (type is
   * slot 1, so 6). A result of 0 means the field is absent, so the default 0 or null is returned.
   */
  public int type() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String version() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public solsatec.schema.DeviceInfoTable data() { return data(new solsatec.schema.DeviceInfoTable()); }
  public solsatec.schema.DeviceInfoTable data(solsatec.schema.DeviceInfoTable obj) { int o = __offset(10); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }

  public static int createOdinReport(FlatBufferBuilder builder,
      int baseInfoOffset,
      int type,
      int versionOffset,
      int dataOffset) {
    // 4 is the number of field slots. The baseInfo, version and data children must already exist,
    // because FlatBuffers cannot build nested objects while a table is open.
    builder.startObject(4);
    OdinReport.addBaseInfo(builder, baseInfoOffset);
    OdinReport.addType(builder, type);
    OdinReport.addVersion(builder, versionOffset);
    OdinReport.addData(builder, dataOffset);
    return OdinReport.endOdinReport(builder);
  }

  public static void startOdinReport(FlatBufferBuilder builder) { builder.startObject(4); }
  public static void addBaseInfo(FlatBufferBuilder builder, int baseInfoOffset) { builder.addOffset(0, baseInfoOffset, 0); }
  public static void addType(FlatBufferBuilder builder, int type) { builder.addInt(1, type, 0); }
  public static void addVersion(FlatBufferBuilder builder, int versionOffset) { builder.addOffset(2, versionOffset, 0); }
  public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(3, dataOffset, 0); }
  public static int endOdinReport(FlatBufferBuilder builder) { return builder.endObject(); }
  public static void finishOdinReportBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
