/*
 * Handles only a leftward drag that uncovers one bottom view at the right edge, whereas the
 * library's SwipeLayout can also place bottom views on the left, top and bottom edges.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for AndroidSwipeLayout's SwipeLayout: the first child is the bottom
 * view (actions), the last child the surface. Dragging the surface leftwards (ViewDragHelper)
 * reveals the bottom view at the right edge; releasing past half of it (or flinging) opens,
 * otherwise it closes. The bottom view moves in with the surface (PullOut).
 */
public class SwipeLayout extends FrameLayout {

    /**
     * The library's enum also has LayDown, where the bottom view stays put under the surface; here
     * setShowMode ignores its argument.
     */
    public enum ShowMode {
        PullOut
    }

    /**
     * Private here, as is getOpenStatus, while the library makes both public.
     */
    private enum Status {
        Open, Close, Middle
    }

    /**
     * Only three callbacks: the library's listener also declares onStartClose, onUpdate and
     * onHandRelease, and this stub fires no equivalent of them.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    /** Surface offset from its closed place: 0 closed, -bottom width open. */
    private int mSurfaceOffset;
    /** Events since the last Open/Close; the first one of an opening move tells start-open. */
    private int mEventCounter;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, mDragCallback);
    }

    private final ViewDragHelper.Callback mDragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            View surface = getSurfaceView();
            if (surface == null) {
                return false;
            }
            if (child == surface) {
                return true;
            }
            if (child == getBottomView()) {
                // dragging the shown actions moves the surface back
                mDragHelper.captureChildView(surface, pointerId);
            }
            return false;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int closed = getPaddingLeft();
            return Math.max(closed - getDragDistance(), Math.min(left, closed));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            View bottom = getBottomView();
            if (bottom != null && bottom != changedView) {
                bottom.offsetLeftAndRight(dx);
            }
            mSurfaceOffset = left - getPaddingLeft();
            dispatchSwipeEvent(dx < 0);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float minVelocity = mDragHelper.getMinVelocity();
            boolean open;
            if (xvel < -minVelocity) {
                open = true;
            } else if (xvel > minVelocity) {
                open = false;
            } else {
                open = mSurfaceOffset < -getDragDistance() / 2;
            }
            int target = getPaddingLeft() - (open ? getDragDistance() : 0);
            if (mDragHelper.settleCapturedViewAt(target, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    };

    private void dispatchSwipeEvent(boolean opening) {
        if (mSwipeListeners.isEmpty()) {
            return;
        }
        List<SwipeListener> listeners = new ArrayList<SwipeListener>(mSwipeListeners);
        Status status = getOpenStatus();
        mEventCounter++;
        if (mEventCounter == 1 && opening) {
            for (SwipeListener l : listeners) {
                l.onStartOpen(this);
            }
        }
        if (status == Status.Close) {
            for (SwipeListener l : listeners) {
                l.onClose(this);
            }
            mEventCounter = 0;
        } else if (status == Status.Open) {
            for (SwipeListener l : listeners) {
                l.onOpen(this);
            }
            mEventCounter = 0;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getSurfaceView() != null && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getSurfaceView() == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    private void layoutChildren() {
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        int paddingTop = getPaddingTop();
        if (surface == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(getPaddingLeft(), paddingTop, getPaddingLeft() + child.getMeasuredWidth(),
                        paddingTop + child.getMeasuredHeight());
            }
            return;
        }
        int distance = getDragDistance();
        mSurfaceOffset = Math.max(-distance, Math.min(mSurfaceOffset, 0));
        int surfaceLeft = getPaddingLeft() + mSurfaceOffset;
        surface.layout(surfaceLeft, paddingTop, surfaceLeft + surface.getMeasuredWidth(),
                paddingTop + surface.getMeasuredHeight());
        if (bottomView != null) {
            int bottomLeft = surfaceLeft + surface.getMeasuredWidth();
            bottomView.layout(bottomLeft, paddingTop, bottomLeft + bottomView.getMeasuredWidth(),
                    paddingTop + bottomView.getMeasuredHeight());
        }
    }

    /** The last child, or null when there are fewer than two children. */
    public View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    /** The first child, or null when there are fewer than two children. */
    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    /** PullOut is the only mode this replacement has. */
    public void setShowMode(ShowMode mode) {
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null) {
            mSwipeListeners.add(listener);
        }
    }

    private Status getOpenStatus() {
        int distance = getDragDistance();
        if (getSurfaceView() == null || mSurfaceOffset == 0 || distance == 0) {
            return Status.Close;
        }
        if (mSurfaceOffset <= -distance) {
            return Status.Open;
        }
        return Status.Middle;
    }

    public void open() {
        open(true);
    }

    public void close() {
        close(true);
    }

    /** Opens with an animation when smooth, else at once (no events). */
    public void open(boolean smooth) {
        moveTo(-getDragDistance(), smooth);
    }

    /** Closes with an animation when smooth, else at once (no events). */
    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    public void toggle() {
        Status status = getOpenStatus();
        if (status == Status.Open) {
            close();
        } else if (status == Status.Close) {
            open();
        }
    }

    private void moveTo(int offset, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth) {
            if (mDragHelper.smoothSlideViewTo(surface, getPaddingLeft() + offset, surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            mDragHelper.abort();
            mSurfaceOffset = offset;
            mEventCounter = 0;
            layoutChildren();
            invalidate();
        }
    }
}
