package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small working replacement for AndroidSwipeLayout's item manager: remembers which positions are
 * open, puts a recycled row's SwipeLayout back into its position's state, and (Single mode, the
 * only one) closes the other rows when one starts to open.
 */
public class SwipeItemRecyclerMangerImpl {

    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Set<Integer> mOpenPositions = new HashSet<Integer>();
    private final List<SwipeLayout> mShownLayouts = new ArrayList<SwipeLayout>();

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        // The mode argument is ignored because Single is the only behaviour here, while the
        // library also has Multiple, which lets several rows stay open.
        mOpenPositions.clear();
    }

    /** Tracks the row's SwipeLayout for this position and restores its open/closed state. */
    public void bindView(View itemView, int position) {
        int resId = mAdapter.getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        Memory memory = (Memory) swipeLayout.getTag(resId);
        if (memory == null) {
            memory = new Memory();
            swipeLayout.addSwipeListener(memory);
            swipeLayout.setTag(resId, memory);
        }
        memory.position = position;
        if (!mShownLayouts.contains(swipeLayout)) {
            mShownLayouts.add(swipeLayout);
        }
        if (mOpenPositions.contains(position)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    public void closeAllItems() {
        mOpenPositions.clear();
        for (SwipeLayout layout : mShownLayouts) {
            layout.close();
        }
    }

    private void closeAllExcept(SwipeLayout keep) {
        for (SwipeLayout layout : mShownLayouts) {
            if (layout != keep) {
                layout.close();
            }
        }
    }

    /** Per-row listener that records the row's position as open or closed. */
    private class Memory extends SimpleSwipeListener {
        int position = -1;

        @Override
        public void onStartOpen(SwipeLayout layout) {
            closeAllExcept(layout);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            mOpenPositions.clear();
            closeAllExcept(layout);
            mOpenPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenPositions.remove(position);
        }
    }
}
