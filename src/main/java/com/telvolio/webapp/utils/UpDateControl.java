/*
 * Asks the update endpoint for the latest version. If its version code is higher than the
 * installed one, a dialog appears whose confirm button opens the download manager screen with the
 * package URL. checkUpDate keeps the Call so destory can cancel it and dismiss the dialog when the
 * owner is finished.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 自动更新：向更新接口查询最新版本，比当前版本新时弹框提示，确定后交给下载管理页下载
 */
public class UpDateControl {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Context mContext;
    private Call<UpdateMode> mCall;
    private CustomDialog mDialog;

    public UpDateControl(Context context) {
        this.mContext = context;
    }

    /**
     * 检查更新
     */
    public void checkUpDate() {
        mCall = MainApplication.getServerAPI().getUpdateInfo(
                mContext.getResources().getString(R.string.api_update),
                Utils.getAppPackageName(mContext));
        mCall.enqueue(new Callback<UpdateMode>() {
            @Override
            public void onResponse(Call<UpdateMode> call, Response<UpdateMode> response) {
                UpdateMode updateMode = response.body();
                // Any response without code "200" and data is dropped silently, so a failed check
                // shows nothing.
                if (updateMode == null || !"200".equals(updateMode.getCode()) || updateMode.getDatas() == null) {
                    return;
                }
                UpdateMode.Datas datas = updateMode.getDatas();
                // Only a strictly higher code prompts; for example, a server code of 12 against an
                // installed 12 does nothing.
                if (datas.getVersionCode() > Utils.longVersionCode(mContext)) {
                    showUpdateDialog(datas);
                }
            }

            @Override
            public void onFailure(Call<UpdateMode> call, Throwable t) {
                L.d("update check failed: " + t.getMessage());
            }
        });
    }

    private void showUpdateDialog(final UpdateMode.Datas datas) {
        String msg = TextUtils.isEmpty(datas.getContent()) ? "发现新版本" : datas.getContent();
        mDialog = new CustomDialog(mContext, msg, "取消", "更新", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = datas.getUrl();
                // Without a URL the tap does nothing more.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent(mContext, DownLoadManageActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("mimetype", APK_MIME_TYPE);
                // The file name is everything after the last slash, so ".../app-1.2.apk" gives
                // "app-1.2.apk". If there is no slash, lastIndexOf returns -1 and the whole URL is
                // used.
                intent.putExtra("fileName", url.substring(url.lastIndexOf('/') + 1));
                mContext.startActivity(intent);
            }
        });
        mDialog.show();
    }

    /**
     * 取消未完成的请求并关闭弹框
     */
    public void destory() {
        if (mCall != null) {
            // Cancelling a call that has not completed sends it to onFailure instead of
            // onResponse, so no dialog appears after teardown.
            mCall.cancel();
            mCall = null;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
