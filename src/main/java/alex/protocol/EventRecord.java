/*
 * Serialises one analytics event as an eleven-field FlatBuffers table, taking strings as offsets
 * that were created in the builder first.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One analytics event of an event module.
 */
public final class EventRecord extends Table {
  public static int createEventRecord(FlatBufferBuilder builder,
      int eventIdOffset,
      int labelOffset,
      long eventTime,
      byte netStatus,
      byte fromSource,
      int extraOffset,
      int versionCode,
      int versionNameOffset,
      int channelIdOffset,
      int moduleNameOffset,
      int osTypeOffset) {
    // Fields go in largest first (the long, then the 4-byte ints and offsets, then the bytes) to
    // keep padding small, and the ids keep the schema order. A zero value or an offset of 0 equals
    // its default and is not stored.
    builder.startObject(11);
    builder.addLong(2, eventTime, 0L);
    builder.addOffset(10, osTypeOffset, 0);
    builder.addOffset(9, moduleNameOffset, 0);
    builder.addOffset(8, channelIdOffset, 0);
    builder.addOffset(7, versionNameOffset, 0);
    builder.addInt(6, versionCode, 0);
    builder.addOffset(5, extraOffset, 0);
    builder.addOffset(1, labelOffset, 0);
    builder.addOffset(0, eventIdOffset, 0);
    builder.addByte(4, fromSource, 0);
    builder.addByte(3, netStatus, 0);
    return builder.endObject();
  }
}
