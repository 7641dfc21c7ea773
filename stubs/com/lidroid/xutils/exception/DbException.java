package com.lidroid.xutils.exception;

/**
 * Small working replacement for xUtils 2's database exception.
 */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
