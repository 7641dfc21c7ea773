/*
 * Static helpers that each take a Context and ask the system service or resource they need. They
 * read asset text, convert dp to pixels, classify the active network, show toasts from any thread,
 * report the package name and version, check and request a permission, copy to the clipboard, read
 * ANDROID_ID, decode Base64 text, give the screen width and look for a running service. The
 * methods share no state, and several turn a failure into a neutral value such as "", 0, false or
 * null instead of throwing.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 常用工具方法
 */
public class Utils {

    /**
     * 读取 assets 下的文件内容（UTF-8），出错时返回 ""
     */
    public static String readJsonFileFromAsset(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads stays whole.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset also lands here, since opening it throws an IOException, so the
            // caller gets an empty string.
            return "";
        } finally {
            // Runs after either return; a failure to close is only logged and does not replace the
            // result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 网络状态：0 无网络，1 wifi，2 移动网络或其他
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }

    /**
     * 显示 Toast；js 接口等非主线程调用时转到主线程显示
     */
    public static void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // A toast needs a looper thread, so the call is posted to the main thread and shows
            // after this method has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static String longVersionName(Context context) {
        try {
            // Flags 0 ask only for the basic package record, which carries versionName and
            // versionCode.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int longVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 检查权限：已授权返回 false；未授权时返回 true（context 为 Activity 时顺带发起申请）
     */
    public static boolean getUserPermission(Context context, String permission) {
        // The result is inverted: false means already granted, and true means not granted at the
        // time of the call.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (context instanceof Activity) {
            // Request code 1 marks the answer in the activity's onRequestPermissionsResult; the
            // user's choice arrives later, so this call still returns true.
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1);
        }
        return true;
    }

    /**
     * 复制文本到剪贴板
     */
    public static void clipboardManager(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 设备标识（ANDROID_ID），取不到时返回 ""
     */
    public static String getIMEI(Context context) {
        // Despite the method name this reads ANDROID_ID from secure settings, not a telephony
        // identifier.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Base64 解码成字符串，null 或解码失败返回 null
     */
    public static String getFromBASE64(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Malformed input makes decode throw IllegalArgumentException, which the broad catch
            // turns into null, the same result as null input.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 判断服务是否在运行
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // Matching is by fully qualified class name only, so a listed service of that name in
            // any package counts.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
