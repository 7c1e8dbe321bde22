package com.evlera.cameraview.utils;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/** The filters of the filter strip, in PhotoProcessing's order (entry i is filter code i). */
public class FilterData {
    public static String[] nameArray = {"Original", "Instafix", "Ansel", "Testino", "XPro", "Retro",
            "B&W", "Sepia", "Cyano", "Georgia", "Sahara", "HDR"};

    public static int[] drawableArray = {R.drawable.ic_filters, R.drawable.ic_filters, R.drawable.ic_filters,
            R.drawable.ic_filters, R.drawable.ic_filters, R.drawable.ic_filters, R.drawable.ic_filters,
            R.drawable.ic_filters, R.drawable.ic_filters, R.drawable.ic_filters, R.drawable.ic_filters,
            R.drawable.ic_filters};
}
