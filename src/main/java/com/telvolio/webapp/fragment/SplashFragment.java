/*
 * Shows a full-screen, non-cancelable splash dialog that acts 3000 ms after each onStart. If the
 * stored version code differs from the running one, it opens the guide; otherwise it shows an ad
 * cached on external storage for that ad's configured time. It then dismisses itself. dismiss
 * posts EventBus events that depend on the stored "isfirst" value, and then saves the current
 * version code there. The redirect timer lives in mRedirectHandler and is cleared in onStop, and
 * onStart also starts the service that downloads the next ad.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SplashFragment extends DialogFragment implements View.OnClickListener {
    private ImageView mAdveImage;
    private TextView mSkip;
    private TextView tv_about;

    /**
     * Milliseconds before redirectByTime acts; also the default ad display time.
     */
    public static final long delayTime = 3000;
    private Context context;
    private boolean is_copyright;
    private boolean mIsGuidImages;

    private String adveURL;
    private boolean isAdve;

    /**
     * Display time for the cached ad, replaced by the delay stored in the serialized AdveMode.
     */
    private Long adveShowTime = delayTime;
    private AdveMode adveMode;
    /**
     * Version code saved by the last dismiss under "isfirst", or 0 when none was saved; it is
     * compared with the current version code to detect a first run or an upgrade.
     */
    private int mIsfirst;
    /** Holds the pending redirect; onStop drops it and the next onStart posts it again. */
    private final Handler mRedirectHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.activity_splash, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdveImage = (ImageView) view.findViewById(R.id.ivAdvertisement);
        mAdveImage.setOnClickListener(this);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        mSkip = (TextView) view.findViewById(R.id.btnSkip);
        mSkip.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme; not cancelable, so Back does not close the splash and only
        // dismiss ends it.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();


        // These values are re-read on every onStart, so a stop and restart sees any update that
        // dismiss has written.
        mIsfirst = (int) SPUtils.get(getActivity(), "isfirst", 0);
        mIsGuidImages = getResources().getBoolean(R.bool.is_guid_images);
        isAdve = getResources().getBoolean(R.bool.is_adve);
        is_copyright = getResources().getBoolean(R.bool.is_copyright);
        if (is_copyright) {
            String versionName = Utils.longVersionName(context);
            String inside_version_code = getResources().getString(R.string.inside_version_code);
            String s = getResources().getString(R.string.copyright) + " V" + versionName + inside_version_code;
        }
        // Each onStart posts a fresh 3000 ms timer and onStop cancels it, so the countdown
        // restarts when the app returns.
        redirectByTime();
        adveURL = getResources().getString(R.string.api_adve);
        startDownloadAdveService();
    }


    /**
     * Trace: stored 5, current 5, a cached ad with a delay of 4000. After 3000 ms the ad appears,
     * and startShowAdve dismisses 4000 ms later, 7000 ms in all. Any path that finds no usable ad
     * dismisses at once.
     */
    private void redirectByTime() {
        mRedirectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A mismatch means a first run or an upgrade. The guide only opens if the fragment
                // is resumed; otherwise nothing happens until the next onStart posts the timer
                // again.
                if (Utils.longVersionCode(context) != mIsfirst) {
                    if (isResumed()) {
                        showGuide();
                    }
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    //判断是否有本地映射文件
                    if (!TextUtils.isEmpty((String) SPUtils.get(getActivity(), Constants.ADV_NAME_KEY, "")) && isAdve) {
                        File cacheDir = context.getExternalCacheDir();
                        String cacheImageName = (String) SPUtils.get(getActivity(), Constants.ADV_NAME_KEY, "");
                        // If external storage is not mounted (or has no cache directory), the cached
                        // image cannot be read, so the splash closes at once.
                        if (cacheDir == null || !"mounted".equals(EnvironmentCompat.getStorageState(cacheDir))) {
                            dismiss();
                            return;
                        } else {
                            try {
                                File file = new File(cacheDir, cacheImageName);
                                if (!file.exists()) {
                                    dismiss();
                                    return;
                                }
                                Glide.with(context).load(file).fitCenter().into(mAdveImage);
                                String ser = (String) SPUtils.get(context, Constants.ADV_OBJECT, "");
                                mSkip.setVisibility(View.VISIBLE);
                                // Without a serialized AdveMode the image is loaded but the flow
                                // falls through to dismiss below, and any exception in this block
                                // ends the same way.
                                if (!TextUtils.isEmpty(ser)) {
                                    adveMode = (AdveMode) ObjectSerializer.deserialize(ser);
                                    adveShowTime = adveMode.getDatas().getAd_delay_time();
                                    mSkip.setVisibility(View.VISIBLE);
                                    // Returning keeps the splash up; startShowAdve ends it after
                                    // adveShowTime.
                                    startShowAdve();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    dismiss();
                }
            }
        }, delayTime);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the redirect timer is dropped; the guide and ad timers post on separate Handlers
        // and still fire.
        mRedirectHandler.removeCallbacksAndMessages(null);
    }

    private void startDownloadAdveService() {
        // Skipped when isNetworkAvailable reports 0 or when ads are turned off.
        if (Utils.isNetworkAvailable(context) == 0 || !isAdve) return;
        DownloadAdveService.startDownloadAdve(context);
    }

    /**
     * Shows GuideFragment when guide images are enabled, then dismisses the splash one second
     * later.
     */
    public void showGuide() {
        if (mIsGuidImages) {
            GuideFragment guideFragment = new GuideFragment();
            guideFragment.show(getFragmentManager(), "guideFragment");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }


    /**
     * Does nothing once the fragment is no longer added. Trace with current version 7: a fresh
     * install (isfirst 0) with guides on posts nothing, an upgrade from 6 posts only
     * CheckUpdate(0), and the same version posts CheckUpdate(0) and "splashOk1". With guides off,
     * both events are posted. Every path then stores 7 as isfirst.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            boolean isGuidImages = getResources().getBoolean(R.bool.is_guid_images);
            if (mIsfirst != 0 || !isGuidImages) {
                EventBus.getDefault().post(new CheckUpdate(0));
            }
            if (Utils.longVersionCode(context) == mIsfirst || !isGuidImages) {
                EventBus.getDefault().post("splashOk1");
            }
            SPUtils.put(getActivity(), "isfirst", Utils.longVersionCode(context));
            // dismissAllowingStateLoss does not throw when the activity has already saved its
            // state, which can be the case when a delayed Runnable fires.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    private void startShowAdve() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, adveShowTime);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdvertisement:
                // adveMode is only set once a serialized ad has been restored, so taps before
                // that, or without one, do nothing.
                if (adveMode != null) {
                    synchronized (SplashFragment.class) {
                        Intent intent = new Intent(context, WebActivity.class);
                        Bundle extra = new Bundle();
                        extra.putString(Constants.URL_PARAM, adveMode.getDatas().getAd_url());
                        intent.putExtras(extra);
                        startActivity(intent);
                        dismiss();
                    }
                }
                break;
            case R.id.btnSkip:
                synchronized (SplashFragment.class) {
                    dismiss();
                }
                break;
            default:
                break;
        }

    }
}
