/*
 * A half-screen-wide popup that lists navigation menu entries, each row showing the entry's name
 * in its own color and, for some ids, an icon. The constructor inflates the layout, binds the list
 * to a MenuAdapter over the given entries, sizes the list from its items, and then configures the
 * window's size, touch, focus and animation. Callers get item clicks by passing a listener to
 * onEventCallback.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.adapterhelper.BaseAdapterHelper;
import com.telvolio.webapp.adapterhelper.QuickAdapter;
import com.telvolio.webapp.modes.NavMenuConfig.NavigtionMenu;
import com.telvolio.webapp.utils.ListViewUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

public class ActionMenuPopuWindow extends PopupWindow  {

    private ListView mListView;
    private Context mContext;
    private MenuAdapter mAdapter;

    public ActionMenuPopuWindow(Context context,List<NavigtionMenu> datas){
        super(context);
        mContext = context;

        View view = LayoutInflater.from(context)
                .inflate(R.layout.action_bar_menu, null);
        mListView = (ListView) view.findViewById(R.id.lvActionMenus);
        mAdapter = new MenuAdapter(context, R.layout.action_menu_item,datas);
        mListView.setAdapter(mAdapter);
        ListViewUtils.setListViewHeightBasedOnItems(mListView);
        setWidth(Utils.screenWidth(context)/2);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        // With outside touch and focus enabled, a non-null background is what lets a tap outside
        // the popup or the back key dismiss it on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popuwindow_style);
        update();
    }

    /**
     * Positions reported to the listener are indices into the list given to the constructor.
     */
    public void onEventCallback(AdapterView.OnItemClickListener onItemClickListener){
        mListView.setOnItemClickListener(onItemClickListener);
    }

    class MenuAdapter extends QuickAdapter<NavigtionMenu> {


        public MenuAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        public MenuAdapter(Context context, int layoutResId, List<NavigtionMenu> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, NavigtionMenu item) {
            // Only ids 100 and 200 get an icon, and both branches make the same lookup from the
            // entry's icon name. Any other id leaves the image view untouched.
            if (item.getId() == 100){
                helper.setImageResource(R.id.ivNavMenuItme, ResourcesUtil.getMipmapId(mContext,item.getIcon()));
            }else if (item.getId() == 200){
                helper.setImageResource(R.id.ivNavMenuItme, ResourcesUtil.getMipmapId(mContext,item.getIcon()));
            }

            TextView tv = helper.getView(R.id.tvMenuName);
            // Color.parseColor throws IllegalArgumentException when the entry's color is null or
            // not in a form such as "#RRGGBB".
            tv.setTextColor(Color.parseColor(item.getColor()));
            tv.setText(item.getName());

        }
    }

}
