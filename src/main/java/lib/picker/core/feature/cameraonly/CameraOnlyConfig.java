/*
 * Configures a picker screen limited to camera capture; it has no fields, so its parcel form is
 * empty.
 */
package lib.picker.core.feature.cameraonly;

import android.os.Parcel;

import lib.picker.core.feature.common.BaseConfig;

/** A picker screen that only takes a picture with the camera. */
public class CameraOnlyConfig extends BaseConfig {
    public static final Creator<CameraOnlyConfig> CREATOR = new Creator<CameraOnlyConfig>() {
        @Override
        public CameraOnlyConfig createFromParcel(Parcel in) {
            return new CameraOnlyConfig();
        }

        @Override
        public CameraOnlyConfig[] newArray(int size) {
            return new CameraOnlyConfig[size];
        }
    };

    /**
     * Writes nothing, matching createFromParcel, which reads nothing; a new field must be added to
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
