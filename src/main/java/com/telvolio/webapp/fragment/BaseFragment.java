/*
 * Abstract base fragment that reads feature flags from boolean resources in onCreate. When the nav
 * and nav-menu flags are set, it loads the nav menu config from an asset and filters it by the
 * share and QR flags. In onActivityCreated it sets context, runs the initTitle and initData hooks,
 * and then builds the loading dialog if enabled. context and loadingView are null until
 * onActivityCreated, and onPause closes a showing loading dialog.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定Fragment的基类
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, Browser.WebViewJavaScripteCallback {

    protected View mRootView;
    protected Context context;
    /**
     * Stays null unless the nav, nav-menu and share-or-QR flags are all set and the asset parses.
     */
    protected NavMenuConfig mNavMenuConfig;
    protected LoadDialog loadingView;
    protected String loadGifName;
    protected boolean isLoading;
    protected boolean isNav;
    protected boolean isNavMenu;
    protected boolean isShare;
    protected boolean isSQCode;

    protected abstract void initView(View mRootView);

    protected abstract void initView();

    protected void initData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context=getActivity();
        initTitle();
        initData();
        // This runs after initData, so subclass hooks see loadingView still null.
        isLoading = getResources().getBoolean(R.bool.is_loading);
        if (isLoading) {
            loadGifName = getResources().getString(R.string.load_animation);
            loadingView = new LoadDialog(context);
            // Back is passed to the host activity and then closes the dialog; returning true
            // consumes the key.
            loadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Activity) context).onBackPressed();
                        loadingView.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNav = getResources().getBoolean(R.bool.is_nav);
        isNavMenu = getResources().getBoolean(R.bool.is_nav_menu);
        isShare = getResources().getBoolean(R.bool.is_share);
        isSQCode = getResources().getBoolean(R.bool.is_qcode);

        if (isNav && isNavMenu) {
            loadNavMenuDatas();
        }
    }


    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected TextView title;

    protected void initTitle() {
    }

    private void loadNavMenuDatas() {
        try {

            // With neither flag set, nothing is loaded even though the nav menu is enabled.
            if (isShare || isSQCode) {
                String json = Utils.readJsonFileFromAsset(getActivity(),
                        "nav_menu.json");
                mNavMenuConfig = GsonUtils.jsonToBean(json,
                        NavMenuConfig.class);

                List<NavMenuConfig.NavigtionMenu> newData = new ArrayList<>();

                for (NavMenuConfig.NavigtionMenu navigtionMenu : mNavMenuConfig
                        .getNavigtionMenu()) {

                    int id = navigtionMenu.getId();

                    // Only id 100 (with share on) and id 200 (with QR on) survive. For example,
                    // ids [100, 200, 300] with only share on become [100].
                    if (id == 100 && isShare) {
                        newData.add(navigtionMenu);
                        continue;

                    }

                    if (id == 200 && isSQCode) {
                        newData.add(navigtionMenu);
                    }

                }

                // The parsed list is emptied and refilled in place, so its object identity is
                // kept.
                mNavMenuConfig.getNavigtionMenu().clear();

                mNavMenuConfig.getNavigtionMenu().addAll(newData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingView != null && loadingView.isShowing())
            loadingView.dismiss();
    }

}
