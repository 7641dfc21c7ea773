/*
 * Immutable event holding one int code, fixed at construction and readable only afterwards.
 */
package com.telvolio.webapp.modes;

/**
 * 检查更新事件：0 启动页关闭，1 首页加载完成
 */
public class CheckUpdate {

    private int dialogOrPage;

    public CheckUpdate(int dialogOrPage) {
        this.dialogOrPage = dialogOrPage;
    }

    public int getDialogOrPage() {
        return dialogOrPage;
    }
}
