/*
 * Reads media-store paths on one background thread and keeps those that are still regular files
 * and not excluded; in folder mode it also groups them by parent folder name. loadDeviceImages
 * queues the whole job, and the listener is called on that worker thread: onImageLoaded on
 * success, or onFailed when a runtime exception escapes. abortLoadImages cancels the latest job by
 * interrupting it.
 */
package lib.picker.core.feature.fileloader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lib.picker.core.model.Folder;
import lib.picker.core.model.Image;

/**
 * Reads the device's pictures (and videos, when asked) from the media store, newest first, on a
 * thread of its own; files that are gone or excluded are left out. In folder mode the pictures are
 * grouped into their folders too.
 */
public class ImageFileLoader {

    public interface OnImageLoaderListener {
        void onImageLoaded(List<Image> images, List<Folder> folders);

        void onFailed(Throwable throwable);
    }

    private final Context context;
    /**
     * One thread, so loads run one after another in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only the latest submitted job, which is all that abortLoadImages can cancel.
     */
    private Future<?> running;

    public ImageFileLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadDeviceImages(boolean folderMode, boolean includeVideo, List<File> exclusions, OnImageLoaderListener listener) {
        running = executor.submit(() -> {
            try {
                List<Image> images = new ArrayList<>();
                read(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, exclusions, images);
                if (includeVideo) {
                    // Videos are appended after all images, so the newest-first order holds within
                    // each store, not across the two.
                    read(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, exclusions, images);
                }
                Map<String, Folder> folders = new LinkedHashMap<>();
                if (folderMode) {
                    for (Image image : images) {
                        // Folders are keyed by bare folder name: /a/Camera/x.jpg and
                        // /b/Camera/y.jpg land in one Folder named Camera.
                        String name = new File(image.getPath()).getParentFile().getName();
                        Folder folder = folders.get(name);
                        if (folder == null) {
                            folder = new Folder(name);
                            folders.put(name, folder);
                        }
                        folder.getImages().add(image);
                    }
                }
                // cancel(true) only sets the interrupt flag, and it is checked just here, so a
                // cancel that comes after this check still delivers the result.
                if (!Thread.currentThread().isInterrupted()) {
                    listener.onImageLoaded(images, new ArrayList<>(folders.values()));
                }
            } catch (RuntimeException e) {
                listener.onFailed(e);
            }
        });
    }

    private void read(Uri store, List<File> exclusions, List<Image> images) {
        String[] columns = {MediaStore.MediaColumns.DATA};
        // A null cursor skips the loop, and try-with-resources closes a non-null one even when
        // reading throws.
        try (Cursor cursor = context.getContentResolver().query(store, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // File.equals compares path strings, so exclusions must use the same path form the
                // media store returns.
                if (file.isFile() && !exclusions.contains(file)) {
                    images.add(new Image(file.getPath(), file.getName()));
                }
            }
        }
    }

    public void abortLoadImages() {
        if (running != null) {
            running.cancel(true);
            running = null;
        }
    }
}
