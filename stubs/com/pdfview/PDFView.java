package com.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the pdfview-android library's PDFView: fromFile(file).show() renders each page of
 * the file with pdfbox-android, off the main thread, into a scrolling column of images.
 */
public class PDFView extends ScrollView {
    private final LinearLayout pages;
    private File file;

    /**
     * A scroll view of page images, without the zoom the library's PDFView gets from being a
     * subsampling image view.
     */
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public PDFView fromFile(File file) {
        this.file = file;
        return this;
    }

    public void show() {
        pages.removeAllViews();
        File shown = file;
        Context context = getContext().getApplicationContext();
        new Thread(() -> {
            PDFBoxResourceLoader.init(context);
            try (PDDocument document = PDDocument.load(shown)) {
                PDFRenderer renderer = new PDFRenderer(document);
                for (int i = 0; i < document.getNumberOfPages(); i++) {
                    Bitmap page = renderer.renderImage(i, 1.5f);
                    post(() -> {
                        ImageView image = new ImageView(getContext());
                        image.setAdjustViewBounds(true);
                        image.setImageBitmap(page);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        // A gap between pages shows where one ends.
                        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
                        pages.addView(image, params);
                    });
                }
            } catch (IOException e) {
                Log.e("PDFView", "cannot show " + shown + ": " + e);
            }
        }).start();
    }
}
