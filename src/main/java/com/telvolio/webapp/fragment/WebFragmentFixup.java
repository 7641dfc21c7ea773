/*
 * Hosts a web page in a Browser view with an optional navigation bar, pull-to-refresh and a popup
 * action menu. onCreate reads the URL, title and first-load flag from the arguments. onCreateView
 * inflates the layout once, and initView then wires the browser, adds page started, ready, error,
 * title and progress listeners, and loads the URL. Those listeners share the flags isFirstLoad,
 * isPullRefreshAction and isBack, which decide when the loading view shows, when the error layout
 * is visible, and whether the left icon goes back or opens the side menu. The fragment also
 * answers page callbacks for orientation, bar visibility and an external browser, and handles
 * EventBus string events between onCreate and onDestroy.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class WebFragmentFixup extends BaseFragment implements AdapterView.OnItemClickListener, OnTabReselectListener,
		PtrHandler, View.OnLongClickListener {

	private static final String TAG = "webfragmentfixup";
	/**
	 * Overwritten from the arguments in onCreate and cleared by the first ready or error callback.
	 * While it is true, page starts skip the loading view, and the first finish posts
	 * CheckUpdate(1).
	 */
	private boolean isFirstLoad=true;

	/**
	 * Passes a null Paint, and does nothing until initView has assigned browser.
	 */
	public void setBrowserLayerType(int layerType){
		if (browser!=null){
			browser.setLayerType(layerType,null);
		}
	}
	private PtrClassicFrameLayout mSwipeLayout;
	private RelativeLayout mNavigateLayout;

	private String url;
	private boolean isLeftMenu;
	private ImageView mLeftMenu;
	private ActionMenuPopuWindow popuWindow;
	private ImageView share;
	/**
	 * Set by pull-to-refresh or tab reselect so that the next page start skips the loading view;
	 * it is reset when a page is ready.
	 */
	private boolean isPullRefreshAction;
	public Browser browser;
	private boolean isTitle = true;
	private String titleText = "";
	private View layoutError;
	private MainActivityFixup mMainActivity;
	private ImageView imgReload;
	private boolean is_Refresh;
	/**
	 * True while the left icon shows the back image; onClick then navigates back instead of
	 * opening the side menu.
	 */
	private boolean isBack=false;
	private boolean showDialogFlag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivityFixup or this cast throws; the reference is later used for
		// the side menu and bottom tabs.
		mMainActivity = (MainActivityFixup) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime so onEventMainThread gets string events;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		// 获取url
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The popup is created only when the nav bar and nav menu are enabled and a menu
			// config exists, and item clicks are routed to onItemClick.
			if (isNav && isNavMenu && mNavMenuConfig != null) {
				// 创建ActionMenuPopuWindow
				popuWindow = new ActionMenuPopuWindow(getContext(),
						mNavMenuConfig.getNavigtionMenu());
				popuWindow.onEventCallback(this);
			}
			isFirstLoad=bundle.getBoolean(Constants.IS_FIRST_LOAD);
			titleText = bundle.getString(Constants.TITLE_PARAM);
			// With no title argument, isTitle becomes false, so titles received from the page
			// replace the bar text later.
			if (TextUtils.isEmpty(titleText)) {
				isTitle = false;
			}
			url = bundle.getString(Constants.URL_PARAM);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is cached across view recreations. A reused view is detached from its old
		// parent first, and initView runs only on the first inflation, so the browser listeners
		// are added only once per cached view.
		if(mRootView != null){
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if(parent != null){
				parent.removeView(mRootView);
			}
		}else{
			Log.d("tag","fragment oncreate()()()()---------------------------------------");
			mRootView = inflater.inflate(R.layout.fragment_web, container, false);
			initView(mRootView);
		}
		//缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootview已经有parent的错误。
		return mRootView;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// getView() is non-null only after onCreateView has returned, so this must run after the
		// view exists.
		title = (TextView) getView().findViewById(R.id.navTitle);
		title.setText(titleText);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initView(View v) {

		if (!isNav) {
			v.findViewById(R.id.navLayout).setVisibility(View.GONE);
		} else {
			mNavigateLayout = (RelativeLayout) v.findViewById(R.id.navLayout);
			mNavigateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nav_color));
			// The share icon appears only when the menu has entries; its drawable is resolved by
			// the name stored in a string resource.
			if (isNavMenu && mNavMenuConfig != null && !mNavMenuConfig.getNavigtionMenu().isEmpty()) {
				share = (ImageView) v.findViewById(R.id.share);
				share.setImageResource(ResourcesUtil.getMipmapId(getContext(),getString(R.string.nav_right_icon)));
				share.setOnClickListener(this);
				share.setVisibility(View.VISIBLE);
			}
			// The side-menu flag sets the initial left icon; hideChangeLeft later swaps it between
			// the back image and the menu image.
			isLeftMenu = getResources().getBoolean(R.bool.is_left_menu);
			mLeftMenu = (ImageView) v.findViewById(R.id.ivOpenLeft);
			mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(),getString(R.string.nav_left_icon)));
			if (isLeftMenu ) {
				mLeftMenu.setVisibility(View.VISIBLE);
			}else {
				mLeftMenu.setVisibility(View.GONE);
			}
			mLeftMenu.setOnClickListener(this);
		}
		browser = (Browser) v.findViewById(R.id.browser);
		browser.getView().setVerticalScrollBarEnabled(false);
		browser.setJsCallback(this);
		browser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));
		layoutError = v.findViewById(R.id.layoutError);
		imgReload = (ImageView) v.findViewById(R.id.imgReload);
		imgReload.setOnClickListener(this);
		browser.loadUrl(url);
		browser.getView().setOnKeyListener(backlistener);

		mSwipeLayout = (PtrClassicFrameLayout) v.findViewById(R.id.id_swipe_ly);
		is_Refresh=getResources().getBoolean(R.bool.is_Refresh);
		// Pull-to-refresh is enabled only by the is_Refresh resource, and checkCanDoRefresh
		// further limits it by the browser's top value.
		mSwipeLayout.setEnabled(is_Refresh);
		mSwipeLayout.setPtrHandler(this);
		mSwipeLayout.setBackgroundColor(Color.WHITE);
		browser.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
			@Override
			public void run(Context context, final Browser browser, String url) {
				//接通自动升级 供用户调用
				if (isFirstLoad){
					EventBus.getDefault().post(new CheckUpdate(1));
				}
				Log.d(TAG, "browser.pageReadyListeners------" + url);
				//完成页面初始化设置isfirstload 标志
				isFirstLoad=false;
				// Ends any pull animation and clears the pull flag, so the next ordinary
				// navigation shows the loading view again.
				mSwipeLayout.refreshComplete();
				isPullRefreshAction = false;

				if (loadingView!=null&&isResumed()){
					loadingView.dismiss();
				}
				// The error layout is hidden only while the browser itself is shown.
				if (browser.isShown())  {
					layoutError.setVisibility(View.GONE);
				}

				// 通知页面加载完成
				browser.post(new Runnable() {
					@Override
					public void run() {
						browser.loadUrl("javascript:appFinishiLoad()");
					}
				});
			}
		});
		// 页面开始加载的事件
		browser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {

			@Override
			public void run(final Context context, Browser browser, String url,Bitmap favicon) {
				Log.d(TAG, "browser.pageStartedListeners------" + url);
				// A result of 0 means no network here: a toast is shown and the pull animation is
				// stopped instead of showing the loading view.
				if (Utils.isNetworkAvailable(context) == 0) {
					Utils.showToast(context,"暂无网络");
					mSwipeLayout.refreshComplete();
				}else {
					//ifFirstLoad的时候不显示loading
					if (loadingView!=null&& !isPullRefreshAction && !isFirstLoad){
						Log.d(TAG, "run: loadingView.show()------------");
						loadingView.show();
					}
				}
				showDialogFlag = true;
			}
		});

		// 错误加载
		browser.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {

			@Override
			public void run(Context context, Browser browser, String url) {
				Log.d(TAG, "browser.pageErrorListeners------" + url);
				//接通自动升级 供用户调用
				if (isFirstLoad){
					EventBus.getDefault().post(new CheckUpdate(1));
				}
				isFirstLoad=false;
				if (loadingView!=null){
					loadingView.dismiss();
				}
				mSwipeLayout.refreshComplete();
				if (!layoutError.isShown()) {
					layoutError.setVisibility(View.VISIBLE);
				}

			}
		});

		// 得到ｔｉｔｌｅ
		browser.receivedTitleListeners.add(new ReceivedTitleListeners.ReceivedTitleListener() {

			@Override
			public void run(Context context, Browser browser, String titleStr) {
				// Page titles override the bar only when no title argument was given.
				if (!isTitle) {
					titleText = titleStr;
					title.setText(titleText);
				}

			}
		});


		browser.pageProgressListeners.add(new PageProgressListeners.PageProgressListener() {

			@Override
			public void run(Context context, Browser browser, int newProgress) {
				Log.d(TAG, "onProgressChanged: ----------" + newProgress);
					// Each progress step re-evaluates the left icon, so it follows history changes
					// from in-page navigation.
					hideChangeLeft();
			}
		});
		browser.setOnLongClickListener(this);
	}

	private void hideChangeLeft() {
		if (isNav) {
			// For example, with start URL X and a navigation to Y, the back image shows and isBack
			// is true. After returning to X, the menu image returns if isLeftMenu is set;
			// otherwise the icon is hidden.
			if (canGoback()&&!url.equals(browser.getUrl())) {
				mLeftMenu.setVisibility(View.VISIBLE);
				mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(),getString(R.string.nav_back_icon)));
				isBack=true;
			} else {
				if (isLeftMenu ) {
					isBack=false;
					mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(),getString(R.string.nav_left_icon)));
				}else {
					mLeftMenu.setVisibility(View.GONE);
				}

			}
		}
	}

	@Override
	protected void initData() {
	}

	public Browser getBrowser() {
		return browser;
	}

	public void setBrowser(Browser browser) {
		this.browser = browser;
	}

	/**
	 * 处理回退
	 */
	private View.OnKeyListener backlistener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Reacts only to the back key's ACTION_DOWN. It returns false, so the event still
			// reaches other handlers even after goBack.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (canGoback()) {
						browser.goBack();
					}
					hideChangeLeft();
				}

			}
			return false;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results from started activities to the browser's activityResult handler.
		browser.activityResult.run(requestCode, resultCode, data);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull may start only while the browser's top value is zero or less.
		return browser.top <= 0;
	}

	// 下拉加载webview
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (Utils.isNetworkAvailable(context) == 0) {
			Utils.showToast(context,"暂无网络");
			mSwipeLayout.refreshComplete();
		} else {
			isPullRefreshAction = true;
			if (browser != null && browser.getUrl() != null) {
				// 当前是错误页时回退而不是刷新
				if (browser.getUrl().equals(Browser.errorUrl)) {

					browser.goBack();
					return;
				}
			}
			if (browser != null){
				Log.d(TAG, "onRefreshBegin: browser.reload()--------------");
				browser.reload();
			}
		}
	}

	@Override
	public void onTabReselect() {
		if (browser != null) {
			String currentUrl = browser.getUrl();
			if (!TextUtils.isEmpty(currentUrl)) {
				// Reselecting the tab reloads the fragment's start URL only after the browser has
				// moved away from its original URL.
				if (!browser.getmOriginalUrl().equals(currentUrl)) {
					isPullRefreshAction = true;
					Log.d(TAG, "onTabReselect: mSwipeLayout.autoRefresh------------");
					browser.loadUrl(url);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgReload:
			// The browser is made visible again, re-initialised with a null argument, and then
			// reloaded.
			browser.setVisibility(View.VISIBLE);

			browser.initBrowser(context,null);
			browser.reload();
			break;
		case R.id.ivOpenLeft:
			if (isBack){
				browser.goBack();
				hideChangeLeft();
			}else {
				mMainActivity.openLeftMenu();
			}
			break;
		case R.id.share:

			if (popuWindow != null) {
				// 在share下方弹出，纵向偏移-5
				popuWindow.showAsDropDown(share, 0, -5);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the navigation menu list. Id 100 builds a ShareItem from the page
		// title, description and URL, id 200 calls qrcoderWithCallback, and any other id only
		// closes the popup.
		NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
		switch (itemData.getId()) {
		case 100:
			String title = browser.getTitle();
			String content = browser.description;
			String picUrl = "2130903067";

			// An empty page description falls back to the page title as the share content.
			if (TextUtils.isEmpty(content)){
				content = title;
			}
			L.d(content);
			String targetUrl = browser.getUrl();
			ShareItem shareItem = new ShareItem(title,content,picUrl,targetUrl);
			OverrideUrlUtils.share(context, shareItem);
			break;

		case 200:
			OverrideUrlUtils.qrcoderWithCallback(getContext());
			break;


		}
		popuWindow.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause both close the loading view and forward the lifecycle call to the
		// browser.
		if (loadingView!=null){
			loadingView.dismiss();
		}
		if (browser != null) {
			browser.onResume();
		}
	}

	@Override
	public void onPause() {
		if (loadingView!=null){
			loadingView.dismiss();
		}
		if (browser != null) {
			browser.onPause();
		}
		super.onPause();
	}

	public boolean canGoback() {
		if (browser != null) {
			return browser.canGoBack();
		} else {
			return false;
		}
	}

	@Override
	public void onDestroyView() {
		if (loadingView!=null){
			loadingView.dismiss();
		}
		super.onDestroyView();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 屏幕横竖静动态设置
	@Override
	public void onCreenOrientation(String direction) {
		// "2" selects landscape and "1" portrait; any other value leaves the orientation
		// unchanged, but the value is still saved under js_orientation.
		if ("2".equals(direction)) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if ("1".equals(direction)) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		SPUtils.put(context, "js_orientation", direction);
	}
	@Override
	public void onAwakeOtherBrowser(final String url) {

		// The dialog URL is set in a posted runnable while show runs at once; an empty url falls
		// back to the current page URL.
		final BrowserListDialog browserListDialog = new BrowserListDialog();
		browser.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(url)){
					browserListDialog.setUrl(browser.getUrl());
				}else {
					browserListDialog.setUrl(url);
				}
			}
		});
		browserListDialog.show(getFragmentManager(), "browserListDialog");
	}

	@Override
	public void controlNavigatorLayout(final String flag) {
		// "0" hides the bar, any other non-empty flag shows it, and an empty or null flag toggles
		// it. The change is posted to the bar's queue.
		if (isNav) {
			if (mNavigateLayout != null) {
				mNavigateLayout.post(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(flag)) {
							if (flag.equals("0")) {
								mNavigateLayout.setVisibility(View.GONE);
							} else {
								mNavigateLayout.setVisibility(View.VISIBLE);
							}
						} else {
							if (mNavigateLayout.getVisibility() == View.GONE) {
								mNavigateLayout.setVisibility(View.VISIBLE);
							} else {
								mNavigateLayout.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void controlBottomTabLayout(String flag) {
		// Forwarded to the activity only when the bottom menu resource is enabled.
		if (getResources().getBoolean(R.bool.is_bottom_menu)) {

			mMainActivity.controlBottomTabLayout(flag);
		}
	}

	@Override
	public void controlLeftMenuLayout(String flag) {
		// "1" opens and "0" closes the side menu; other values are ignored, as are all values when
		// the side menu is disabled.
		if (getResources().getBoolean(R.bool.is_left_menu)) {

			if ("1".equals(flag)) {
				mMainActivity.openLeftMenu();
			}
			if ("0".equals(flag)) {
				mMainActivity.closeLeftMenu();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves long clicks to the browser's default handling.
		return false;
	}

	@MainThread
	public void onEventMainThread(String event) {
		// "clearCache" clears the browser cache. "splashOk1" and "guideOk1" show the loading view
		// only while the first page has not yet loaded.
		if (event.equals("clearCache")){
			OverrideUrlUtils.cleanCache(context,browser);
		}
		if (event.equals("splashOk1")){
			if (isFirstLoad){
				if (loadingView!=null) {
					loadingView.show();
				}
			}
		}
		if (event.equals("guideOk1")){
			//点击导航页button之后开始loading
			if (isFirstLoad && loadingView!=null) {
				loadingView.show();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check guards against unregistering a subscriber that is not registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
