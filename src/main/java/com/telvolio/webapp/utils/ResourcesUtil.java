/*
 * Looks up resource ids by name and type in the app's own package. Each public method fixes the
 * type and calls getId.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 通过资源名称取资源id，找不到时返回0
 */
public class ResourcesUtil {

    private static int getId(Context context, String name, String type) {
        // A null context or empty name returns 0 at once. getIdentifier also returns 0 for an
        // unknown name, so callers treat 0 as "not found".
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    public static int getBooleanId(Context context, String name) {
        return getId(context, name, "bool");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getArrayStringId(Context context, String name) {
        return getId(context, name, "array");
    }

    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }
}
