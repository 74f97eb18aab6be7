/*
 * Lists every sensor SensorManager reports and writes one CounterRecord per sensor, holding its
 * type, name, string type, version and vendor. The record offsets are then gathered into a vector
 * made with DeviceInfoTable. It returns 0 instead of a vector when there is no SensorManager or
 * the list is empty. getPrerequisite ties it to the SENSOR prerequisite.
 */
package solsatec.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.flatbuffers.FlatBufferBuilder;

import org.odin.OdinConstants;

import java.util.List;

import odinsdk.base.BaseCollector2;
import solsatec.core.BufferHelper;
import odincore.report.ReportTask;
import solsatec.schema.CounterRecord;
import solsatec.schema.DeviceInfoTable;

@SuppressLint("LongLogTag")
public class SensorInfo extends BaseCollector2 {

    public SensorInfo(Context context, ReportTask version) {
        super(context, version);
    }

    @Override
    public int getTypeId() {
        return 13;
    }

    @Override
    public String getKeyBase() {
        return null;
    }

    @Override
    public OdinConstants.BoundSource getLowerBoundSource() {
        return null;
    }

    @Override
    public OdinConstants.BoundSource getUpperBoundSource() {
        return null;
    }

    @Override
    public OdinConstants.Prerequisite getPrerequisite() {
        return OdinConstants.SENSOR;
    }

    @Override
    public int build(FlatBufferBuilder builder) {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return 0;
        }
        final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        final int sensorCount = sensors.size();
        if (sensorCount == 0) {
            return 0;
        }
        // One offset per sensor, in the order getSensorList returned them.
        final int[] offsets = new int[sensorCount];

        for (int i = 0; i < sensorCount; i++) {
            Sensor sensor = sensors.get(i);
            final int type = sensor.getType();
            final String name = sensor.getName();
            // Sensor.getStringType only exists on newer API levels; when
            // BufferHelper.hasStringType is false, null is passed instead.
            final String stringType = BufferHelper.hasStringType ? sensor.getStringType() : null;
            final int version = sensor.getVersion();
            final String vendor = sensor.getVendor();
            // Each record is finished before the next begins and before the vector below, since
            // FlatBuffers allows only one open object at a time.
            offsets[i] = CounterRecord.createCounterRecord(builder, type,
                    BufferHelper.createString(builder, name),
                    BufferHelper.createString(builder, stringType),
                    version,
                    BufferHelper.createString(builder, vendor));
        }

        return DeviceInfoTable.createOffsetsVector(builder, offsets);
    }
}
