/*
 * Converts a JSON string to an instance of the given class, using one shared Gson instance.
 */
package com.telvolio.webapp.utils;

import com.google.gson.Gson;

/**
 * json 转实体类
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
