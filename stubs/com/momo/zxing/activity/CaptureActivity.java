package com.momo.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the QR scanner's camera screen: no camera can be had here, so this activity is
 * empty. A run or test delivers the scan result to MainActivityFixup as the activity result of
 * request code 1000, with Intent extras "callback" and "data".
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
