package com.momo.zxing.activity;

import android.app.Activity;

/**
 * Stand-in for the QR scanner's camera screen: no camera can be had here, so this activity is
 * empty. A run or test delivers the scan result to MainActivityFixup as the activity result of
 * request code 1000, with Intent extras "callback" and "data".
 */
public class CaptureActivity extends Activity {
}
