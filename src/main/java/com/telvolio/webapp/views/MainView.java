/*
 * Receives either the loaded InitDataMode, or an error text plus an untyped flag.
 */
package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.InitDataMode;

/**
 * 主界面数据回调（PageDataPresenter → MainActivityFixup）
 */
public interface MainView {

    void initMainDatas(InitDataMode response);

    void error(String error, Object flag);
}
