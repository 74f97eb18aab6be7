/*
 * Adapts the FlatBufferParser callback to raw bytes: onParse, which subclasses cannot override,
 * hands the buffer's backing array to the abstract parse.
 */
package com.zalrelin.core.net;

import android.annotation.SuppressLint;
import android.content.Context;

import java.nio.ByteBuffer;

import org.galsatia.parser.FlatBufferParser;

@SuppressLint("LongLogTag")
public abstract class FantasyResponseParser<T> extends FlatBufferParser<T>{

    public FantasyResponseParser(Context context) {
        super(context);
    }

    @Override
    public final T onParse(ByteBuffer response) {
        // array() returns the whole backing array regardless of position and limit, and it throws
        // for buffers that have no accessible array, such as direct or read-only ones.
        byte[] bytes = response.array();
        return parse(bytes);
    }

    public abstract T parse(byte[] bytes);
}
