package org.teltabex.xrg.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class PairTable extends Table {

  /**
   * Both offsets must exist before startObject. A 0 offset means the field is omitted, and readers
   * see null.
   */
  public static int createPairTable(FlatBufferBuilder builder, int first, int second) {
    builder.startObject(2);
    PairTable.addSecond(builder, second);
    PairTable.addFirst(builder, first);
    return PairTable.endPairTable(builder);
  }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  public static void addSecond(FlatBufferBuilder builder, int secondOffset) { builder.addOffset(1, secondOffset, 0); }
  public static int endPairTable(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
};
