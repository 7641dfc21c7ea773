/*
 * Splits the query part of a URL into an insertion-ordered map of raw, undecoded strings. A null,
 * empty or query-less URL gives an empty map.
 */
package com.telvolio.webapp.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * url 参数解析
 */
public class URLStringUtils {

    /**
     * 取出 url 中 '?' 之后的参数，按 & 分割，每段按第一个 = 分成 key 和 value
     */
    public static Map<String, String> paramToMap(String url) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return map;
        }
        String query = url.substring(index + 1);
        // For example, "a?x=1&y&z=a=b" gives x→"1", y→"" and z→"a=b". A repeated key keeps its
        // first position but takes the last value.
        String[] params = query.split("&");
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                continue;
            }
            int eq = param.indexOf('=');
            if (eq < 0) {
                map.put(param, "");
            } else {
                map.put(param.substring(0, eq), param.substring(eq + 1));
            }
        }
        return map;
    }
}
