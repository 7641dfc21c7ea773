/*
 * Shows a web page, whose URL arrives in the launching intent's extras, inside a Browser view,
 * with an optional title bar and a row of back, forward, refresh and close buttons. initView
 * builds the layout, reads the URL and title extras and starts the load. It then registers
 * page-started, page-error and page-ready listeners, which show or dismiss the loading indicator
 * and keep the back and forward buttons in step with the browser history. Every button uses the
 * activity as its click listener, so onClick routes taps by view id. The lifecycle overrides pause
 * and resume the Browser together with the activity and dismiss any loading indicator.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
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
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

/**
 * 第三方网页跳转Activity
 */
public class ThirdpartyActivity extends BaseActivity {
	/**
	 * URL read from the Constants.URL_PARAM extra; it stays null when the intent has no extras and
	 * is passed unchanged to loadBaseUrl.
	 */
	private String mUrl;

	private RelativeLayout mNavLayout;

	private ImageView mBackAction;

	/**
	 * Title from the Constants.TITLE_PARAM extra; when it is empty, the page-ready listener shows
	 * the loaded page's own title instead.
	 */
	private String mStrTitle;

	private TextView mTitle;

	private Browser mBrower;

	private Bundle mBundle;

	private ViewStub mErrorLayout;

	private ImageView mErrorImage;

	/**
	 * Stays null until an error layout has been inflated; the page-ready listener checks for null
	 * before hiding it.
	 */
	private View mErrorView;

	private ImageView img_pre;
	private ImageView img_next;
	private ImageView img_refresh;
	private ImageView img_close;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.thirdparty_activity_web);

		img_pre = (ImageView) findViewById(R.id.img_pre);
		img_next = (ImageView) findViewById(R.id.img_next);

		img_refresh = (ImageView) findViewById(R.id.img_refresh);
		img_close = (ImageView) findViewById(R.id.img_close);

		// The activity itself handles all four buttons, and onClick tells them apart by view id.
		img_pre.setOnClickListener(this);
		img_next.setOnClickListener(this);
		img_refresh.setOnClickListener(this);
		img_close.setOnClickListener(this);

		mBrower = (Browser) findViewById(R.id.browser);
		mBrower.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));
		mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
		mErrorLayout = (ViewStub) findViewById(R.id.vsErrorLayout);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUrl = extras.getString(Constants.URL_PARAM);
		}
		// isNavLayout and mNavColor come from BaseActivity; when the bar is hidden, mTitle and
		// mBackAction are never looked up and stay null, which is why the page-ready listener
		// null-checks mTitle.
		if (!isNavLayout) {
			mNavLayout.setVisibility(View.GONE);
		}
		else
		{
			mTitle = (TextView) findViewById(R.id.navTitle);

			mNavLayout.setBackgroundColor(mNavColor);

			if (extras != null) {
				mStrTitle = extras.getString(Constants.TITLE_PARAM);
				// The title is only replaced when the extra is non-empty, so otherwise the
				// layout's own text remains until the page-ready listener fills it in.
				if (!TextUtils.isEmpty(mStrTitle)) {
					mTitle.setText(mStrTitle);
				}
			}

			mBackAction = (ImageView) findViewById(R.id.ivBack);
			mBackAction.setImageResource(ResourcesUtil.getMipmapId(this,getString(R.string.nav_back_icon)));
			mBackAction.setVisibility(View.VISIBLE);
			mBackAction.setOnClickListener(this);
		}

		mBrower.loadBaseUrl(mUrl);
		mBrower.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
			@Override
			public void run(Context context, Browser browser, String url, Bitmap favicon) {
				// isNetworkAvailable returns an int, and 0 is treated as no connection: the user
				// gets a toast and the error path runs, and the loading indicator is not shown.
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
				// On a load error the loading indicator is closed before the error path runs, so
				// it does not stay on screen.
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

				// The error view is only hidden once it exists and the browser itself is on
				// screen.
				if(browser.isShown() && mErrorView != null){
					mErrorView.setVisibility(View.GONE);
				}
				// After each finished page, the back and forward buttons are enabled or disabled
				// to match whether the browser history can move in that direction.
				if (mBrower.canGoBack()) {
					img_pre.setEnabled(true);
				} else {
					img_pre.setEnabled(false);
				}

				if (mBrower.canGoForward()) {
					img_next.setEnabled(true);
				} else {
					img_next.setEnabled(false);
				}

				// The page title only fills the bar when no title extra was supplied; a non-empty
				// extra always wins.
				if (TextUtils.isEmpty(mStrTitle)) {
					String title = browser.getTitle();
					if (mTitle != null) {
						mTitle.setText(title);
					}
				}
			}
		});
	}

	private void netrworkErrorLayout() {
		if (mErrorView == null) {
		}
	}

	@Override
	public void onClick(View v) {
		// ivBack and img_close both finish the activity. Refresh and imgReload make the browser
		// visible and then reload it. Back and forward do nothing when the history cannot move.
		switch (v.getId()){
			case R.id.ivBack:
				finish();
				break;
			case R.id.imgReload:
				mBrower.setVisibility(View.VISIBLE);
				mBrower.reload();
				break;
			case R.id.img_pre:
				if (mBrower.canGoBack()){
					mBrower.goBack();
					mBrower.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.img_next:
				if (mBrower.canGoForward()) {
					mBrower.setVisibility(View.VISIBLE);
					mBrower.goForward();
				}
				break;
			case R.id.img_refresh:
				mBrower.setVisibility(View.VISIBLE);
				mBrower.reload();
				break;
			case R.id.img_close:
				finish();
				break;
		}
	}

	@Override
	public void onPause() {
		// The Browser is paused before super.onPause and resumed after super.onResume; the null
		// checks cover lifecycle calls made before initView has assigned it.
		if (mBrower != null) {
			mBrower.onPause();
		}
		super.onPause();
		if(loadingView != null){
			loadingView.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(loadingView != null){
			loadingView.dismiss();
		}
		if (mBrower != null) {
			mBrower.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any loading indicator still showing is dismissed as the activity is destroyed.
		if(loadingView != null){
			loadingView.dismiss();
		}
	}
}
