/*
 * Serializes a 23-slot record table with FlatBufferBuilder and provides helpers for vectors of
 * table offsets. createRecord opens the object, writes each argument into its fixed slot through
 * the addX helpers, and closes it with endRecord. It returns the table's offset for use in a
 * parent table or vector. Every string or table offset passed in must be created earlier in the
 * same builder, before createRecord starts the object. The four vector helpers have identical
 * bodies and produce the same layout.
 */
package org.dorravio.library.file.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class RecordBuilder extends Table {
    public static int createRecord(FlatBufferBuilder builder,
                                   int nameOffset,
                                   long createdTime,
                                   short timeZoneOffset,
                                   int hashOffset,
                                   int digestOffset,
                                   int platformOffset,
                                   int storeOffset,
                                   int size,
                                   int mimetypeOffset,
                                   long accessedTime,
                                   long modifiedTime,
                                   int flagsOffset,
                                   int ownerOffset,
                                   int groupOffset,
                                   int tagOffset,
                                   int aliasOffset,
                                   int lastModifiedDevice,
                                   int lastModifiedProcess,
                                   int accessedByOffset,
                                   int modifiedByOffset,
                                   int openedByOffset,
                                   int modifiedAddressOffset) {
        // 23 is the vtable size, so every slot index used below must lie between 0 and 22.
        builder.startObject(23);
        // Fields go in by size: the three 8-byte times first, then 4-byte offsets and ints, then
        // the 2-byte time zone value, which keeps alignment padding small.
        addModifiedTime(builder, modifiedTime);
        addAccessedTime(builder, accessedTime);
        addCreatedTime(builder, createdTime);
        addModifiedAddress(builder, modifiedAddressOffset);
        addOpenedBy(builder, openedByOffset);
        addModifiedBy(builder, modifiedByOffset);
        addAccessedBy(builder, accessedByOffset);
        addLastModifiedProcess(builder, lastModifiedProcess);
        addLastModifiedDevice(builder, lastModifiedDevice);
        addAlias(builder, aliasOffset);
        addTag(builder, tagOffset);
        addGroup(builder, groupOffset);
        addOwner(builder, ownerOffset);
        addFlags(builder, flagsOffset);
        addMimetype(builder, mimetypeOffset);
        addSize(builder, size);
        addStore(builder, storeOffset);
        addPlatform(builder, platformOffset);
        addDigest(builder, digestOffset);
        // Any argument equal to its default (0 for offsets and ints, 0L for times) is not stored,
        // so a reader sees that field as absent.
        addHash(builder, hashOffset);
        // slot 1 is always written as an empty offset
        builder.addOffset(1, 0, 0);
        addName(builder, nameOffset);
        // Placed last because the 2-byte short needs the least alignment of the fields written
        // here.
        addTimeZoneOffset(builder, timeZoneOffset);

        return RecordBuilder.endRecord(builder);
    }

    public static int createOffsetVector(FlatBufferBuilder builder, int[] data) {
        // Each element is a 4-byte offset with 4-byte alignment; an empty array yields a
        // zero-length vector.
        builder.startVector(4, data.length, 4);

        // The builder fills its buffer back to front, so walking the array in reverse leaves
        // data[0] first; for {a, b, c} it adds c, b, a, and a reader sees a, b, c.
        for (int i = data.length - 1; i >= 0; i--) {
            // addOffset rewrites each offset relative to its own position, so every entry must
            // refer to an object already finished in this builder.
            builder.addOffset(data[i]);
        }

        // The returned vector offset is meant to be passed to a field-adding call of an enclosing
        // table.
        return builder.endVector();
    }

    public static int createOffsetListVector(FlatBufferBuilder builder, int[] data) {
        // Same layout as createOffsetVector: the reversed additions leave data[0] as element 0.
        builder.startVector(4, data.length, 4);

        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }

        return builder.endVector();
    }

    public static int createOffsetArrayVector(FlatBufferBuilder builder, int[] data) {
        // Same reverse walk and 4-byte element layout as the other offset vector helpers.
        builder.startVector(4, data.length, 4);

        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }

        return builder.endVector();
    }

    public static int createOffsetTableVector(FlatBufferBuilder builder, int[] data) {
        // For the same input this produces the same vector as the three helpers above.
        builder.startVector(4, data.length, 4);

        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }

        return builder.endVector();
    }

    public static void addName(FlatBufferBuilder builder, int nameOffset) {
        builder.addOffset(0, nameOffset, 0);
    }

    public static void addTimeZoneOffset(FlatBufferBuilder builder, short timeZoneOffset) {
        // Slot 3 takes a 2-byte short, so the value must lie between -32768 and 32767.
        builder.addShort(3, timeZoneOffset, 0);
    }

    public static void addCreatedTime(FlatBufferBuilder builder, long createdTime) {
        // Slot 2 holds an 8-byte long; a zero time is treated as absent.
        builder.addLong(2, createdTime, 0L);
    }

    public static void addHash(FlatBufferBuilder builder, int hashOffset) {
        builder.addOffset(4, hashOffset, 0);
    }

    public static void addDigest(FlatBufferBuilder builder, int digestOffset) {
        builder.addOffset(5, digestOffset, 0);
    }

    public static void addPlatform(FlatBufferBuilder builder, int platformOffset) {
        builder.addOffset(6, platformOffset, 0);
    }

    public static void addStore(FlatBufferBuilder builder, int storeOffset) {
        builder.addOffset(7, storeOffset, 0);
    }

    public static void addSize(FlatBufferBuilder builder, int size) {
        builder.addInt(8, size, 0);
    }

    public static void addMimetype(FlatBufferBuilder builder, int mimetypeOffset) {
        builder.addOffset(9, mimetypeOffset, 0);
    }

    public static void addModifiedTime(FlatBufferBuilder builder, long modifiedTime) {
        builder.addLong(11, modifiedTime, 0L);
    }

    public static void addAccessedTime(FlatBufferBuilder builder, long accessedTime) {
        builder.addLong(10, accessedTime, 0L);
    }

    public static void addFlags(FlatBufferBuilder builder, int flagsOffset) {
        builder.addOffset(12, flagsOffset, 0);
    }

    public static void addOwner(FlatBufferBuilder builder, int ownerOffset) {
        builder.addOffset(13, ownerOffset, 0);
    }

    public static void addGroup(FlatBufferBuilder builder, int groupOffset) {
        builder.addOffset(14, groupOffset, 0);
    }

    public static void addTag(FlatBufferBuilder builder, int tagOffset) {
        builder.addOffset(15, tagOffset, 0);
    }

    public static void addAlias(FlatBufferBuilder builder, int aliasOffset) {
        builder.addOffset(16, aliasOffset, 0);
    }

    public static void addLastModifiedDevice(FlatBufferBuilder builder, int lastModifiedDevice) {
        // lastModifiedDevice and lastModifiedProcess are plain ints stored inline in slots 17 and
        // 18, not offsets.
        builder.addInt(17, lastModifiedDevice, 0);
    }

    public static void addLastModifiedProcess(FlatBufferBuilder builder, int lastModifiedProcess) {
        builder.addInt(18, lastModifiedProcess, 0);
    }

    public static void addAccessedBy(FlatBufferBuilder builder, int accessedByOffset) {
        builder.addOffset(19, accessedByOffset, 0);
    }

    public static void addModifiedBy(FlatBufferBuilder builder, int modifiedByOffset) {
        builder.addOffset(20, modifiedByOffset, 0);
    }

    public static void addOpenedBy(FlatBufferBuilder builder, int openedByOffset) {
        builder.addOffset(21, openedByOffset, 0);
    }

    public static void addModifiedAddress(FlatBufferBuilder builder, int modifiedAddressOffset) {
        builder.addOffset(22, modifiedAddressOffset, 0);
    }

    public static int endRecord(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}
