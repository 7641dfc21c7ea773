/*
 * Sizes a ListView to show every item without scrolling. It measures each adapter view at its
 * natural size and adds up item heights, dividers and vertical padding, then writes the total into
 * the layout params. With no adapter it returns false and changes nothing.
 */
package com.telvolio.webapp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 按所有条目的高度设置 ListView 的高度
 */
public class ListViewUtils {

    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return false;
        }
        int numberOfItems = listAdapter.getCount();

        // 所有条目的高度
        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
            // Each item is built fresh, with no recycled view, and measured with UNSPECIFIED so it
            // reports its natural height.
            View item = listAdapter.getView(itemPos, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalItemsHeight += item.getMeasuredHeight();
        }

        // 分割线的高度
        int totalDividersHeight = listView.getDividerHeight() * Math.max(numberOfItems - 1, 0);
        int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

        int height = totalItemsHeight + totalDividersHeight + totalPadding;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            // A view without layout params gets new ones with full width and the computed height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }
}
