/*
 * Serialises the host-application part of the extended info, holding module, signature hash,
 * installer, install and update times, a system flag, tags, token and app id. Strings and the tags
 * vector must be built before the table is started.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Host application fields of the extended basic info.
 */
public final class HostMessage extends Table {
  public static int createHostMessage(FlatBufferBuilder builder,
      int moduleOffset,
      int signHashOffset,
      int installerSourceOffset,
      long installTime,
      long updateTime,
      short isSystem,
      int tagsOffset,
      int tokenOffset,
      int appIdOffset) {
    // The two longs come first, then the offsets, and the short last, so that larger fields are
    // aligned without extra padding. Zero times and offsets equal their defaults and are not
    // stored.
    builder.startObject(9);
    builder.addLong(4, updateTime, 0L);
    builder.addLong(3, installTime, 0L);
    builder.addOffset(8, appIdOffset, 0);
    builder.addOffset(7, tokenOffset, 0);
    builder.addOffset(6, tagsOffset, 0);
    builder.addOffset(2, installerSourceOffset, 0);
    builder.addOffset(1, signHashOffset, 0);
    builder.addOffset(0, moduleOffset, 0);
    builder.addShort(5, isSystem, 0);
    return builder.endObject();
  }

  /**
   * Builds the tags vector from string offsets that were created earlier, adding them in reverse
   * so that data[0] is read first.
   */
  public static int createTagsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
}
