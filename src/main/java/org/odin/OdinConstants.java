package org.odin;

import android.content.Context;
import android.content.pm.PackageManager;

public class OdinConstants {

    /**
     * Source a collector's data is bound to; it selects the report the data goes to.
     */
    public enum BoundSource {
        DEVICE_INFO
    }

    /**
     * What the device must offer before a collector runs.
     */
    public enum Prerequisite {
        CAMERA,
        SENSOR;

        public boolean isMet(Context context) {
            switch (this) {
                case CAMERA:
                    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
                case SENSOR:
                    return context.getSystemService(Context.SENSOR_SERVICE) != null;
                default:
                    return true;
            }
        }
    }

    public static final BoundSource DEVICE_INFO = BoundSource.DEVICE_INFO;
    public static final Prerequisite CAMERA = Prerequisite.CAMERA;
    public static final Prerequisite SENSOR = Prerequisite.SENSOR;
}
