/*
 * Passes one host onActivityResult call to each registered listener in the order they were added.
 * Each listener checks the request code itself.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 把宿主的onActivityResult分发给浏览器内注册的监听（如文件选择）
 */
public class ActivityResult {

    private final List<ActivityResultListener> listeners = new ArrayList<ActivityResultListener>();

    public ActivityResult(Context context) {
    }

    public interface ActivityResultListener {
        void run(int requestCode, int resultCode, Intent data);
    }

    public void add(ActivityResultListener listener) {
        listeners.add(listener);
    }

    /**
     * The class has no removal, so every added listener is called for every later result.
     */
    public void run(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : listeners) {
            listener.run(requestCode, resultCode, data);
        }
    }
}
