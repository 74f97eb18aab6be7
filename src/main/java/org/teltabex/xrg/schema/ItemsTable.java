package org.teltabex.xrg.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ItemsTable extends Table {

  /**
   * Offsets for the strings or tables passed in must be created before startObject, because the
   * builder cannot nest objects. An offset of 0 equals the default, so that field is left out.
   */
  public static int createItemsTable(FlatBufferBuilder builder, int first, int second, int third) {
    builder.startObject(3);
    ItemsTable.addThird(builder, third);
    ItemsTable.addSecond(builder, second);
    ItemsTable.addFirst(builder, first);
    return ItemsTable.endItemsTable(builder);
  }
  public static void addFirst(FlatBufferBuilder builder, int firstOffset) { builder.addOffset(0, firstOffset, 0); }
  public static void addSecond(FlatBufferBuilder builder, int secondOffset) { builder.addOffset(1, secondOffset, 0); }
  public static void addThird(FlatBufferBuilder builder, int thirdOffset) { builder.addOffset(2, thirdOffset, 0); }
  /**
   * Elements are added last to first because the builder writes back to front; data[0] ends up
   * first in the vector.
   */
  public static int createVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endItemsTable(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
};
