/*
 * Wraps zxing's QR reader so callers get a Result or null instead of its checked failures.
 */
package com.evlera.qrcodescanner.decode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/** Reads a QR code with zxing from a picture's brightness, or gives null. */
final class QrDecoder {
    private QrDecoder() {
    }

    static Result decode(LuminanceSource source) {
        // Hints and reader are made fresh on each call, so the frame thread and the picture thread
        // can both call decode without sharing state.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // TRY_HARDER trades speed for a more thorough search.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
    }
}
