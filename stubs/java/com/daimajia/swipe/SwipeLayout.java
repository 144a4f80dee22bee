/*
 * Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout), which no registry here serves.
 * Written from its callers (the message rows of HomeFragment): the last child is the surface and
 * slides sideways with the finger; the first child lies behind it at the right edge and holds the
 * row's actions. Releasing past half the actions' width opens the row, else it closes; listeners
 * hear when opening or closing starts and ends.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /**
     * The library's SwipeListener also declares onUpdate and onHandRelease, but this stub's has
     * only these four callbacks, so no listener hears drag offsets or the release of the finger.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);
        void onOpen(SwipeLayout layout);
        void onStartClose(SwipeLayout layout);
        void onClose(SwipeLayout layout);
    }

    private enum Status { Close, Opening, Open, Closing }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    private boolean swipeEnabled = true;
    /** Set while a close asked not to notify runs; the listeners hear nothing until the row is shut. */
    private boolean silent;
    private Status status = Status.Close;
    private float downX, downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes reach only FrameLayout, so the library's drag edge and show mode settings are
     * never read. This stub always reveals one actions view from the right edge, while the library
     * can drag toward any of the four edges and either pull out or lay down the hidden view.
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * Slides the surface back over the actions.
     * @param smooth animate the way back rather than jump
     * @param notify tell the listeners that the row closes
     */
    public void close(boolean smooth, boolean notify) {
        final View surface = getSurfaceView();
        if (surface == null) return;
        if (smooth) {
            silent = !notify;
            setStatus(Status.Closing);
            if (dragHelper.smoothSlideViewTo(surface, getPaddingLeft(), surface.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                setStatus(Status.Close);
            }
        } else {
            surface.offsetLeftAndRight(getPaddingLeft() - surface.getLeft());
            if (notify) {
                setStatus(Status.Closing);
                setStatus(Status.Close);
            } else {
                status = Status.Close;
            }
            invalidate();
        }
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getRevealWidth() {
        final View bottom = getBottomView();
        return bottom != null ? bottom.getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final View surface = getSurfaceView();
        final int offset = surface != null ? surface.getLeft() - getPaddingLeft() : 0;
        super.onLayout(changed, left, top, right, bottom);
        final View bottomView = getBottomView();
        if (bottomView != null) {
            final int r = right - left - getPaddingRight();
            bottomView.layout(r - bottomView.getMeasuredWidth(), bottomView.getTop(), r, bottomView.getBottom());
        }
        if (surface != null && offset != 0) surface.offsetLeftAndRight(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragHelper.processTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                final float dx = ev.getX() - downX, dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                dragHelper.processTouchEvent(ev);
                return false;
            default:
                dragHelper.processTouchEvent(ev);
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getBottomView() == null) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setStatus(Status next) {
        if (status == next) return;
        status = next;
        if (silent) {
            if (next == Status.Close) silent = false;
            return;
        }
        for (SwipeListener l : new ArrayList<>(listeners)) {
            switch (next) {
                case Opening: l.onStartOpen(this); break;
                case Open: l.onOpen(this); break;
                case Closing: l.onStartClose(this); break;
                case Close: l.onClose(this); break;
            }
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return swipeEnabled && child == getSurfaceView();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int start = getPaddingLeft();
            return Math.max(start - getRevealWidth(), Math.min(start, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getRevealWidth();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            final int start = getPaddingLeft();
            if (dx < 0 && (status == Status.Close || status == Status.Closing)) setStatus(Status.Opening);
            else if (dx > 0 && (status == Status.Open || status == Status.Opening)) setStatus(Status.Closing);
            if (left == start) setStatus(Status.Close);
            else if (left == start - getRevealWidth()) setStatus(Status.Open);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            final int start = getPaddingLeft();
            final int reveal = getRevealWidth();
            final boolean open = xvel < 0 || (xvel == 0 && start - releasedChild.getLeft() > reveal / 2);
            if (dragHelper.settleCapturedViewAt(open ? start - reveal : start, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    }
}
