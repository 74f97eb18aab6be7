/*
 * Builds the root table of an event module, whose one field points at a vector of event-record
 * tables finished in the builder first.
 */
package alex.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Root of an event module: the list of event records.
 */
public final class EventList extends Table {
  public static int createEventList(FlatBufferBuilder builder,
      int eventsOffset) {
    builder.startObject(1);
    builder.addOffset(0, eventsOffset, 0);
    return builder.endObject();
  }

  /**
   * Adds the offsets from last to first so that data[0] comes first in the vector the builder
   * writes backwards.
   */
  public static int createEventsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
}
