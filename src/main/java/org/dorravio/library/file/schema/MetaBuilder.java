/*
 * Writes a four-slot table: path offset in slot 0, size in slot 1, mimetype offset in slot 2 and a
 * boolean in slot 3. The first three slots match FileMeta's path, size and mimetype positions.
 */
package org.dorravio.library.file.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class MetaBuilder extends Table {
    public static int createMeta(FlatBufferBuilder builder,
                                 int pathOffset,
                                 int size,
                                 int mimetypeOffset,
                                 boolean blob) {
        // The path and mimetype strings must be created before this call, because the builder
        // rejects nested object construction.
        builder.startObject(4);

        MetaBuilder.addMimetype(builder, mimetypeOffset);
        MetaBuilder.addSize(builder, size);
        MetaBuilder.addPath(builder, pathOffset);
        // The 1-byte boolean goes after the 4-byte fields to keep padding low; false equals the
        // default and is not stored.
        MetaBuilder.addBlob(builder, blob);
        return MetaBuilder.endMeta(builder);
    }

    public static void addPath(FlatBufferBuilder builder, int pathOffset) {
        builder.addOffset(0, pathOffset, 0);
    }

    public static void addSize(FlatBufferBuilder builder, int size) {
        builder.addInt(1, size, 0);
    }

    public static void addMimetype(FlatBufferBuilder builder, int mimetypeOffset) {
        builder.addOffset(2, mimetypeOffset, 0);
    }

    public static void addBlob(FlatBufferBuilder builder, boolean blob) {
        builder.addBoolean(3, blob, false);
    }

    public static int endMeta(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
