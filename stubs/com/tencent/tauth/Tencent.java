package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK (Tencent open API): the QQ sign-in/share service cannot be had here.
 * It keeps the last share parameters and listener in static fields and answers
 * nothing by itself; a run or test answers by calling lastListener (e.g.
 * lastListener.onComplete(new JSONObject("{\"ret\":0,\"openid\":\"...\"}"))).
 */
public class Tencent {

    public static volatile Bundle lastShareParams;
    public static volatile IUiListener lastListener;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        lastListener = listener;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        lastListener = listener;
        return 0;
    }

    /**
     * Always returns false and never calls listener; the QQ SDK delivers the result there.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
