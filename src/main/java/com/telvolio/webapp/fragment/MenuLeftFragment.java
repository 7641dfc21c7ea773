/*
 * Builds the left slide-out menu: onCreateView inflates the layout and may paint its background,
 * then onActivityCreated runs initView. initView sets up the header image, fills a ListView from
 * the left_menu.json asset and wires the About and Clear Cache rows. When it is enabled, initView
 * also fetches a side advertisement over the network. Resource booleans switch each of these parts
 * on or off. Menu rows and the ad image open WebActivity with a URL, while Clear Cache only posts
 * an event for EventBus subscribers to handle.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParseException;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.MenuItem;
import com.telvolio.webapp.modes.Menus;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.ImageUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.CircleImageView;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Description: 左侧侧滑
 */
public class MenuLeftFragment extends BaseFragment {


    private static final String TAG = "menuleftfragment";
    /**
     * Built once by loadProperties and reused if initView runs again; its rows are rendered by the
     * anonymous convert override.
     */
    protected QuickAdapter<MenuItem> adapter;
    private ListView listView;
    private LoginManage loginManage;
    private MainActivityFixup mMainActivity;
    /**
     * Root view inflated in onCreateView; initView, initTopImage and the ad callback all look up
     * widgets in this tree, so none of them may run before onCreateView.
     */
    private View view;
    private TextView mTextViewAbout;
    private TextView mTextViewClearCache;

    /**
     * Empty; the menu content comes from the asset file read in loadProperties instead.
     */
    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Order matters: loadProperties builds an adapter whose convert writes to mTextViewAbout and
     * mTextViewClearCache, which are only assigned below. This works because ListView builds its
     * rows when it lays out, after initView has returned, not during setAdapter.
     */
    @Override
    protected void initView() {

        initTopImage();
        loadProperties();
        LinearLayout mLayoutAbout = (LinearLayout) view.findViewById(R.id.mLlAbout);
        LinearLayout mLayoutClearCache = (LinearLayout) view.findViewById(R.id.mLlClearCache);

        // When is_left_clear_cache is false the whole row is hidden, so the click listener set
        // below can never fire for it.
        boolean ifClearCache = getResources().getBoolean(R.bool.is_left_clear_cache);
        if (!ifClearCache) {
            mLayoutClearCache.setVisibility(View.GONE);
        }

        mTextViewAbout = (TextView) view.findViewById(R.id.mTvAbout);
        mTextViewClearCache = (TextView) view.findViewById(R.id.mTvClearCache);
        mLayoutAbout.setOnClickListener(this);
        mLayoutClearCache.setOnClickListener(this);
        // The ad request is only sent when is_left_adve is true; otherwise mIvAdve keeps whatever
        // visibility the layout gives it.
        boolean ifLeftAd = getResources().getBoolean(R.bool.is_left_adve);
        if (ifLeftAd) {
            loadLeftAdInfo();
        }

    }

    /**
     * Asks the server for the side ad, passing the api_adve path, this app's package name and
     * Constants.SIDE_AD. On a response whose code is the string "200", it shows the picture in
     * mIvAdve and makes a tap open the ad URL. mContext is captured when the request is made.
     */
    private void loadLeftAdInfo() {
        ServerAPI serverAPI = MainApplication.getServerAPI();
        final Context mContext = getActivity();
        Call<AdveMode> updateModeCall = serverAPI.getAdvInfo(mContext.getResources().getString(R.string.api_adve), Utils.getAppPackageName(mContext), Constants.SIDE_AD);
        updateModeCall.enqueue(new Callback<AdveMode>() {
            @Override
            public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                AdveMode adveMode = response.body();
                // A null body, as Retrofit gives for an unsuccessful status, leaves the ad view
                // untouched.
                if (adveMode == null) return;
                if (adveMode.getCode().equals("200")) {
                    Log.d(TAG, "onResponse: " + adveMode.toString());
                    final ImageView mImageViewAd = (ImageView) view.findViewById(R.id.mIvAdve);
                    mImageViewAd.setVisibility(View.VISIBLE);
                    String imgUrl = adveMode.getDatas().getAd_pic();
                    final String targetUrl = adveMode.getDatas().getAd_url();
                    // Glide loads the image asynchronously, and the click listener below is
                    // attached at once, so a tap opens the ad even before the picture has arrived.
                    Glide.with(mContext).load(imgUrl).into(mImageViewAd);
                    mImageViewAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            Bundle extra = new Bundle();
                            extra.putString(Constants.URL_PARAM, targetUrl);
                            intent.putExtras(extra);
                            startActivity(intent);
                        }
                    });
                }
            }

            // Network or conversion failures are ignored, leaving the ad view as the layout
            // defines it.
            @Override
            public void onFailure(Call<AdveMode> call, Throwable t) {
            }
        });
    }

    /**
     * No-op; the fragment does its setup in the no-argument initView, which onActivityCreated
     * calls.
     */
    @Override
    protected void initView(View v) {

    }

    /**
     * Either hides the whole header block or, when it is shown, tells the CircleImageView whether
     * to draw as a circle according to is_left_menu_top_image_circle.
     */
    private void initTopImage() {
        boolean isTopImage = getResources().getBoolean(R.bool.is_left_menu_top_image);
        LinearLayout layout_icon = (LinearLayout) view.findViewById(R.id.layout_icon);
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.imageView2);
        //是否需要显示顶部图片
        if (!isTopImage)
            layout_icon.setVisibility(View.GONE);
        else {
            boolean isTopImageCircle = getResources().getBoolean(R.bool.is_left_menu_top_image_circle);
            circleImageView.setCircleImageView(isTopImageCircle);
        }

    }


    /**
     * Reads left_menu.json from assets, converts it to Menus and binds its items to the ListView.
     * An empty read aborts with JsonParseException, so the fragment cannot start without usable
     * menu JSON.
     */
    private void loadProperties() {
        String json = Utils.readJsonFileFromAsset(getContext(), "left_menu.json");
        if (TextUtils.isEmpty(json)) {
            throw new JsonParseException("left json exception");
        }
        Menus menus = GsonUtils.jsonToBean(json, Menus.class);
        final String textNormalColor = menus.getTextNormalColor();
        // statsColor is the indicator tint: for example, textNormalColor "#FF0000" gives
        // 0xFFFF0000, while an empty value gives white. Color.parseColor throws
        // IllegalArgumentException on a malformed string.
        final int statsColor = TextUtils.isEmpty(textNormalColor) ? Color.WHITE : Color.parseColor(textNormalColor);
        getResources().getDrawable(R.mipmap.right_indicator).mutate();

        // getView() returns the root built in onCreateView; this lookup works because
        // loadProperties is reached from onActivityCreated.
        listView = (ListView) getView().findViewById(R.id.listView);
        if (adapter == null) {
            // convert runs for every row shown, including recycled ones, so each branch below has
            // to set every property it touches.
            adapter = new QuickAdapter<MenuItem>(getActivity(), R.layout.left_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, MenuItem item) {

                    helper.setText(R.id.text, item.getName());
                    TextView textView = helper.getView(R.id.text);
                    ImageView moreIndicator = helper.getView(R.id.ivMoreIndicator);
                    // With no configured color all the text is white and the indicator keeps its
                    // layout image. With a color, the row text and the About and Clear Cache
                    // labels are recoloured, and the indicator is tinted.
                    if (TextUtils.isEmpty(textNormalColor)) {
                        textView.setTextColor(Color.WHITE);
                        mTextViewAbout.setTextColor(Color.WHITE);
                        mTextViewClearCache.setTextColor(Color.WHITE);
                    } else {
                        textView.setTextColor(Color.parseColor(textNormalColor));
                        mTextViewAbout.setTextColor(Color.parseColor(textNormalColor));
                        mTextViewClearCache.setTextColor(Color.parseColor(textNormalColor));
                        // mutate() gives this row its own drawable state, so tinting it does not
                        // change the shared copy that Resources caches.
                        Drawable drawable = getResources().getDrawable(R.mipmap.right_indicator).mutate();
                        moreIndicator.setImageDrawable(ImageUtils.tintDrawable(drawable, ColorStateList.valueOf(statsColor)));
                    }

                    // A recycled row may carry another style's icon or hidden state.
                    helper.getView(R.id.ivLeftMenuIcon).setVisibility(View.VISIBLE);
                    ((ImageView) helper.getView(R.id.ivLeftMenuIcon)).setImageDrawable(null);
                    // 带Icon
                    if (item.getStyle() == 1) {
                        // Style 1 looks up the mipmap named by iconNormal; any style other than 1
                        // or 3 shows the icon view with no image.
                        Drawable leftDrawable = ContextCompat.getDrawable(context, ResourcesUtil.getMipmapId(context, item.getIconNormal()));
                        ImageView leftMenuIcon = helper.getView(R.id.ivLeftMenuIcon);
                        leftMenuIcon.setImageDrawable(leftDrawable);
                    }

                    if (item.getStyle() == 3) {
                        helper.getView(R.id.ivLeftMenuIcon).setVisibility(View.GONE);
                    }


                }
            };
        }


        // The data is added before setAdapter, and notifyDataSetChanged then redraws any rows
        // already built.
        adapter.addAll(menus.getItems());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // Rows with an empty URL ignore taps; all others open WebActivity with the item's name as
        // the title.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TextUtils.isEmpty(adapter.getItem(position).getUrl())) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    MenuItem item = adapter.getItem(position);
                    Bundle extra = new Bundle();
                    extra.putString(Constants.TITLE_PARAM, item.getName());
                    extra.putString(Constants.URL_PARAM, item.getUrl());
                    intent.putExtras(extra);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onAwakeOtherBrowser(String url) {

    }

    @Override
    public void controlNavigatorLayout(String flag) {

    }


    @Override
    public void onCreenOrientation(String orientation) {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MainActivityFixup.
        this.mMainActivity = ((MainActivityFixup) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.layout_left_menu, container, false);
        // A background is only applied when neither zoom nor move slide mode is on. main_backgroud
        // holds a color string at index 0 and a mipmap name at index 1. An empty color falls back
        // to the image at index 1, while a value such as "#333333" paints a solid color.
        if (!getResources().getBoolean(R.bool.is_left_menu_zoom) && !getResources().getBoolean(R.bool.is_left_menu_move)) {
            String[] leftMenuRes = getResources().getStringArray(R.array.main_backgroud);
            if (TextUtils.isEmpty(leftMenuRes[0])) {
                view.setBackgroundResource(ResourcesUtil.getMipmapId(getActivity(), leftMenuRes[1]));
            } else {
                view.setBackgroundColor(Color.parseColor(leftMenuRes[0]));
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs before super.onActivityCreated; the view from onCreateView already exists
        // by now, which its lookups require.
        initView();
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // BaseFragment's onClick runs first for every click, and then the two menu rows are
        // handled by id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mLlAbout:
                Intent intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.mLlClearCache:
                // Posts the plain string "clearCache"; subscribers to String events decide what to
                // clear.
                EventBus.getDefault().post("clearCache");
                break;
            default:
                break;
        }
    }

    @Override
    public void controlLeftMenuLayout(String state) {

    }

    /**
     * 控制底部导航栏
     */
    @Override
    public void controlBottomTabLayout(String flag) {

    }
}
