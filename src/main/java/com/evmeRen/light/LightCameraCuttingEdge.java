/*
 * Flash controller for API 21 and later that probes the cameras through CameraManager during
 * initialize. initialize answers 2 when the camera is blacklisted, 3 when the camera service
 * throws CameraAccessException, and 2 in every other case, and isOn always reports false.
 */
package com.evmeRen.light;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LightCameraCuttingEdge extends FlashController {
    private boolean flashUnsupported;
    
    public LightCameraCuttingEdge(int lightId) {
        super(lightId);
    }
    
    @Override
    public final boolean isOn() {
        return false;
    }

    @Override
    public final int initialize(Context context) {
        // A blacklisted camera is reported as unsupported before any camera service call.
        if (LightCamera.isBlacklisted()) {
            return 2;
        }
        if (!flashUnsupported) {
            CameraManager cameraManager = (CameraManager) context
                    .getSystemService(Context.CAMERA_SERVICE);
            try {
                // only probes the numbered cameras; this controller is never reported as available
                String cameraIds[] = cameraManager.getCameraIdList();
                for (int i = 0; i < cameraIds.length; i++) {
                    String cameraId = cameraIds[i];
                    try {
                        // Ids that are not decimal integers are skipped before their
                        // characteristics are read.
                        Integer.parseInt(cameraId);
                    } catch (Exception e) {
                        continue;
                    }
                    CameraCharacteristics characteristics = cameraManager
                            .getCameraCharacteristics(cameraId);
                    characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE).booleanValue();
                }
                if (cameraIds == null || cameraIds.length == 0)
                    return 2;
            } catch (CameraAccessException e) {
                // In LightCameraNew.start, code 3 shows an error toast while code 2 is passed over
                // silently.
                return 3;
            }
        }
        return 2;
    }
}
