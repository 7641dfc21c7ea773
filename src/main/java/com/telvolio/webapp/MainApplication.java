/*
 * Stores the Application instance in a static field at onCreate so static code can reach
 * resources. It also builds one shared Retrofit ServerAPI on first request.
 */
package com.telvolio.webapp;

import android.app.Application;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.api.ServerAPI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application：保存实例，并按需创建访问服务器的 Retrofit 接口
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    private static ServerAPI serverAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 服务器接口，第一次调用时创建；baseUrl 取字符串资源 api_base
     */
    public static synchronized ServerAPI getServerAPI() {
        // The synchronized method and the null check mean the Retrofit proxy is built only once.
        // This depends on onCreate having already set instance.
        if (serverAPI == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(instance.getResources().getString(R.string.api_base))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            serverAPI = retrofit.create(ServerAPI.class);
        }
        return serverAPI;
    }
}
