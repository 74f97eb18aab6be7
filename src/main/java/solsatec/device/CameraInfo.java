/*
 * Builds a camera summary table holding the camera count, a resolution string for the front and
 * the back camera, and a flash flag. build chooses the camera2 route or the legacy Camera route by
 * BufferHelper.useCamera2. Both routes fill the same four locals, which are then written into
 * CameraInfoTable with the caller's FlatBufferBuilder. It returns 0 instead of a table when the
 * camera service is missing or, on the legacy route, when CAMERA permission is not granted. Values
 * start at -1, -1 and empty strings, so a field no camera sets is still written with that default.
 */
package solsatec.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.google.flatbuffers.FlatBufferBuilder;

import org.odin.OdinConstants;

import java.util.List;

import odinsdk.base.BaseCollector2;
import solsatec.core.BufferHelper;
import solsatec.core.EventLogger2;
import odincore.report.ReportTask;
import solsatec.schema.CameraInfoTable;

@SuppressLint("LongLogTag")
public class CameraInfo extends BaseCollector2 {
    public CameraInfo(Context context, ReportTask version) {
        super(context, version);
    }

    @Override
    public int getTypeId() {
        return 20;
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
        return OdinConstants.CAMERA;
    }

    @Override
    public int build(FlatBufferBuilder builder) {
        // These -1 values stay when nothing is read. On the camera2 route cameraCount stays -1 if
        // getCameraIdList throws. On either route flash stays -1 if no camera reaches the flash
        // step.
        int cameraCount = -1;
        byte flash = -1;
        String frontSize = "";
        String backSize = "";
        if (BufferHelper.useCamera2) {
            Integer lensFacing;
            StreamConfigurationMap map;
            CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                return 0;
            }

            try {
                String[] cameraIdList = cameraManager.getCameraIdList();
                // The count is taken before the loop, so cameras skipped below for a missing
                // facing, stream map or output size are still counted.
                cameraCount = cameraIdList.length;

                for (String id : cameraIdList) {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);

                    lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing == null) {
                        continue;
                    }

                    map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map == null) {
                        continue;
                    }
                    Size[] sizes = map.getOutputSizes(SurfaceTexture.class);

                    if (sizes == null || sizes.length == 0) {
                        continue;
                    }

                    // Only the first size the map lists for SurfaceTexture output is used; no
                    // largest size is searched for.
                    Size size = sizes[0];
                    // The float casts add a decimal part to the text, so a 1920 by 1080 size gives
                    // "1920.0x1080.0", while the legacy route writes "1920x1080".
                    String sizeStr = (float) size.getWidth() + "x" + (float) size.getHeight();

                    int facing = lensFacing;
                    // A later camera with the same facing overwrites an earlier one's size, and a
                    // facing that is neither back nor front sets no size.
                    if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                        backSize = sizeStr;
                    } else if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        frontSize = sizeStr;
                    }

                    // The flag is set only when the key is present and true. It
                    // is overwritten per camera, so the last camera decides.
                    Boolean flashEnabled = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    flash = (byte) (flashEnabled != null && flashEnabled ? 1 : 0);
                }
            } catch (Throwable e) {
                // Any throwable ends the loop early, but the method still builds the table from
                // whatever was set before it.
                EventLogger2.logException(e);
            }

        } else {
            if (!BufferHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                return 0;
            }
            cameraCount = Camera.getNumberOfCameras();
            for (int i =0; i < cameraCount; i++) {
                Camera camera = null;
                try {
                    android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(i, cameraInfo);
                    // open claims the camera exclusively, so every path below releases it, whether
                    // reading its parameters succeeds or throws.
                    camera = android.hardware.Camera.open(i);
                    Camera.Parameters parameters = camera.getParameters();
                    Camera.Size pictureSize = parameters.getPictureSize();
                    String sizeStr = pictureSize.width + "x" + pictureSize.height;
                    // Facing 1 and 0 are the legacy front and back constants, and as on the
                    // camera2 route the last camera of each facing wins.
                    if (cameraInfo.facing == 1) {
                        frontSize = sizeStr;
                    } else if (cameraInfo.facing == 0) {
                        backSize = sizeStr;
                    }
                    // Flash is 1 only when the camera reports a current flash mode and a non-empty
                    // list of supported modes. For example, modes [off, auto] give 1. The value is
                    // overwritten for each camera.
                    if (parameters.getFlashMode() != null) {
                        List<String> flashModes = parameters.getSupportedFlashModes();
                        if (flashModes == null || flashModes.isEmpty()) {
                            flash = 0;
                        } else {
                            flash = 1;
                        }
                    } else {
                        flash = 0;
                    }
                } catch (Exception ignored) {
                    // camera is still null if getCameraInfo or open threw, so release is tried
                    // only for an opened camera. The failed camera is skipped, leaving the fields
                    // as earlier cameras set them.
                    if (camera != null) {
                        try {
                            camera.release();
                        } catch (Exception releaseIgnored) {
                        }
                    }
                    continue;
                }
                try {
                    camera.release();
                } catch (Exception ignored) {
                }
            }

        }

        // Both strings are created in the argument list before createCameraInfo opens its table,
        // since FlatBuffers cannot write a string while a table is open.
        return CameraInfoTable.createCameraInfo(builder, cameraCount, BufferHelper.createString(builder, frontSize), BufferHelper.createString(builder, backSize), flash);
    }
}
