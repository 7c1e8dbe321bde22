package com.evlera.qrcodescanner.decode;

import com.google.zxing.Result;

/** Hears how decoding a picture file ended; called on the decoding thread. */
public interface DecodeImageCallback {
    void decodeSucceed(Result result);

    void decodeFail(int type, String reason);
}
