package com.evlera.cameraview.model;

import java.io.File;

/** A PDF found on the device. */
public class PdfFile {
    private final File file;

    public PdfFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
