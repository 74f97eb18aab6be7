/*
 * Assembles the top-level device table from six child collectors and a few direct checks, all
 * writing into one FlatBufferBuilder. The constructor creates each child with the same context and
 * ReportTask. build calls the children's collect methods and reads brand, model and manufacturer
 * from Build. It checks charging, ADB, developer mode and emulator state through BufferHelper, and
 * takes the ID list from OdinApi. All child offsets and strings are produced before
 * DeviceInfoTable.createDeviceInfo starts the table.
 */
package solsatec.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.google.flatbuffers.FlatBufferBuilder;

import org.odin.OdinConstants;

import odinsdk.base.BaseCollector2;
import solsatec.core.BufferHelper;
import solsatec.core.OdinApi;
import odincore.report.ReportTask;
import solsatec.schema.DeviceInfoTable;

@SuppressLint("LongLogTag")
public class DeviceInfo2 extends BaseCollector2 {
    /**
     * Each child is created once in the constructor and reused by every build call.
     */
    public CpuInfo cpuInfo;
    public CameraInfo cameraInfo;
    public GlEsInfo glInfo;
    public DisplayInfo displayInfo;
    public SensorInfo sensorInfo;
    public PropertyInfo propertyInfo;

    public DeviceInfo2(Context context, ReportTask version) {
        super(context, version);
        cpuInfo = new CpuInfo(context, version);
        cameraInfo = new CameraInfo(context, version);
        glInfo = new GlEsInfo(context, version);
        displayInfo = new DisplayInfo(context, version);
        sensorInfo = new SensorInfo(context, version);
        propertyInfo = new PropertyInfo(context, version);

    }

    @Override
    public OdinConstants.BoundSource getLowerBoundSource() {
        // Both bounds report DEVICE_INFO, while the child collectors here return null for theirs.
        return OdinConstants.DEVICE_INFO;
    }

    @Override
    public OdinConstants.BoundSource getUpperBoundSource() {
        return OdinConstants.DEVICE_INFO;
    }

    @Override
    public int getTypeId() {
        return 22;
    }

    @Override
    public String getKeyBase() {
        return "d_s_i_s";
    }

    @Override
    public int build(FlatBufferBuilder builder) {
        final Context context = getContext();

        // Each collect result is an int offset that is placed into a DeviceInfoTable field below.
        final int cpuOffset = cpuInfo.collect(builder);
        final int deviceBrandOffset = BufferHelper.createString(builder, Build.BRAND);
        final int deviceModelOffset = BufferHelper.createString(builder, Build.MODEL);

        final boolean charging = BufferHelper.isCharging(context);
        // Uses the legacy Camera API count regardless of BufferHelper.useCamera2.
        final boolean hasCamera = Camera.getNumberOfCameras() > 0;
        final boolean adbEnabled = BufferHelper.isAdbEnabled(context);
        final boolean developmentSettingsEnabled = BufferHelper.isDeveloperMode(context);
        final int sensorsOffset = sensorInfo.collect(builder);
        final int cameraOffset = cameraInfo.collect(builder);
        final int glesOffset = glInfo.collect(builder);
        final int displayOffset = displayInfo.collect(builder);
        final boolean emulator = BufferHelper.isEmulator(context);
        final int propertyOffset = propertyInfo.collect(builder);
        final int[] envInfo = OdinApi.getEnvInfo(context);
        // A null env list leaves the ids field unset with 0.
        final int idsOffset = envInfo == null ? 0 : DeviceInfoTable.createIdsVector(builder, envInfo);
        final int deviceManufacturerOffset = BufferHelper.createString(builder, Build.MANUFACTURER);

        // Arguments follow the table's positional field order. A 0 leaves that field absent, and
        // each boolean goes in through BufferHelper.toFlag.
        return DeviceInfoTable.createDeviceInfo(builder,
                0,
                0,
                cpuOffset,
                0,
                0,
                0,
                deviceBrandOffset,
                deviceModelOffset,
                0,
                0,
                0,
                0,
                0,
                0,
                BufferHelper.toFlag(charging),
                BufferHelper.toFlag(hasCamera),
                BufferHelper.toFlag(adbEnabled),
                BufferHelper.toFlag(developmentSettingsEnabled),
                sensorsOffset,
                cameraOffset,
                0,
                glesOffset,
                displayOffset,
                BufferHelper.toFlag(emulator),
                propertyOffset,
                idsOffset,
                BufferHelper.createString(builder, "2.0.56"),
                deviceManufacturerOffset
        );
    }
}
