package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase ML Vision's text recognizer, on-device and cloud alike (no Firebase
 * here): Debian's tesseract reads the picture on a worker thread.
 */
public class FirebaseVisionTextRecognizer {
    private static final Executor worker = Executors.newSingleThreadExecutor();

    /**
     * Runs the tesseract command on one worker thread, where a non-zero exit fails the task,
     * unlike Firebase's on-device model.
     */
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        return Tasks.call(worker, () -> {
            Process process = new ProcessBuilder("tesseract", image.getFile().getPath(), "stdout").redirectErrorStream(false).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream out = process.getInputStream()) {
                out.transferTo(text);
            }
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed with " + process.exitValue());
            }
            return new FirebaseVisionText(text.toString(StandardCharsets.UTF_8.name()).trim());
        });
    }
}
