/*
 * A ScrollView that settles on fixed vertical stops once the user lets go. After each layout in
 * which the bounds changed or a relayout was forced, onLayout posts CalculateRunnable, and
 * updateStops turns the single child's layout into a sorted stops array. The stops come either
 * from the heights of the child's direct children or, if stop views are registered, from those
 * views' positions. A touch release without a fling snaps at once. A fling snaps from
 * computeScroll once it has nearly stopped. Both use findSnapTarget, where -1 means scroll to the
 * end.
 */
package de.quadato.common.views.snapscrollview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.EnableScrollView;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SnapScrollView extends ScrollView implements EnableScrollView {

    public static final String TAG = SnapScrollView.class.getSimpleName();

    @Nullable
    public OnScrollListener scrollListener;
    @Nullable
    public CalculateRunnable calculateRunnable;

    /**
     * Sorted scroll offsets to snap to, null until updateStops first runs with exactly one child;
     * findSnapTarget treats fewer than two entries as "snap to 0".
     */
    public int[] stops;
    /**
     * Height of the single child, used both to detect the bottom and as the scroll target when
     * findSnapTarget returns -1.
     */
    public int contentHeight;
    public boolean atTop = true;
    public int snapMargin;
    public boolean flinging;
    /**
     * Distance scrolled in the previous computeScroll frame, compared with the current one to tell
     * when a fling is slowing down.
     */
    public int scrollDelta;

    public OnTopChangedListener onTopChangedListener;

    public SnapScrollView(Context context) {
        this(context, null);
    }

    public SnapScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnapScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMeasureAllChildren(true);
        setSmoothScrollingEnabled(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.requestFocus();
        this.readAttributes(context, attrs, defStyle);
    }

    /**
     * Unlike the other constructors, this one turns overscroll off and neither changes
     * focusability nor requests focus.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SnapScrollView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setMeasureAllChildren(true);
        setSmoothScrollingEnabled(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.readAttributes(context, attrs, defStyle);
    }

    public final ConcurrentArrayList<View> stopViews = new ConcurrentArrayList<>();

    /**
     * Walks the children recursively and returns each stop view's top as an offset in the
     * outermost group, where parentOffset is the y of parent within it. A stop view's own
     * descendants are not searched, and children with no relative position are skipped.
     */
    public static int[] collectStops(final ViewGroup parent, final int parentOffset, final List<View> stopViews) {
        int childCount = parent.getChildCount();
        final List<Integer> stops = new ArrayList<>();
        View currentChild;
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            currentChild = parent.getChildAt(childIndex);
            Point p = ViewUtil.GetRelativePosition(parent, currentChild);
            if (p != null) {
                if (stopViews.contains(currentChild)) {
                    stops.add(p.y + parentOffset);
                } else if (currentChild instanceof ViewGroup) {
                    // Nested offsets add up: each group level contributes its laid-out y, which
                    // already includes its top margin.
                    int currentParentOffset = parentOffset + p.y;
                    int[] nestedStops = collectStops((ViewGroup) currentChild, currentParentOffset, stopViews);
                    for (int s : nestedStops) {
                        stops.add(s);
                    }
                }
            }
        }
        return CollectionsUtil.ToArray(stops);
    }

    /**
     * Same walk as collectStops at offset zero, but 0 is always added when missing, so the top of
     * the content is always a stop.
     */
    public static int[] getStopPositions(final ViewGroup parent, final List<View> stopViews) {
        final Integer zero = 0;
        int childCount = parent.getChildCount();
        final List<Integer> stops = new ArrayList<>();
        View currentChild;
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            currentChild = parent.getChildAt(childIndex);
            Point p = ViewUtil.GetRelativePosition(parent, currentChild);
            if (p != null) {
                if (stopViews.contains(currentChild)) {
                    stops.add(p.y + zero);
                } else if (currentChild instanceof ViewGroup) {
                    int currentParentOffset = zero + p.y;
                    int[] nestedStops = collectStops((ViewGroup) currentChild, currentParentOffset, stopViews);
                    for (int s : nestedStops) {
                        stops.add(s);
                    }
                }
            }
        }
        if (!stops.contains(zero)) {
            stops.add(zero);
        }
        return CollectionsUtil.ToArray(stops);
    }

    @Override
    public void computeScroll() {
        // Reading the scroll before and after super.computeScroll gives how far this frame moved.
        int oldY = getScrollY();
        super.computeScroll();
        int newY = getScrollY();
        int oldDelta = scrollDelta;
        scrollDelta = Math.abs(oldY - newY);
        // The fling counts as finished once a frame moves 3 px or less and less than the frame
        // before; for example deltas 10, 5, 3 trigger the snap at 3. The flag is cleared first so
        // the snap's own smooth scroll does not trigger it again.
        if (flinging && scrollDelta <= 3 && scrollDelta < oldDelta) {
            flinging = false;
            int snapTarget = findSnapTarget(newY);
            if (snapTarget != -1) {
                smoothScrollTo(0, snapTarget);
            } else {
                smoothScrollTo(0, contentHeight);
            }
        }

    }

    /**
     * Maps a scroll position to the stop to settle on; -1 means scroll to contentHeight. Example
     * with stops [0, 400, 1000], height 500, content 2000: 150 is within half of the first gap, so
     * it gives 0. 600 falls in 200..700 around 400, so it gives 400. 800 falls in 700..1000 around
     * the last stop, so it gives 1000. 1200 matches no stop, so it gives -1.
     */
    public final int findSnapTarget(int scrollYPosition) {
        if (this.stops == null || this.stops.length < 2) {
            return 0;
        }
        // Once the viewport's bottom reaches the content's end, stay at the bottom instead of
        // snapping back.
        if (scrollYPosition > 0 && this.getHeight() + scrollYPosition >= this.contentHeight) {
            return -1;
        }
        if (scrollYPosition <= this.stops[1] / 2 && this.getHeight() + scrollYPosition < this.contentHeight) {
            return this.stops[0];
        }
        int snapTarget = 0;
        int this_stop;
        int nextStop;
        int previousStop;
        int i = 1;
        for (; i < this.stops.length; i++) {
            previousStop = this.stops[i - 1];
            if (i < this.stops.length - 1) {
                nextStop = this.stops[i + 1];
            } else {
                nextStop = this.stops[i];
            }
            this_stop = this.stops[i];
            // A stop catches positions up to halfway towards its neighbours
            int snappy_expand_up = this_stop - ((this_stop - previousStop) / 2);
            int sticky_height = (nextStop - this_stop) / 2;
            if (scrollYPosition >= snappy_expand_up && scrollYPosition <= sticky_height + this_stop) {
                snapTarget = this_stop;
                break;
            }
        }
        // The loop ending with i equal to the length means no range matched; that case, like being
        // at the bottom, falls through to -1 or 0.
        if (this.getHeight() + scrollYPosition < this.contentHeight && i != this.stops.length) {
            return snapTarget;
        }
        if (scrollYPosition > 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public void fling(int velocityY) {
        // When scrolling is disabled the fling is dropped and flinging stays false, so no snap
        // follows.
        if (scrollingEnabled) {
            super.fling(velocityY);
            flinging = true;
        }
    }

    /**
     * Set when stops must be recomputed on the next layout even if the bounds did not change;
     * onLayout clears it.
     */
    public boolean layoutPending = false;

    @Override
    public void forceLayout() {
        // Forcing a layout also forces the child's, so its children are measured again before the
        // stops are recalculated.
        layoutPending = true;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child != null) {
                child.forceLayout();
            }
        }
        super.forceLayout();
    }

    public final void updateStops() {
        // Stops are only recalculated with exactly one child, which is cast to ViewGroup;
        // otherwise the previous stops stay.
        if (getChildCount() == 1) {
            ViewGroup child = (ViewGroup) getChildAt(0);
            contentHeight = child.getHeight();

            View view;
            ViewGroup.LayoutParams lp;
            int stopsIndex = 0;
            if (stopViews.size() == 0) {
                // One stop per direct child plus a final stop at the total height; each stop is
                // the sum of the heights and vertical margins of the children above it.
                stops = new int[child.getChildCount() + 1];
                for (int i = 0; i < child.getChildCount(); i++) {
                    view = child.getChildAt(i);
                    stops[i] = stopsIndex;
                    // GONE children add nothing, so they share an offset with the next child and
                    // produce duplicate stops, which this branch keeps.
                    if (view.getVisibility() != View.GONE) {
                        stopsIndex += view.getMeasuredHeight();
                        lp = view.getLayoutParams();
                        if (lp instanceof MarginLayoutParams) {
                            MarginLayoutParams mp = (MarginLayoutParams) lp;
                            stopsIndex += mp.topMargin + mp.bottomMargin;
                        }
                    }
                }

                stops[stops.length - 1] = stopsIndex;

                // Each stop is moved up by snapMargin and clamped at 0; for example children of
                // 100 px with 10/10 margins and 200 px give [0, 120, 320], and a margin of 30
                // gives [0, 90, 290].
                if (snapMargin != 0) {
                    stops = CollectionsUtil.ToArray(
                            CollectionsUtil.Select(
                                    CollectionsUtil.GetIntegerList(stops),
                                    new ParametrizedCallable<Integer, Integer>() {
                                        @Override
                                        public Integer call(Integer parameter) {
                                            return Math.max(0, parameter - snapMargin);
                                        }
                                    }));
                }
                Arrays.sort(stops);
            } else {
                final List<Integer> stopsList = CollectionsUtil.GetList(SnapScrollView.getStopPositions(child, stopViews));
                // Distinct runs after the margin shift because clamping at 0 can make several
                // stops equal.
                final List<Integer> distinctStops = CollectionsUtil.Distinct(snapMargin != 0
                        ? CollectionsUtil.Select(stopsList,
                        new ParametrizedCallable<Integer, Integer>() {
                            @Override
                            public Integer call(Integer parameter) {
                                return Math.max(0, parameter - snapMargin);
                            }
                        })
                        : stopsList);
                Collections.sort(distinctStops, Comparators.IntegerComparator);
                stops = CollectionsUtil.ToArray(distinctStops);
            }
        }

        if (ApplicationContextProvider.IsDebugable()) {
            String[] stopsStringArray = CollectionsUtil.Select(CollectionsUtil.GetList(stops), new ParametrizedCallable<String, Integer>() {
                @Override
                public String call(Integer parameter) {
                    return String.valueOf(parameter);
                }
            }).toArray(new String[]{});
            String stopsString = StringUtil.Join(", ", stopsStringArray);
            int numOfStops = stopsStringArray.length;
            String debugMessage = (numOfStops) + " Stops of " + stopViews.size() + " Views: " + stopsString;
        }
    }

    @UiThread
    public boolean isCompletelyVisible(View view) {
        if (view == null) {
            return false;
        }
        int[] position = new int[2];
        Rect myRect = new Rect();
        this.getHitRect(myRect);
        int[] myPosition = new int[2];
        this.getLocationOnScreen(myPosition);
        myRect.offsetTo(myPosition[0], myPosition[1]);
        view.getLocationOnScreen(position);
        // Only the bottom edge is compared: the hit rect moved to this view's screen position
        // keeps its height, so its bottom is the screen y of this view's lower edge.
        return position[1] + view.getHeight() <= myRect.bottom;
    }

    public final void readAttributes(final Context context, final AttributeSet attributeSet, final int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, de.quadato.common.R.styleable.SnapScrollView);
        try {
            // A missing attribute gives 0, which disables the margin shift in updateStops; the
            // TypedArray is recycled even if reading fails.
            snapMargin = a.getDimensionPixelSize(de.quadato.common.R.styleable.SnapScrollView_snapMargin, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The runnable exists only while attached; onLayout posts it only when it is non-null, so
        // no stops are recomputed while detached.
        calculateRunnable = new CalculateRunnable(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (calculateRunnable != null) {
            // Disposed before the field is cleared, so a copy already posted from onLayout can no
            // longer update a detached view.
            calculateRunnable.dispose();
            calculateRunnable = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // Posting runs updateStops after the layout pass has finished, when the child's heights
        // are final.
        if (changed || layoutPending) {
            layoutPending = false;
            if (calculateRunnable != null) {
                this.post(calculateRunnable);
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        if (scrollListener != null && oldScrollY != scrollY) {
            // The listener fires only on vertical movement, not on horizontal-only changes.
            scrollListener.onScroll(this, scrollY, this.getMaxScrollAmount());
        }
        // onTopChangedListener is notified only when the at-top state flips, not on every scroll.
        boolean atTopNew = scrollY <= 0;
        if (atTopNew != atTop) {
            atTop = !atTop;
            if (onTopChangedListener != null) {
                onTopChangedListener.onTopChanged(atTop);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        }
        int eventAction = ev.getAction();
        // For a fast release, super.onTouchEvent starts the fling through the overridden fling,
        // which sets flinging before the check below; such releases are left to computeScroll.
        boolean ret = super.onTouchEvent(ev);
        if (eventAction == MotionEvent.ACTION_UP && !flinging) {
            int snapTarget = findSnapTarget(getScrollY());
            if (snapTarget != -1) {
                snapTo(snapTarget);
                String debugText = "Snapping to: " + snapTarget;
            } else {
                snapTo(contentHeight);
            }
        }
        return ret;
    }

    public static int getSnapMargin(SnapScrollView snapScrollView) {
        return snapScrollView.snapMargin;
    }

    /**
     * A layout is requested only when the view is laid out and not mid-layout. layoutPending makes
     * that layout recompute the stops with the new margin even though the bounds stay the same.
     */
    public void setSnapMargin(int snapMargin) {
        this.snapMargin = snapMargin;
        if (isLaidOut() && !isInLayout()) {
            layoutPending = true;
            requestLayout();
        }
    }

    /**
     * Created on attach, and posted by onLayout to recompute the stops of the view it holds.
     */
    public static class CalculateRunnable extends WeakRunnable<SnapScrollView> {
        public CalculateRunnable(SnapScrollView object) {
            super(object);
        }

        @Override
        public void run(@NonNull SnapScrollView object) {
            SnapScrollView.refreshStops(object);
        }
    }

    public static void refreshStops(SnapScrollView object) {
        object.updateStops();
    }

    /**
     * Replaces all stop views. When the view is already laid out, the stops are recomputed at
     * once. Otherwise the change waits for the requested layout.
     */
    public void setStopViews(Iterable<View> stopViews) {
        this.stopViews.clear();
        if (stopViews != null) {
            for (View stopView : stopViews) {
                this.stopViews.add(stopView);
            }
        }
        // An empty or null iterable switches updateStops back to stops taken from the heights of
        // the child's direct children.
        if (isLaidOut()) {
            updateStops();
        } else {
            layoutPending = true;
            requestLayout();
        }
    }

    /**
     * Same as the Iterable overload, but a null array is not accepted because Collections.addAll
     * iterates it directly.
     */
    public void setStopViews(final View... stopViews) {
        this.stopViews.clear();
        Collections.addAll(this.stopViews, stopViews);
        if (isLaidOut()) {
            updateStops();
        } else {
            layoutPending = true;
            requestLayout();
        }
    }

    @Override
    public boolean isScrollable() {
        return scrollingEnabled;
    }

    public interface OnScrollListener {
        void onScroll(@NonNull SnapScrollView snapScrollView, final int scrollY, final int maxScrollAmount);
    }

    public void setOnScrollListener(@Nullable final OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public boolean scrollingEnabled = true;

    public interface OnTopChangedListener {
        void onTopChanged(boolean onTop);
    }

    public void setScrolledToTopListener(OnTopChangedListener onScrollStatusListener) {
        this.onTopChangedListener = onScrollStatusListener;
    }

    @Override
    public void setScrollingEnabled(boolean scrollEnabled) {
        this.scrollingEnabled = scrollEnabled;
    }

    private void smoothScrollToY(int yPosition) {
        smoothScrollTo(0, yPosition);
    }

    /**
     * Posting delays the smooth scroll until the current event, such as the touch release in
     * onTouchEvent, has been fully handled by ScrollView.
     */
    public final void snapTo(final int yPosition) {
        post(() -> smoothScrollToY(yPosition));
    }
}
