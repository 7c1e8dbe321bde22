/*
 * Asks the package manager whether the device reports any camera, shows a short toast when it
 * reports none, and returns that answer for the caller to act on.
 */
package lib.picker.core.feature.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/** Whether the device has a camera to take a picture with. */
public final class CameraHelper {
    private CameraHelper() {
    }

    public static boolean checkCameraAvailability(Context context) {
        boolean available = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!available) {
            Toast.makeText(context, "No camera on this device", Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
