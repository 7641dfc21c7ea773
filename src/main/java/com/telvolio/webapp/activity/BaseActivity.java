/*
 * Common base for the app's screens. onCreate adds the activity to ScreenManager, picks the screen
 * orientation, reads the navigation flags, then calls the initView, initTitle and initData hooks
 * in that order, and only afterwards builds the loading dialog. Subclasses override the hooks;
 * during them isLoading is still false and loadingView is still null. onPause hides the loading
 * dialog and onDestroy removes the activity from ScreenManager. The Browser JavaScript callbacks
 * are no-ops here for subclasses to override.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.LoadDialog;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.SPUtils;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, Browser.WebViewJavaScripteCallback{
    protected Context mcontext;

    protected boolean isFirstLoad = true;
    // 底栏和顶栏的布局显示处理
    protected boolean isNavLayout;
    // 整体加载 动画
    protected boolean isLoading;
    protected String loadGifName;
    protected LoadDialog loadingView=null;
    protected boolean isNavMenu;

    protected int mNavColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 添加Activity
        ScreenManager.getScreenManager().addActivity(this);
        // A stored js_orientation preference wins over the is_portrait resource: "2" forces
        // landscape and "1" portrait. Any other non-empty value changes nothing and also skips the
        // is_portrait fallback.
        String spOrientation=(String) SPUtils.get(this,"js_orientation","");
        boolean is_portrait = getResources().getBoolean(R.bool.is_portrait);
        if(!TextUtils.isEmpty(spOrientation)) {
            if("2".equals(spOrientation)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if("1".equals(spOrientation)) {

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } else if(is_portrait) {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // mNavColor and isNavMenu are only read when navigation is on; otherwise they keep their
        // defaults of 0 and false.
        isNavLayout=getResources().getBoolean(R.bool.is_nav);
        if(isNavLayout) {
            mNavColor = ContextCompat.getColor(this, R.color.nav_color);
            isNavMenu=getResources().getBoolean(R.bool.is_nav_menu);
        }
        //实例化
        mcontext=this;
        // Hook order matters: mcontext and the navigation fields are ready here, but the loading
        // fields set below are not.
        initView();
        initTitle();
        initData();
        // Read after the hooks, so loadingView stays null unless the is_loading resource is true.
        isLoading=getResources().getBoolean(R.bool.is_loading);
        if(isLoading){
            loadingView=new LoadDialog(this);
            loadGifName = getResources().getString(R.string.load_animation);
        }



    }

    //控制初始化顶部
    public void initTitle() {

    }

    public void initData() {};

    public void initView() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束Activity&从栈中移除该Activity
        ScreenManager.getScreenManager().finishActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // loadingView exists only when is_loading is true, hence the null check.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }


    @Override
    public void onCreenOrientation(String type) {

    }

    @Override
    public void onAwakeOtherBrowser(String url) {

    }

    @Override
    public void controlNavigatorLayout(String state) {

    }

    @Override
    public void controlBottomTabLayout(String state) {

    }

    @Override
    public void controlLeftMenuLayout(String state) {

    }
}
