/*
 * Shows a web page, whose URL comes from the intent extras, in a Browser view with an optional
 * title bar. A failed load, or no network when a load starts, lazily inflates an error layout
 * whose reload image reloads the page. Page listeners registered in initView show and dismiss the
 * loading indicator, hide the error view once a page is ready, and fill in the title when none was
 * passed. Going back, from the system key or the bar's back arrow, finishes the activity, and it
 * opens MainActivityFixup when ScreenManager reports exactly one tracked activity.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

/**
 * 网页跳转Activity
 */
public class WebActivity extends BaseActivity {
	private String mUrl;

	private RelativeLayout mNavLayout;

	private ImageView mBackAction;

	/**
	 * Title from the Constants.TITLE_PARAM extra; when it is empty, the page-ready listener takes
	 * the page's own title.
	 */
	private String mStrTitle;

	private TextView mTitle;

	private Browser mBrower;

	private Bundle mBundle;

	private ViewStub mErrorLayout;

	private ImageView mErrorImage;

	/**
	 * Null until the first failure inflates mErrorLayout, and reused on every later failure.
	 */
	private View mErrorView;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_web);

		mBrower = (Browser) findViewById(R.id.browser);
		mBrower.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));
		mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
		mErrorLayout = (ViewStub) findViewById(R.id.vsErrorLayout);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUrl = extras.getString(Constants.URL_PARAM);
		}
		if (!isNavLayout) {
			mNavLayout.setVisibility(View.GONE);
		}
		else
		{
			mTitle = (TextView) findViewById(R.id.navTitle);

			mNavLayout.setBackgroundColor(mNavColor);

			if (extras != null) {
				mStrTitle = extras.getString(Constants.TITLE_PARAM);
			}
			// The title is set even when the extra is missing; a null text leaves the TextView
			// blank until the page-ready listener supplies the page title.
			mTitle.setText(mStrTitle);

			mBackAction = (ImageView) findViewById(R.id.ivBack);
			mBackAction.setImageResource(ResourcesUtil.getMipmapId(this,getString(R.string.nav_back_icon)));
			mBackAction.setVisibility(View.VISIBLE);
			mBackAction.setOnClickListener(this);
		}

		mBrower.loadUrl(mUrl);
		mBrower.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
			@Override
			public void run(Context context, Browser browser, String url, Bitmap favicon) {
				// isNetworkAvailable returning 0 means no connection: a toast is shown and the
				// error layout appears instead of the loading indicator.
				if (Utils.isNetworkAvailable(context) == 0) {
					Utils.showToast(context,"暂无网络");
					netrworkErrorLayout();
				} else {
					if(loadingView != null){
						loadingView.show();
					}
				}
			}
		});

		mBrower.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
			@Override
			public void run(Context context, Browser browser, String url) {
				if(loadingView != null){
					loadingView.dismiss();
				}
				netrworkErrorLayout();
			}
		});

		mBrower.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
			@Override
			public void run(Context context, Browser browser, String url) {
				if(loadingView != null){
					loadingView.dismiss();
				}
				// The error view is only hidden once it has been inflated and the browser is
				// actually on screen.
				if(browser.isShown() && mErrorView != null){
					mErrorView.setVisibility(View.GONE);
				}

				// The loaded page's title is used only when no title extra was given and the title
				// bar exists.
				if (TextUtils.isEmpty(mStrTitle)) {
					String title = browser.getTitle();
					if (mTitle != null) {
						mTitle.setText(title);
					}
				}
			}
		});
	}

	/**
	 * 网络请求失败布局
	 */
	private void netrworkErrorLayout() {
		// A ViewStub can be inflated only once, so the null check inflates it and wires the reload
		// image on the first failure; later failures just make the same view visible again.
		if (mErrorView == null) {
			mErrorView = mErrorLayout.inflate();
			mErrorImage = (ImageView) mErrorView.findViewById(R.id.imgReload);
			mErrorImage.setOnClickListener(this);
		}
		mErrorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ivBack:
				// The bar's back arrow goes through onBackPressed, so it uses the same
				// return-to-main logic as the system back key.
				onBackPressed();
				break;
			case R.id.imgReload:
				// Making the browser visible before reload undoes any hidden state, so the
				// reloaded page can be seen.
				mBrower.setVisibility(View.VISIBLE);
				mBrower.reload();
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(loadingView != null){
			loadingView.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingView != null){
			loadingView.dismiss();
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// With exactly one activity tracked by ScreenManager, MainActivityFixup is started before
		// finishing, so the user lands on the main screen. A count of 0 or more than 1 just
		// finishes, and a negative count does neither.
		int num = ScreenManager.getScreenManager().getActivityListSize();
		if( num == 1) {
			Intent intent = new Intent(this, MainActivityFixup.class);
			startActivity(intent);
			finish();
		}
		else if( num > 1 || num == 0 )
		{
			finish();
		}
	}
}
