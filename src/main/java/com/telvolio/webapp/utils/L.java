/*
 * Debug logging under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {

    private static final String TAG = "webapp";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
