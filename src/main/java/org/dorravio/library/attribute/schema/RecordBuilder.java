package org.dorravio.library.attribute.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Writes the 21-slot root table of an attribute sync request. Slots follow the createRecord
 * arguments: 0 locale, 1 time, 2 time zone, 3 client id, 4 old client id, 5 channel, 6 package,
 * 7 version code, 8 version name, 9 install time, 10 update time, 11 tags, 12 values (modules),
 * 13 ab version, 14 keywords, 15 local id, 16 sdk int, 17 installer, 18 sim mcc, 19 network mcc,
 * 20 app id. Every offset must be created before createRecord is called.
 */
public final class RecordBuilder extends Table {
    public static int createRecord(FlatBufferBuilder builder,
                                   int localeOffset,
                                   long time,
                                   short timeZone,
                                   int clientIdOffset,
                                   int oldClientIdOffset,
                                   int channelOffset,
                                   int packageNameOffset,
                                   int versionCode,
                                   int versionNameOffset,
                                   long installTime,
                                   long updateTime,
                                   int tagsOffset,
                                   int valuesOffset,
                                   int abVersion,
                                   int keywordsOffset,
                                   int localIdOffset,
                                   int sdkInt,
                                   int installerOffset,
                                   int simMccOffset,
                                   int netMccOffset,
                                   int appIdOffset) {
        builder.startObject(21);
        builder.addLong(10, updateTime, 0L);
        builder.addLong(9, installTime, 0L);
        builder.addLong(1, time, 0L);
        builder.addOffset(20, appIdOffset, 0);
        builder.addOffset(19, netMccOffset, 0);
        builder.addOffset(18, simMccOffset, 0);
        builder.addOffset(17, installerOffset, 0);
        builder.addInt(16, sdkInt, 0);
        builder.addOffset(15, localIdOffset, 0);
        builder.addOffset(14, keywordsOffset, 0);
        builder.addInt(13, abVersion, 0);
        builder.addOffset(12, valuesOffset, 0);
        builder.addOffset(11, tagsOffset, 0);
        builder.addOffset(8, versionNameOffset, 0);
        builder.addInt(7, versionCode, 0);
        builder.addOffset(6, packageNameOffset, 0);
        builder.addOffset(5, channelOffset, 0);
        builder.addOffset(4, oldClientIdOffset, 0);
        builder.addOffset(3, clientIdOffset, 0);
        builder.addOffset(0, localeOffset, 0);
        builder.addShort(2, timeZone, 0);
        return builder.endObject();
    }

    /** Vector of string offsets. */
    public static int createTagsVector(FlatBufferBuilder builder, int[] data) {
        return createOffsetVector(builder, data);
    }

    /** Vector of keyword tuple offsets. */
    public static int createNamesVector(FlatBufferBuilder builder, int[] data) {
        return createOffsetVector(builder, data);
    }

    /** Vector of module attribute offsets. */
    public static int createValuesVector(FlatBufferBuilder builder, int[] data) {
        return createOffsetVector(builder, data);
    }

    private static int createOffsetVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }
}
