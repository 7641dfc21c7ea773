/*
 * Keeps a cached advertisement picture up to date. A static helper picks the cache directory and
 * starts the service. The service restores the last advertisement saved in SharedPreferences and
 * asks the server for the current one. When the picture file name differs from the stored one, or
 * was never fully fetched, it saves the new record, deletes the old picture and downloads the new
 * one into imageCachePath, then records its name. The server call and the download finish on
 * callbacks, which call stopSelf.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the advertisement info and downloads its picture into the cache directory.
 */
public class DownloadAdveService extends IntentService {
    /**
     * Custom action string; onHandleIntent acts only on intents that carry it.
     */
    private static final String ACTION_DOWNLOAD_ADVE = "com.telvolio.democollections.service";


    /**
     * Static so that startDownloadAdve can set it before the service instance exists; downloadAdve
     * writes the picture under it.
     */
    private static String imageCachePath;
    private Context context;


    public DownloadAdveService() {
        super("DownloadAdveService");
    }

    /**
     * Resolves the cache directory and starts this service when external storage is mounted.
     */
    public static void startDownloadAdve(Context context) {
        // Prefers the external cache directory and falls back to the internal one when
        // getExternalCacheDir returns null.
        imageCachePath = context.getExternalCacheDir() == null ? null : context.getExternalCacheDir().getAbsolutePath();
        if (imageCachePath == null) {
            imageCachePath = context.getCacheDir().getAbsolutePath();
            if (TextUtils.isEmpty(imageCachePath)) {
                return;
            }
        }
        // The service starts only while external storage is mounted, even when the internal cache
        // was chosen above.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            Intent intent = new Intent(context, DownloadAdveService.class);
            intent.setAction(ACTION_DOWNLOAD_ADVE);
            context.startService(intent);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * The advertisement stored by the previous run; it stays null when nothing is stored or
     * deserializing fails, and then the picture is always fetched.
     */
    private AdveMode old_AdveMode;

    @Override
    protected void onHandleIntent(Intent intent) {
        L.d("onHandlerIntent(Intent intent" + Thread.currentThread().getId());
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_ADVE.equals(action)) {
                String advObject = (String) SPUtils.get(context, Constants.ADV_OBJECT, "");
                if (!TextUtils.isEmpty(advObject)) {
                    try {
                        old_AdveMode = (AdveMode) ObjectSerializer.deserialize(advObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after old_AdveMode is loaded, because the response callback compares
                // against it.
                handleActionDownloadAdve();
            }
        }
    }


    /**
     * Requests the current advertisement and downloads its picture if it changed.
     */
    private void handleActionDownloadAdve() {
        // A result of 0 means no network, and then nothing is requested.
        if (Utils.isNetworkAvailable(context) != 0) {
            ServerAPI serverAPI = MainApplication.getServerAPI();
            Call<AdveMode> updateModeCall = serverAPI.getAdvInfo(context.getResources().getString(R.string.api_adve), Utils.getAppPackageName(context), Constants.AD);
            // enqueue is asynchronous, so the response arrives on a callback after onHandleIntent
            // returns; the callbacks stop the service themselves.
            updateModeCall.enqueue(new Callback<AdveMode>() {
                @Override
                public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                    AdveMode adveMode = response.body();
                    if (adveMode != null && "200".equals(adveMode.getCode())) {
                        String oldName = "";
                        if (!TextUtils.isEmpty(adveMode.getDatas().getAd_pic())) {
                            if (old_AdveMode != null) {
                                // Takes the text after the last "/", so ".../img/b.png" gives
                                // "b.png".
                                String newName = adveMode.getDatas().getAd_pic().substring(adveMode.getDatas().getAd_pic().lastIndexOf("/") + 1);
                                // A previous picture whose URL does not end in ".png" gets a null
                                // oldName, so it never matches and is never deleted below.
                                if (old_AdveMode.getDatas().getAd_pic().endsWith(".png")) {
                                    oldName = old_AdveMode.getDatas().getAd_pic().substring(old_AdveMode.getDatas().getAd_pic().lastIndexOf("/") + 1);
                                } else {
                                    oldName = null;
                                }
                                // The same file name as before, with that picture fetched ("advName"),
                                // means the cached picture is kept and nothing is fetched.
                                if (newName.equals(oldName) && newName.equals(SPUtils.get(context, Constants.ADV_NAME_KEY, ""))) {
                                    stopSelf();
                                    return;
                                }

                            }
                            try {
                                // The delay default is applied before serializing, so the stored
                                // copy keeps it for the next start's splash.
                                if (adveMode.getDatas().getAd_delay_time() <= 0)
                                    adveMode.getDatas().setAd_delay_time(3000L);
                                // The record is saved before the download starts, so the next run
                                // compares against this picture even if the download fails.
                                String advObject = ObjectSerializer.serialize(adveMode);

                                SPUtils.put(context, Constants.ADV_OBJECT, advObject);
                                if (!TextUtils.isEmpty(oldName)) {
                                    // The old picture is looked up in the external cache directory
                                    // by name.
                                    File file = new File(context.getExternalCacheDir().getAbsolutePath() + File.separator + oldName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                downloadAdve(adveMode.getDatas().getAd_pic());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdveMode> call, Throwable t) {
                    stopSelf();
                }
            });
        }

    }


    /**
     * Saves the picture to imageCachePath under the last path segment of its URL, with a 10000 ms
     * timeout.
     */
    void downloadAdve(String adPicUrl) {
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        final String newFileName = adPicUrl.substring(adPicUrl.lastIndexOf("/") + 1, adPicUrl.length());
        http.download(
                adPicUrl,
                imageCachePath + "/" + newFileName,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The name is recorded only after a successful download, and the skip
                        // check in handleActionDownloadAdve compares against it, so a failed
                        // download is retried on the next start.
                        SPUtils.put(context, Constants.ADV_NAME_KEY, newFileName);
                        stopSelf();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        stopSelf();
                    }
                });
    }
}
