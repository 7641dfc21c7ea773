package com.lidroid.xutils.exception;

/**
 * Small working replacement for xUtils 2's HTTP exception (the message names the HTTP status or the I/O error).
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }
}
