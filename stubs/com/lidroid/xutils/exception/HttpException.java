package com.lidroid.xutils.exception;

/**
 * Small working replacement for xUtils 2's HTTP exception (HTTP status code or 0 for I/O errors).
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private int exceptionCode;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
