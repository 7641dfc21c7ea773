/*
 * Shows a pushed text message. The title and message come from the launching intent's extras. The
 * navigation bar is hidden, or shown with a title and back button, depending on isNavLayout. Going
 * back opens MainActivityFixup when this is the only tracked activity.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.ResourcesUtil;

/**
* 消息类 仅实现文字推送显示
*/

public class MessageActivity extends BaseActivity{
	private TextView mTitle;
	private ImageView mBackAction;
	private String mStrTitle;
	private RelativeLayout mNavLayout;
	private Bundle mBundle;
	private  TextView tv_msg;
	private String pushMessage;
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_message);
		mTitle = (TextView) findViewById(R.id.navTitle);
		tv_msg = (TextView) findViewById(R.id.msg);
		mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
		// If there are no extras, the title and message stay null and both views show empty text.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mStrTitle = extras.getString(Constants.TITLE_PARAM);
			pushMessage=extras.getString(Constants.PUSH_MESSAGE);
		}
		if (!isNavLayout) {
			mNavLayout.setVisibility(View.GONE);  //隐藏标题等
		} else {
			mTitle = (TextView) findViewById(R.id.navTitle);
			mNavLayout.setBackgroundColor(mNavColor);
			if (extras != null) {
				mStrTitle = extras.getString(Constants.TITLE_PARAM);
			}
			mTitle.setText(mStrTitle);
			mBackAction = (ImageView) findViewById(R.id.ivBack);
			mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
			mBackAction.setVisibility(View.VISIBLE);
			// Back-button taps reach onClick below, which handles only ivBack.
			mBackAction.setOnClickListener(this);
		}
		//显示推送消息
		tv_msg.setText(pushMessage);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivBack:
				onBackPressed();
				break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A count of 1 means this is the only tracked activity, so the main screen is started to
		// keep back from leaving the app; any other count just finishes.
		int num = ScreenManager.getScreenManager().getActivityListSize();
		if (num == 1) {
			Intent intent = new Intent(this, MainActivityFixup.class);
			startActivity(intent);
			finish();
		} else if (num > 1 || num == 0) {
			finish();
		}
	}

}
