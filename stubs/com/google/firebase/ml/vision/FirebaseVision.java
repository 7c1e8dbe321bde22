package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

/** Stand-in for Firebase ML Vision: both recognizers read text with Debian's tesseract. */
public class FirebaseVision {
    private static final FirebaseVision instance = new FirebaseVision();
    private final FirebaseVisionTextRecognizer recognizer = new FirebaseVisionTextRecognizer();

    public static FirebaseVision getInstance() {
        return instance;
    }

    public FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        return recognizer;
    }

    /**
     * This returns the same recognizer as on-device, whereas Firebase's cloud recognizer calls
     * Google's servers.
     */
    public FirebaseVisionTextRecognizer getCloudTextRecognizer() {
        return recognizer;
    }
}
