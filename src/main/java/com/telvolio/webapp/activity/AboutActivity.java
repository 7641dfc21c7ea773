/*
 * Shows the about screen on top of BaseActivity's setup. It either hides the navigation bar or
 * colours it, sets a fixed title and a back button that closes the screen, and fills a label with
 * version text built from the app's version name and an inside_version_code string resource.
 */
package com.telvolio.webapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

public class AboutActivity  extends BaseActivity {

    private TextView mTitle;
    private ImageView mBackAction;
    private RelativeLayout mNavLayout;
    private String mStrTitle="关于";
    private  Bundle mBundle;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_about);

        mTitle=(TextView)findViewById(R.id.navTitle);
        mNavLayout=(RelativeLayout)findViewById(R.id.navLayout);
        // isNavLayout and mNavColor are already set, because BaseActivity.onCreate reads them
        // before it calls initView.
        if(!isNavLayout){
            mNavLayout.setVisibility(View.GONE);
        } else {
            mTitle=(TextView)findViewById(R.id.navTitle);
            mNavLayout.setBackgroundColor(mNavColor);
            mTitle.setText(mStrTitle);
            mBackAction=(ImageView)findViewById(R.id.ivBack);
            // The back icon is looked up by the name held in the nav_back_icon string, so it can
            // be changed through resources.
            mBackAction.setImageResource(ResourcesUtil.getMipmapId
                    (this, getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            // Clicks reach onClick below, which finishes only for the ivBack id.
            mBackAction.setOnClickListener(this);
        }


        TextView tv_code = ( TextView ) findViewById ( R.id.tv_code );


        // mcontext is assigned in BaseActivity.onCreate before initView runs, so it is not null
        // here.
        String versionName = Utils.longVersionName(mcontext);
        String inside_version_code = getResources().getString(R.string.inside_version_code);
        // For example, a version name "2.1" and an inside code "b3" give " V2.1b3".
        String about =  " V" +versionName + inside_version_code;

        tv_code.setText(about);
        tv_code.setText(inside_version_code);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }

    }

}
