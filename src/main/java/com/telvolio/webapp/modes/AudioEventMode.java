/*
 * Immutable event carrying one operator string, fixed at construction; the codes are strings, not
 * ints.
 */
package com.telvolio.webapp.modes;

/**
 * 音频控制事件：operator 1 播放，2 暂停，3 停止
 */
public class AudioEventMode {

    private String operator;

    public AudioEventMode(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }
}
