package flashlight.call.message.alert.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Switches the camera flash on and off as a torch. Failures come out unchecked, so callers that
 * run it in the background turn them into their own message.
 */
public class rsn_MainLntern {
    private CameraManager cameraManager;
    private String cameraId;

    public rsn_MainLntern(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void enableTorchMode(boolean enable) {
        try {
            // The camera with a flash is looked up on first use, and again after cleanup().
            if (cameraId == null) {
                for (String id : cameraManager.getCameraIdList()) {
                    if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        cameraId = id;
                        break;
                    }
                }
                if (cameraId == null) {
                    throw new IllegalStateException("No camera with a flash");
                }
            }
            cameraManager.setTorchMode(cameraId, enable);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets go of the camera that was found; a later enableTorchMode looks it up again.
     */
    public void cleanup() {
        cameraId = null;
    }
}
