package lib.picker.core.feature.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.Serializable;

import lib.picker.core.model.Image;

/** Takes one picture with the device's camera app into a file of the app's, and hands it over. */
public class CameraModule implements Serializable {
    private String imagePath;

    /** The camera app's intent, its picture going to a new file. */
    public Intent getCameraIntent(Context context) {
        File picture = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        picture.getParentFile().mkdirs();
        imagePath = picture.getPath();
        Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", picture);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** The picture taken, or null when the camera app wrote none. */
    public Image getImage() {
        if (imagePath == null || new File(imagePath).length() == 0) {
            return null;
        }
        return new Image(imagePath, new File(imagePath).getName());
    }
}
