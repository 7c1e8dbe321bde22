/*
 * A chained builder: each setter writes into one PickerConfig and returns the picker, and start
 * sends that config to ImagePickerActivity. The calling activity gets the outcome through
 * onActivityResult under the given request code.
 */
package lib.picker.core;

import android.app.Activity;
import android.content.Intent;

import com.evlera.multiimagepicker.activities.ImagePickerActivity;

import lib.picker.core.feature.PickerConfig;

/** Sets up the picker screen and starts it for a result: the picked pictures' paths. */
public class ImagePicker {
    private final Activity activity;
    private final PickerConfig config = new PickerConfig();

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker folderMode(boolean folderMode) {
        config.setFolderMode(folderMode);
        return this;
    }

    public ImagePicker folderTitle(String title) {
        config.setFolderTitle(title);
        return this;
    }

    public ImagePicker imageTitle(String title) {
        config.setImageTitle(title);
        return this;
    }

    /**
     * Only turns multiple picks on; leaving it out keeps single pick.
     */
    public ImagePicker multi() {
        config.setMulti(true);
        return this;
    }

    public ImagePicker limit(int limit) {
        config.setLimit(limit);
        return this;
    }

    public ImagePicker showCamera(boolean show) {
        config.setShowCamera(show);
        return this;
    }

    public ImagePicker includeVideo(boolean include) {
        config.setIncludeVideo(include);
        return this;
    }

    /**
     * The config is put under its class's simple name, so the picker must read it with that key;
     * only the seven settable options are parceled, and the rest take their defaults there.
     */
    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                .putExtra(PickerConfig.class.getSimpleName(), config), requestCode);
    }
}
