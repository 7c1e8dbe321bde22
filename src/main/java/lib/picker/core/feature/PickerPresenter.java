/*
 * Holds the view only between attachView and detachView; each loader report is posted to the main
 * thread and dropped there if the view has gone. Done and camera results both end in
 * finishPickImages, done after dropping picks whose files no longer exist. The camera module can
 * be swapped, but never for null.
 */
package lib.picker.core.feature;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.picker.core.feature.camera.CameraModule;
import lib.picker.core.feature.common.BaseConfig;
import lib.picker.core.feature.fileloader.ImageFileLoader;
import lib.picker.core.feature.ui.PickerView;
import lib.picker.core.model.Folder;
import lib.picker.core.model.Image;

/** Drives the picker screen: loads the pictures into it, takes one with the camera, hands back the picks. */
public class PickerPresenter {
    private final ImageFileLoader imageLoader;
    /**
     * Loader callbacks are moved here before touching the view, whatever thread they arrive on.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private PickerView view;
    private CameraModule cameraModule = new CameraModule();

    public PickerPresenter(ImageFileLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void attachView(PickerView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void abortLoad() {
        imageLoader.abortLoadImages();
    }

    public void loadImages(boolean folderMode, boolean includeVideo, ArrayList<File> exclusions) {
        // With no view attached nothing is loaded, not even the loading state.
        if (view == null) {
            return;
        }
        view.showLoading(true);
        imageLoader.loadDeviceImages(folderMode, includeVideo, exclusions, new ImageFileLoader.OnImageLoaderListener() {
            @Override
            public void onImageLoaded(List<Image> images, List<Folder> folders) {
                main.post(() -> {
                    if (view == null) {
                        return;
                    }
                    // An empty load shows the empty state instead of the list.
                    if (images.isEmpty()) {
                        view.showEmpty();
                    } else {
                        view.showLoading(false);
                        view.showFetchCompleted(images, folders);
                    }
                });
            }

            @Override
            public void onFailed(Throwable throwable) {
                main.post(() -> {
                    if (view != null) {
                        view.showError(throwable);
                    }
                });
            }
        });
    }

    /**
     * Keeps the order of the picks; three picks with one file deleted since give two.
     */
    public void onDoneSelectImages(List<Image> selectedImages) {
        List<Image> existing = new ArrayList<>();
        for (Image image : selectedImages) {
            if (new File(image.getPath()).exists()) {
                existing.add(image);
            }
        }
        view.finishPickImages(existing);
    }

    public void captureImage(Activity activity, BaseConfig config, int requestCode) {
        // The camera's result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(cameraModule.getCameraIntent(activity), requestCode);
    }

    /** Hands back the picture the camera took, or nothing when it took none. */
    public void finishCaptureImage() {
        Image image = cameraModule.getImage();
        view.finishPickImages(image == null ? Collections.emptyList() : Collections.singletonList(image));
    }

    public CameraModule getCameraModule() {
        return cameraModule;
    }

    public void setCameraModule(CameraModule cameraModule) {
        // A null module is ignored, so cameraModule is never null.
        if (cameraModule != null) {
            this.cameraModule = cameraModule;
        }
    }
}
