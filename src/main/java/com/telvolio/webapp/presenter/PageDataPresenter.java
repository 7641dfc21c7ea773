/*
 * Loads the main page's initial data through Retrofit and reports it to a MainView. initPageData
 * builds the request from a string-resource path and the app's package name, then enqueues it. The
 * result goes to one of the view's callbacks: initMainDatas on success, or an error overload
 * otherwise.
 */
package com.telvolio.webapp.presenter;

import android.content.Context;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.MainView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主页初始化数据
 */
public class PageDataPresenter {

    private MainView mainView;

    public PageDataPresenter(MainView mainView) {
        this.mainView = mainView;
    }

    public void initPageData(Context context) {
        Call<InitDataMode> call = MainApplication.getServerAPI().getInitData(
                context.getResources().getString(R.string.api_init_data),
                Utils.getAppPackageName(context));
        call.enqueue(new Callback<InitDataMode>() {
            @Override
            public void onResponse(Call<InitDataMode> call, Response<InitDataMode> response) {
                // body() is null for non-2xx responses or an empty body, so in that case the HTTP
                // status code is passed to the view instead.
                InitDataMode body = response.body();
                if (body != null) {
                    mainView.initMainDatas(body);
                } else {
                    mainView.error("初始化数据获取失败", response.code());
                }
            }

            @Override
            public void onFailure(Call<InitDataMode> call, Throwable t) {
                // Network and conversion failures go to the Throwable overload of error, not the
                // status-code one.
                mainView.error(t.getMessage(), t);
            }
        });
    }
}
