package com.lidroid.xutils.http;

/**
 * Small working replacement for xUtils 2's response value.
 */
public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
