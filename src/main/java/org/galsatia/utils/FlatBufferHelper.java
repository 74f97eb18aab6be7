/*
 * Turns a list or array of strings into builder string offsets, in the same order, for a
 * FlatBuffers string vector such as HostInfo.createTagsVector takes.
 */
package org.galsatia.utils;

import com.google.flatbuffers.FlatBufferBuilder;

import java.util.List;

/**
 * Creates the string offsets of a FlatBuffers string vector.
 */
public class FlatBufferHelper {

    public static int[] createStringListIds(FlatBufferBuilder builder, List<String> list) {
        // A null list gives null rather than an empty array.
        return list == null ? null : createStringArrayIds(builder, list.toArray(new String[0]));
    }

    public static int[] createStringArrayIds(FlatBufferBuilder builder, String[] array) {
        if (array == null) {
            return null;
        }
        int[] ids = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            ids[i] = ZeusUtils.createString(builder, array[i]);
        }
        return ids;
    }
}
