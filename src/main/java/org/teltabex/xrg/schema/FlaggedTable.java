package org.teltabex.xrg.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class FlaggedTable extends Table {

  /**
   * The flag is added last because its single byte packs after the 4-byte offsets. A false flag
   * equals the default and is not written.
   */
  public static int createFlaggedTable(FlatBufferBuilder builder, int first, int second, boolean flag) {
    builder.startObject(3);
    FlaggedTable.addSecond(builder, second);
    FlaggedTable.addFirst(builder, first);
    FlaggedTable.addFlag(builder, flag);
    return FlaggedTable.endFlaggedTable(builder);
  }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  public static void addSecond(FlatBufferBuilder builder, int secondOffset) { builder.addOffset(1, secondOffset, 0); }
  public static void addFlag(FlatBufferBuilder builder, boolean flag) { builder.addBoolean(2, flag, false); }
  public static int endFlaggedTable(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
};
