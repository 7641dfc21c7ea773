package com.lidroid.xutils.http;

/**
 * Small working replacement for xUtils 2's request handle: cancel() stops the transfer.
 */
public interface HttpHandler<T> {
    void cancel();
}
