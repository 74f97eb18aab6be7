/*
 * Serializes every Bundle entry into a FlatBuffers StateList of key/value string pairs. Each value
 * is stringified with String.valueOf, so a null value becomes "null". fillBuffer builds the
 * strings and entries first, then the vector and root table, and finishes the builder.
 */
package alex.upload;

import alex.buffers.KeyValueEntry;
import alex.buffers.StateList;

import android.os.Bundle;

import com.google.flatbuffers.FlatBufferBuilder;

public class StatesRequest extends FlatBufferModule {

    public Bundle states;

    public StatesRequest(Bundle states) {
        this.states = states;
    }


    @Override
    public void fillBuffer(FlatBufferBuilder builder) {
        // Sized once from the Bundle while the loop fills one slot per key, so the Bundle must not
        // change while this runs.
        int[] values = new int[states.size()];
        int index = 0;
        for(String key : states.keySet()){
            String valueStr = String.valueOf(states.get(key));
            // Both strings are created before createKeyValueEntry because FlatBuffers cannot build
            // a nested object while a table is open.
            int keyOffset = builder.createString(key);
            int valueOffset = builder.createString(valueStr);
            values[index]=KeyValueEntry.createKeyValueEntry(builder,keyOffset,valueOffset);
            index++;
        }
        int intVector = StateList.createValuesVector(builder,values);
        int dataOffset = StateList.createStateList(builder,intVector);
        builder.finish(dataOffset);
    }

    @Override
    public String getModuleName() {
        return "ALEX_STATES";
    }
}
