package com.lidroid.xutils.http;

/**
 * Small working replacement for xUtils 2's response value (the app reads nothing from it).
 */
public final class ResponseInfo<T> {
}
