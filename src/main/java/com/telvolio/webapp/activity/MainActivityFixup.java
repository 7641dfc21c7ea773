/*
 * Builds the app's main screen. It shows a splash fragment, asks PageDataPresenter to load page
 * data, then reads resource flags to decide whether a left drawer and a bottom tab bar are used.
 * Each item in the bottom.json asset becomes a WebFragmentFixup tab in the tab host. Later events
 * (activity results, drawer animation, tab reselection) go to whichever fragment
 * getCurrentFragment finds under the current tab tag. The update check waits for two EventBus
 * events, splash dismissal and page completion, which can arrive in either order.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonParseException;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.MenuLeftFragment;
import com.telvolio.webapp.fragment.OnTabReselectListener;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.modes.MenuItem;
import com.telvolio.webapp.modes.Menus;
import com.telvolio.webapp.presenter.PageDataPresenter;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.SelectorUtils;
import com.telvolio.webapp.utils.UpDateControl;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.DrawerLayoutFixup;
import com.telvolio.webapp.views.MainView;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.nineoldandroids.view.ViewHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 主界面
 */

public class MainActivityFixup extends BaseActivity implements  MainView, TabHost.OnTabChangeListener, View.OnTouchListener,IWeiboHandler.Response {

	/**
	 * One tab per menu item, tagged "tab0", "tab1" and so on in item order; getCurrentFragment
	 * finds fragments by these tags.
	 */
	private MyFragmentTabHost mTabHost;
	/**
	 * Read once in initConfig; initLeftMenu and initBottom depend on them, so initConfig must run
	 * first.
	 */
	private boolean isLeftMenu,isBottomMenu;
	/**
	 * Stays null until loadProperties parses bottom.json.
	 */
	private Menus menus;
	private DrawerLayoutFixup mDrawerLayout;
	/**
	 * Entry 0 is a color string; entry 1 is a mipmap name, used only when entry 0 is empty.
	 */
	private String[] mBackgroudRes;
	/**
	 * True during the 2 second window after a first back press; a second press inside that window
	 * exits.
	 */
	private boolean mIsExit;
	private WebFragmentFixup currentFragment;
	private UpDateControl upDateControl;//自动更新
	/**
	 * Each flag is set once by its own CheckUpdate event and never reset, so the update check
	 * starts only after both events have arrived.
	 */
	private boolean ifSplashDismiss=false;
	private boolean ifPageFinished=false;
	/**
	 * Created on the first confirmed exit attempt and reused after that; dismissed in onDestroy.
	 */
	private CustomDialog customDialog;

	@Override
	public void initView() {

		// The splash uses the platform fragment manager, while the tabs and left menu use the
		// support one.
		SplashFragment splashFragment=new SplashFragment();
		splashFragment.show(getFragmentManager(),"splashFragment");
		PageDataPresenter pageDataPresenter=new PageDataPresenter(this);
		pageDataPresenter.initPageData(mcontext);

		if(getResources().getBoolean(R.bool.is_push_message)){
			JPushInterface.setDebugMode(true);
			JPushInterface.init(this);
		}

		// Needed so onEventMainThread receives CheckUpdate events; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initConfig();
		// The layout must be set before the helpers below, because they look up views by id.
		setContentView(R.layout.activity_main_fixup);

		initCopyright();
		initLeftMenu();
		initBottom();
		// onEventMainThread calls this object, so it must exist before both CheckUpdate events
		// have arrived.
		upDateControl=new UpDateControl(mcontext);
	}
	/*
     * 初始化配置
     */
	private void initConfig() {
		isLeftMenu = getResources().getBoolean(R.bool.is_left_menu);
		isBottomMenu = getResources().getBoolean(R.bool.is_bottom_menu);
	}

	private void initCopyright() {
		if(getResources().getBoolean(R.bool.is_copyrightBtn)){
			TextView copyright=(TextView)findViewById(R.id.copyright);
			copyright.setVisibility(View.VISIBLE);
			copyright.setText(getResources().getString(R.string.copyrightTitle));

			copyright.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mcontext,WebActivity.class);
					Bundle extra=new Bundle();
					extra.putString(Constants.URL_PARAM, getResources().getString(R.string.copyrightUrl));
					intent.putExtras(extra);
					startActivity(intent);

				}
			});
		}

	}
	/*
     * 左侧菜单相关控制
     */
	private void initLeftMenu() {
		//找到我们的DrawerLayout
		mDrawerLayout = (DrawerLayoutFixup) findViewById(R.id.id_drawerLayout);
		// Color 0 is fully transparent, so the content is not dimmed while the drawer is open.
		mDrawerLayout.setScrimColor(0);//去掉背后的半透明遮罩
		if(isLeftMenu){
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.left_menu_content, new MenuLeftFragment())
					.commit();

			// The menu fragment is always added, but the custom background and slide animation are
			// set only when zoom or move is enabled.
			if(getResources().getBoolean(R.bool.is_left_menu_zoom)||getResources().getBoolean(R.bool.is_left_menu_move)){
				mBackgroudRes = getResources().getStringArray(R.array.main_backgroud);
				//设置menu中的背景区背景
				if(TextUtils.isEmpty(mBackgroudRes[0])){
					mDrawerLayout.setBackgroundResource(ResourcesUtil.getMipmapId(this, mBackgroudRes[1]));
				}else{
					mDrawerLayout.setBackgroundColor(Color.parseColor(mBackgroudRes[0]));
				}
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				initEvents();
			}
		}else{
			// Locked closed, so swiping cannot open it; openLeftMenu also checks isLeftMenu.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

	}

	private void initEvents()
	{
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				L.d("newState:"+newState);
			}

			@Override
			public void onDrawerSlide(View drawerView ,float slideOffset) {

				// Child 0 of the drawer layout is treated as the main content that moves and
				// scales.
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				// scale runs from 1 (closed) to 0 (open), and rightScale from 1 down to 0.8; at
				// slideOffset 0.5, scale is 0.5 and rightScale is 0.9.
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;

				if(!getResources().getBoolean(R.bool.is_left_menu_zoom)){//未开启菜单区跟内容区缩放
                    if(getResources().getBoolean(R.bool.is_left_menu_move)) {//开启了位移
                        Log.d("tag", "slideOffset:" + slideOffset + ",scale:" + scale + ",rightScale:" + rightScale);

                        // Menu alpha goes from 0.6 to 1.0, and the content moves right by
                        // slideOffset times the menu width; a 300px menu at offset 0.5 gives alpha
                        // 0.8 and a 150px shift.
                        ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                        ViewHelper.setTranslationX(mContent, mMenu
                                .getMeasuredWidth() * (1 - scale));
                        ViewHelper.setPivotX(mContent, 0);//设定缩放中心点，X为起始位置
                        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);//Y方向的中心位置
                        mContent.invalidate();
                    }

				}else{
					// Zoom applies only to the drawer tagged "LEFT". The current browser is
					// switched to a software layer while it scales, and onDrawerClosed switches it
					// back.
					if(drawerView.getTag().equals("LEFT")) {
						((WebFragmentFixup)getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);//缩放过程中关闭硬件加速
						// The menu scales from 0.7 to 1.0 as it opens; at offset 0.5, leftScale is
						// 0.85 and the content scale is 0.9.
						float leftScale = 1 - 0.3f * scale;

						ViewHelper.setScaleX(mMenu, leftScale);
						ViewHelper.setScaleY(mMenu, leftScale);
						ViewHelper.setScaleX(mContent, rightScale);
						ViewHelper.setScaleY(mContent, rightScale);
						ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
						ViewHelper.setTranslationX(mContent, mMenu
								.getMeasuredWidth() * (1 - scale));
						ViewHelper.setPivotX(mContent, 0);//设定缩放中心点，X为起始位置
						ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);//Y方向的中心位置
						mContent.postInvalidate();
					}

				}



			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// The layer type is restored only on close, so while the drawer stays open the
				// browser keeps the software layer.
				L.d("closed");
				((WebFragmentFixup)getCurrentFragment()).setBrowserLayerType(View.LAYER_TYPE_NONE);//打开硬件加速
			}
		});

	}
	/**
	 * 添加底部菜单..
	 */
	private void initBottom() {
		mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		
		//去掉tab之间的分隔线
		if (Build.VERSION.SDK_INT > 10) {
			mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
		}

		// Tabs must be added before setCurrentTab below can select one.
		loadProperties();

		if (menus != null) {
			// Uses the default index from bottom.json; 0 only if menus is null.
			mTabHost.setCurrentTab(menus.getDefIndex());
		} else {
			mTabHost.setCurrentTab(0);
		}

		// The bar is hidden but its tabs still exist, so the current tab's fragment is still
		// created.
		if(!isBottomMenu){
			mTabHost.setVisibility(View.GONE);
		}


	}

	/**
	 * 加载资源文件bottom.json
	 */
	private void loadProperties() {

		// A missing or empty asset stops startup with JsonParseException.
		String json = Utils.readJsonFileFromAsset(this, "bottom.json");
		if (TextUtils.isEmpty(json)) {
			throw new JsonParseException("json 解析异常");
		}
		menus = GsonUtils.jsonToBean(json, Menus.class);

		// viewHeight is taken as dp and parsed as an integer; a value that is not a number throws
		// NumberFormatException.
		if(!TextUtils.isEmpty(menus.getViewHeight())){//自定义底部tab高度
			FrameLayout.LayoutParams paramsAll = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this,
					Integer.parseInt(menus.getViewHeight())));
			mTabHost.setLayoutParams(paramsAll);
		}

		// Style codes as used below: 1 is text and icon, 2 is icon only, 3 is text only. Styles
		// 3,3,3 give true; 3,3,1 give false; an empty list also gives true (0 == 0).
		boolean isAllTextOrIcon=false;
		//判断样式，如果都是仅文字或仅图标，调整tab
		if(isBottomMenu) {
			int iTextCount = 0;
			int iIconCount = 0;
			for (MenuItem item : menus.getItems()) {
				if (item.getStyle() == 3) {
					iTextCount++;
				}
				if (item.getStyle() == 2) {
					iIconCount++;
				}

			}
			if (iTextCount == menus.getItems().size()||iIconCount==menus.getItems().size()) {//所有都是仅文字或者仅Icon
				isAllTextOrIcon = true;
			}
		}
		int index =0;
		for (final MenuItem menuItem :menus.getItems()) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + index);
			View indicator = LayoutInflater.from(this).inflate(
					R.layout.tab_indicator, null);

			// With the bottom menu off, indicators stay as inflated, because the bar is hidden
			// anyway.
			if(isBottomMenu) {  //如果配置开启底部菜单栏
				// Colors are parsed for every item; a bad color string makes Color.parseColor
				// throw IllegalArgumentException.
				int norColor = Color.parseColor(this.menus.getItemNormalColor()); //读取配置中的底部导航按钮颜色
				int checkedColor = Color.parseColor(this.menus.getItemPressColor());
				String size = this.menus.getItemTextSize();

				//设置底部按钮背景颜色
				indicator.setBackgroundDrawable(SelectorUtils.generatorDrawableState(norColor, checkedColor));

				TextView title = (TextView) indicator
						.findViewById(R.id.tab_title);
				ImageView tabIcon=(ImageView)indicator.findViewById(R.id.ivTabIcon);
				// The size string is parsed as an integer and passed to setTextSize, whose default
				// unit is sp.
				if (!TextUtils.isEmpty(size)) {
					title.setTextSize(Integer.parseInt(size));
				}


				if (menuItem.getStyle() == 1||menuItem.getStyle() == 3) {//显示文字的样式

					//全部仅文字或仅图标时，隐藏图标并调整文字高度
					if(isAllTextOrIcon) {
						tabIcon.setVisibility(View.GONE);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this,45));
						title.setLayoutParams(params);
					}
					String textNormalColor = this.menus.getTextNormalColor();
					String textPressColor = this.menus.getTextPressColor();

					// The title color switches between normal and pressed as the tab's state
					// changes.
					ColorStateList textStateColor = SelectorUtils.createColorStateList(Color.parseColor(textNormalColor), Color.parseColor(textPressColor));
					title.setTextColor(textStateColor);

					title.setText(menuItem.getName());
				}
				if ( menuItem.getStyle() == 1||menuItem.getStyle()==2) {//icon样式

					StateListDrawable iconStateDrawable = SelectorUtils.generatorDrawableState(
							this, menuItem.getIconNormal(),
							menuItem.getIconPress());

					tabIcon.setImageDrawable(iconStateDrawable);
					// Icon-only tabs hide the title and give the icon the full 45dp height, scaled
					// to fit inside.
					if(menuItem.getStyle()==2){//仅显示icon
						title.setVisibility(View.GONE);
					}
					if(menuItem.getStyle()==2){
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Utils.dip2px(this,45));
						tabIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						tabIcon.setLayoutParams(params);
					}

				}
			}

			tabSpec.setIndicator(indicator);
			// The view returned here is a placeholder; the real tab content is the
			// WebFragmentFixup passed to addTab.
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MainActivityFixup.this);
				}
			});
			Bundle args = new Bundle();
			// Only the first tab is marked as the first load.
			args.putBoolean(Constants.IS_FIRST_LOAD, index == 0);
			args.putString(Constants.TITLE_PARAM, menuItem.getTitle());
			args.putString(Constants.URL_PARAM, menuItem.getUrl());
			mTabHost.addTab(tabSpec, WebFragmentFixup.class, args); //传递参数并初始化各个fragment
			
			// Setting each indicator's touch listener lets onTouch detect a tap on the tab that is
			// already selected.
			mTabHost.getTabWidget().getChildAt(index).setOnTouchListener(this);
			index++;
		}
	}

	/**
	 * Returns null if no fragment is attached under the current tag yet.
	 */
	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
	}



	/**
	 * 设置双击退出
	 */
	@Override
	public void onBackPressed() {
		// The first press only arms mIsExit. A second press within 2 seconds exits, through the
		// dialog if is_exit_dialog is set.
		if (mIsExit) {
			if(getResources().getBoolean(R.bool.is_exit_dialog)){
				if(customDialog==null) {
					customDialog = new CustomDialog(mcontext, "确定退出吗？", "取消", "确定",null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Clears the stored "js_orientation" preference before finishing every
							// tracked activity.
							SPUtils.remove(MainActivityFixup.this, "js_orientation");
							ScreenManager.getScreenManager().finishAllActivity();
						}
					});
				}
				customDialog.show();
			}else{
				SPUtils.remove(this, "js_orientation");
				ScreenManager.getScreenManager().finishAllActivity();
			}


		} else {
			mIsExit = true;
			// Resets the flag 2000 ms later, so a later press starts a new window.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsExit = false;
				}
			}, 2000);
		}
	}

	@Override
	public void initMainDatas(InitDataMode response) {
		L.d(response.toString());
	}

	@Override
	public void error(String error, Object flag) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// QR results go to the page by calling the named JavaScript callback; JSONObject.quote
		// makes the content a JS string literal. For callback onScan and data abc this gives
		// javascript:onScan("abc").
		if (requestCode == Constants.QRCODE_REQUEST_CODE && data!=null) {
			final String jsCallback = data.getStringExtra("callback");
			final String content = data.getStringExtra("data");
			((WebFragmentFixup)getCurrentFragment()).getBrowser().post(new Runnable() {
				@Override
				public void run() {
					String url = "javascript:" + jsCallback + "(" + JSONObject.quote(content) + ")";
					((WebFragmentFixup)getCurrentFragment()).getBrowser().loadUrl(url);
				}
			});

		}else{
			// Other results go to the current fragment first, then to the SDK handlers below.
			currentFragment = (WebFragmentFixup) getCurrentFragment();
			if (currentFragment != null) {
				currentFragment.onActivityResult(requestCode, resultCode, data);
			}

			// The listener methods are empty, so the result is only handed to the SDK.
			Tencent.onActivityResultData(requestCode,resultCode,data,new IUiListener() {
				@Override
				public void onComplete(Object o) {
					
				}

				@Override
				public void onError(UiError uiError) {

				}

				@Override
				public void onCancel() {

				}
			});
			// The handler exists only after a login has started, so a null check skips this
			// otherwise.
			if(LoginManage.mSsoHandler!=null){//微博授权回调
				LoginManage.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(upDateControl!=null){
			upDateControl.destory();
		}
		if(customDialog!=null){
			// Dismissing the dialog before the activity goes away prevents a leaked window.
			customDialog.dismiss();
			customDialog=null;
		}

	}

	//接收启动页eventbus
	public void onEventMainThread(CheckUpdate checkUpdate){
		// Value 1 marks the page finished and 0 marks the splash dismissed. After both are set,
		// every further CheckUpdate event runs another check.
		if (checkUpdate.getDialogOrPage()==1){
			ifPageFinished=true;
		}
		if (checkUpdate.getDialogOrPage()==0) {
			ifSplashDismiss=true;
		}
		if(ifSplashDismiss&&ifPageFinished) {
			upDateControl.checkUpDate();
		}

	}

	//打开左侧菜单
	public void openLeftMenu() {
		if(isLeftMenu) {
			// Posted so the drawer opens from the view's message queue on the UI thread.
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			});

		}
	}

	//关闭左侧菜单
	public void closeLeftMenu(){
		// A close is queued only when the drawer is actually open.
		if(isLeftMenu&& mDrawerLayout.isDrawerOpen(Gravity.START)){
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					mDrawerLayout.closeDrawers();
				}
			});

		}
	}

	@Override
	public void controlBottomTabLayout(final String flag){
		mTabHost.post(new Runnable() {
			@Override
			public void run() {
				if(!TextUtils.isEmpty(flag)){
					if(flag.equals("0")){//隐藏
						mTabHost.setVisibility(View.GONE);
					}else{
						mTabHost.setVisibility(View.VISIBLE);
					}
				}else {//切换mTabHost的显示状态
					if (mTabHost.getVisibility() == View.GONE) {
						mTabHost.setVisibility(View.VISIBLE);
					} else {
						mTabHost.setVisibility(View.GONE);
					}
				}
			}
		});


	}
	/**
	 * 底部菜单点击回调事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true only for ACTION_DOWN on the selected tab whose fragment implements
		// OnTabReselectListener; that consumes the touch after onTabReselect runs.
		boolean falg=false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(v.equals(mTabHost.getCurrentTabView())){
				Fragment currentFragment = getCurrentFragment();
				if (currentFragment != null) {
					if (currentFragment instanceof OnTabReselectListener) {  //底部菜单栏
						OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
						listener.onTabReselect();
						falg=true;
					}
				}
			}
		}

		return falg;
	}
	/**
	 * 底部菜单点击切换事件
	 */
	@Override
	public void onTabChanged(String tabId) {
			// Switching tabs also calls onTabReselect on the fragment found under the current tab
			// tag.
			Fragment currentFragment = getCurrentFragment();
			if (currentFragment != null) {
                if (currentFragment instanceof OnTabReselectListener) {  //底部菜单栏
                    OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                    listener.onTabReselect();
                }
            }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Resizes an open exit dialog to fit the new configuration before the superclass handles
		// it.
		if(customDialog!=null&&customDialog.isShowing()){
			customDialog.resetSize();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The share API turns the intent into a callback to onResponse; if the API was never
		// created, this is skipped.
		if(ShareManage.mIWeiboShareAPI!=null){
			ShareManage.mIWeiboShareAPI.handleWeiboResponse(intent, this);
		}
		
	}
	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Error codes other than these three show no message.
		switch (baseResponse.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, "成功",Toast.LENGTH_SHORT).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, "取消",Toast.LENGTH_SHORT).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this, "失败",Toast.LENGTH_SHORT).show();
				break;
		}
	}


}
