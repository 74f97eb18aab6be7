/*
 * Builds a two-slot table of offsets with the same layout as PairBuilder: first in slot 0, second
 * in slot 1.
 */
package org.dorravio.library.file.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class TupleBuilder extends Table {
    public static int createTuple(FlatBufferBuilder builder,
                                  int firstOffset,
                                  int secondOffset) {
        // Both offsets must point to objects finished earlier in this builder; a zero offset
        // leaves its slot empty.
        builder.startObject(2);

        TupleBuilder.addSecond(builder, secondOffset);
        TupleBuilder.addFirst(builder, firstOffset);

        return TupleBuilder.endTuple(builder);
    }

    public static void addFirst(FlatBufferBuilder builder, int firstOffset) {
        builder.addOffset(0, firstOffset, 0);
    }

    public static void addSecond(FlatBufferBuilder builder, int secondOffset) {
        builder.addOffset(1, secondOffset, 0);
    }

    public static int endTuple(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
