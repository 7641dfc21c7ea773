/*
 * Serializable response holder with a status code, a message and an untyped payload. It has no
 * getters, and toString prints all three fields.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * 初始化数据接口的返回：{"code":..., "msg":..., "datas":...}
 */
public class InitDataMode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    private Object datas; // 任意 json（对象、数组、字符串），由 Gson 转成 Map/List/String

    @Override
    public String toString() {
        return "InitDataMode{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", datas=" + datas +
                '}';
    }
}
