/*
 * Read-only version-check response: a status code and a nested Datas with a numeric version, a
 * name, a download URL and change text. versionCode is a primitive int, so it is 0 when never
 * assigned.
 */
package com.telvolio.webapp.modes;

/**
 * 版本检查接口的返回：{"code":"200","datas":{"versionCode":..,"versionName":..,"url":..,"content":..}}
 */
public class UpdateMode {

    private String code;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public Datas getDatas() {
        return datas;
    }

    public static class Datas {
        private int versionCode;
        private String versionName;
        private String url;
        private String content;

        public int getVersionCode() {
            return versionCode;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
