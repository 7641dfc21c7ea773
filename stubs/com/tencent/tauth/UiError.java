package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's error value (the QQ sign-in/share service cannot be had here).
 */
public class UiError {
    public final String errorMessage;

    /**
     * Drops errorCode and errorDetail, which the QQ SDK keeps as fields.
     */
    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorMessage = errorMessage;
    }
}
