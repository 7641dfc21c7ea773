/*
 * A banner in which a ViewPager fills a RelativeLayout and shows a page view list supplied by the
 * caller. The banner can add a rotation transition and change the page-change duration by swapping
 * the pager's private Scroller through reflection. dispatchTouchEvent sees every gesture before
 * the pager does. If the user drags toward the next page while already on the last page, it posts
 * OnLastItemTouch once per gesture.
 */
package com.telvolio.webapp.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 引导页轮播：ViewPager + 切换效果 + 切换时长，最后一页继续向左滑动时回调OnLastItemTouch
 */
public class BGABanner extends RelativeLayout {

    public enum TransitionEffect {
        Rotate
    }

    public interface OnLastItemTouch {
        void onLastTouch();
    }

    private final ViewPager mViewPager;
    private final int mTouchSlop;
    private List<View> mViews = new ArrayList<View>();
    private OnLastItemTouch mOnLastItemTouch;
    private float mDownX;
    private float mDownY;
    /**
     * Guards the callback so it fires at most once between an ACTION_DOWN and the next.
     */
    private boolean mLastTouchFired;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViews(List<View> views) {
        // The list is kept by reference, not copied, so the adapter reads it live. A null list
        // becomes an empty list, which gives zero pages.
        mViews = views == null ? new ArrayList<View>() : views;
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, so instantiateItem returns the view
                // itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        mViewPager.setPageTransformer(true, transformer);
    }

    /**
     * Rotate：以底边中点为轴旋转
     */
    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Pages fully off screen are reset to no rotation. A visible page turns by up to
                // 15 degrees about its bottom centre; for example, position -0.5, a page half gone
                // to the left, gives -7.5 degrees.
                if (position < -1 || position > 1) {
                    view.setRotation(0f);
                } else {
                    view.setPivotX(view.getWidth() * 0.5f);
                    view.setPivotY(view.getHeight());
                    view.setRotation(position * 15f);
                }
            }
        });
    }

    /**
     * 设置页面切换的时长（替换ViewPager内部的Scroller）
     */
    public void setPageChangeDuration(final int duration) {
        try {
            // Reads ViewPager's private mScroller field. If that field is not found, the exception
            // is printed and the pager keeps its default duration.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Quintic ease-out. For example, t 0.5 becomes -0.5, and (-0.5)^5 + 1 =
                    // 0.96875, so most of the distance is covered early.
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    // Both overloads replace whatever duration the pager asks for with the fixed
                    // duration.
                    super.startScroll(startX, startY, dx, dy, duration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnLastItemTouch(OnLastItemTouch onLastItemTouch) {
        mOnLastItemTouch = onLastItemTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastTouchFired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 在最后一页向左（下一页方向）滑动
                float dx = mDownX - ev.getX();
                if (!mLastTouchFired && mOnLastItemTouch != null && !mViews.isEmpty()
                        && mViewPager.getCurrentItem() == mViews.size() - 1
                        && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mLastTouchFired = true;
                    // Posting runs the callback after this event has been dispatched, so the pager
                    // still receives the move. The inner null check covers a listener that is
                    // cleared before the callback runs.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOnLastItemTouch != null) {
                                mOnLastItemTouch.onLastTouch();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
        // The event always goes on to the pager; this method only watches the gesture.
        return super.dispatchTouchEvent(ev);
    }
}
