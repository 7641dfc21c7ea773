package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.util.Attributes;

/**
 * Small working replacement for AndroidSwipeLayout's RecyclerSwipeAdapter: a RecyclerView adapter
 * whose rows hold a SwipeLayout (id from getSwipeLayoutResourceId) tracked by mItemManger.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }
}
