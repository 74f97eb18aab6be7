package org.dorravio.library.attribute.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Writes one module of an attribute sync request: name in slot 0, digest values in slot 1 and the
 * module crc32 in slot 2.
 */
public final class AttributeBuilder extends Table {
    public static int createAttribute(FlatBufferBuilder builder,
                                      int nameOffset,
                                      int valuesOffset,
                                      int crc) {
        builder.startObject(3);
        builder.addInt(2, crc, 0);
        builder.addOffset(1, valuesOffset, 0);
        builder.addOffset(0, nameOffset, 0);
        return builder.endObject();
    }

    public static int createValuesVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addInt(data[i]);
        }
        return builder.endVector();
    }
}
