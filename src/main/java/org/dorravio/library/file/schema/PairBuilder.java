/*
 * Builds a two-slot table of offsets, first in slot 0 and second in slot 1; both must refer to
 * objects already finished in the same builder.
 */
package org.dorravio.library.file.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class PairBuilder extends Table {
    public static int createPair(FlatBufferBuilder builder,
                                 int firstOffset,
                                 int secondOffset) {
        builder.startObject(2);

        // Adding second before first does not change the layout, since each add names its slot; a
        // zero offset leaves that slot absent.
        PairBuilder.addSecond(builder, secondOffset);
        PairBuilder.addFirst(builder, firstOffset);

        return PairBuilder.endPair(builder);
    }

    public static void addFirst(FlatBufferBuilder builder, int firstOffset) {
        builder.addOffset(0, firstOffset, 0);
    }

    public static void addSecond(FlatBufferBuilder builder, int secondOffset) {
        builder.addOffset(1, secondOffset, 0);
    }

    public static int endPair(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
