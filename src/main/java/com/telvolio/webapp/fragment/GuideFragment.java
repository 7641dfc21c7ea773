/*
 * Full-screen guide dialog that pages through images named in a string array. The last page is an
 * inflated layout with a button. The button and the banner's last-item touch callback both call
 * myDismiss, which closes the dialog and posts two EventBus events. Back finishes the host
 * activity instead of only closing the dialog.
 */
package com.telvolio.webapp.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.banner.BGABanner;
import com.telvolio.webapp.banner.transformer.DefaultPageTransformer;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends DialogFragment implements View.OnClickListener, BGABanner.OnLastItemTouch {

    private BGABanner bannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The key listener returns true for back, so the dialog is not just cancelled and the
        // activity finishes.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

        return inflater.inflate(R.layout.activity_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Run here because getView() is non-null only after onCreateView has returned.
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);
    }

    public void initView() {
        bannerView = (BGABanner) getView().findViewById(R.id.banner_splash_pager);

        bannerView.setOnLastItemTouch(this);
        bannerView.setTransitionEffect(BGABanner.TransitionEffect.Rotate);
        bannerView.setPageTransformer(new DefaultPageTransformer());
        // Page change duration of 1000 ms.
        bannerView.setPageChangeDuration(1000);

        List<View> views = new ArrayList<>();
        String[] guidImages = getResources().getStringArray(R.array.guide_images);
        // Each name is resolved to a mipmap id through ResourcesUtil. For three names, pages 0 and
        // 1 are plain images and page 2 uses the last-page layout.
        for (int i = 0; i < guidImages.length; i++) {
            if (i == guidImages.length - 1) views.add(getLastPageView(ResourcesUtil.getMipmapId(getActivity(), guidImages[i])));
            else views.add(getPageView(ResourcesUtil.getMipmapId(getActivity(), guidImages[i])));
        }

        bannerView.setViews(views);
    }

    @Override
    public void onClick(View view) {
        myDismiss();
    }

    private View getPageView(@DrawableRes int resid) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resid);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private View getLastPageView(@DrawableRes int resid) {
        // Inflating with a null parent means the root's layout params in the XML are not applied.
        View lastView = getActivity().getLayoutInflater().inflate(R.layout.bannerview_last, null);
        ImageView imageView = (ImageView) lastView.findViewById(R.id.img_last);
        imageView.setImageResource(resid);
        // The button routes through onClick, and so into myDismiss.
        lastView.findViewById(R.id.btn_last_main).setOnClickListener(this);
        return lastView;
    }

    @Override
    public void onLastTouch() {
        myDismiss();
    }

    /**
     * Subscribers to CheckUpdate and String events receive these posts after the dialog dismisses.
     * The CheckUpdate is sent first with 0, then the string "guideOk1".
     */
    public void myDismiss() {
        dismiss();
        EventBus.getDefault().post(new CheckUpdate(0));
        EventBus.getDefault().post("guideOk1");
    }
}
