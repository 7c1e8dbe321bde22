/*
 * The error code is dropped, unlike the library's AdError, which returns it from getErrorCode.
 */
package com.facebook.ads;

/** Stand-in for Meta Audience Network's error. */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
