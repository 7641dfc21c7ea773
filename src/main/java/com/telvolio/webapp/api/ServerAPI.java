package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 服务器接口；url 为字符串资源中的完整地址
 */
public interface ServerAPI {

    /**
     * 广告信息，type：ad 启动页广告，sidead 左侧菜单广告
     */
    @GET
    Call<AdveMode> getAdvInfo(@Url String url, @Query("appPackageName") String appPackageName, @Query("type") String type);

    /**
     * 初始化数据
     */
    @GET
    Call<InitDataMode> getInitData(@Url String url, @Query("appPackageName") String appPackageName);

    /**
     * 版本更新信息
     */
    @GET
    Call<UpdateMode> getUpdateInfo(@Url String url, @Query("appPackageName") String appPackageName);
}
