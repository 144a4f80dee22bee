/*
 * Turns the raw touch events of a view into gesture callbacks: down, up, cancel, tap, double tap,
 * long press, move, directional swipe and pinch scaling. onTouch gives each event first to a
 * ScaleGestureDetector and then, unless a zoom is under way, to a GestureDetector. Both detectors
 * report to one nested DoubleTapListener, which holds this object and the touched view through
 * weak references and forwards to the overridable on* methods here. The shared zooming flag is set
 * and cleared by the scale callbacks, and while it is true onTouch consumes events before the
 * gesture detector sees them. Fling limits are kept on a 1 to 10 scale and turned into pixels per
 * second using the device's maximum fling velocity.
 */
package de.quadato.common.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class GenericGestureListener implements GestureListener, View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public final int tapTimeout;
    /**
     * Device's scaled maximum fling velocity in pixels per second, the base of the 1 to 10 scale
     * conversions.
     */
    public final int maxFlingVelocity;
    /**
     * A quarter of the shorter side of the full display in pixels, as computed by
     * computeSwipeThreshold.
     */
    public final int swipeThreshold;

    public final DoubleTapListener doubleTapListener;

    /**
     * SwipeDirections value; onFling reports nothing when it is zero or below, and only the exact
     * values 1, 2 and 3 can produce a swipe.
     */
    public int allowSwipe;
    public boolean allowZoom = false;
    public boolean enabled = true;
    /**
     * True from an accepted onScaleBegin until the scale ends or zoom is found disabled; while
     * true, onTouch returns true without running the gesture detector.
     */
    public boolean zooming;
    public float minimumFlingVelocity = 5; // the minimum velocity required for a fling to be recognized; values: 1-10
    public float maximumFlingVelocity = 10; // the maximum velocity allowed for a fling to be recognized; values: 1-10

    public GenericGestureListener(@NonNull final Context context) {
        this(context, SwipeDirections.SWIPE_ALLOW_ALL, false);
    }

    public GenericGestureListener(@NonNull final Context context, @SwipeDirections final int allowSwipe, final boolean allowZoom) {


        // doubleTapListener must be built before the detectors below, because both are constructed
        // with it or with its ScaleListener.
        swipeThreshold = computeSwipeThreshold(context);
        doubleTapListener = new GenericGestureListener.DoubleTapListener(this);
        gestureDetector = new GestureDetector(context, doubleTapListener);
        gestureDetector.setIsLongpressEnabled(true);
        scaleDetector = new ScaleGestureDetector(context, DoubleTapListener.readScaleListener(doubleTapListener));
        // Quick scale is off, so a double tap followed by a drag stays with the gesture detector's
        // double-tap path instead of starting a scale.
        scaleDetector.setQuickScaleEnabled(false);
        // setStylusScaleEnabled exists only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scaleDetector.setStylusScaleEnabled(false);
        }
        tapTimeout = ViewConfiguration.getTapTimeout();
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

        this.allowSwipe = allowSwipe;
        setAllowZoom(allowZoom);
    }

    /**
     * getRealSize gives the whole display including system bars, so the result does not depend on
     * the app window; a 1080 x 2340 display gives 1080 / 4 = 270.
     */
    public final int computeSwipeThreshold(@NonNull final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics (metrics);
        Point realSize = new Point();
        display.getRealSize(realSize);
        return Math.min(realSize.x, realSize.y) / 4;
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getAllowSwipe() {
        return allowSwipe;
    }

    @Override
    public void setAllowSwipe(@SwipeDirections final int allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    @Override
    public boolean getAllowZoom() {
        return allowZoom;
    }

    @Override
    public void setAllowZoom(final boolean allowZoom) {
        this.allowZoom = allowZoom;
    }

    @Override
    public float getMinimumFlingVelocity() {
        return minimumFlingVelocity;
    }

    @Override
    public void setMinimumFlingVelocity(@FlingVelocity final float minimumFlingVelocity) {
        // Clamped to 1..10 at run time as well, since the annotation is only a lint hint: 0
        // becomes 1, 12.5 becomes 10, 3.5 stays.
        this.minimumFlingVelocity = Math.min(10, Math.max(1, minimumFlingVelocity));
    }

    @Override
    public float getMaximumFlingVelocity() {
        return maximumFlingVelocity;
    }

    @Override
    public void setMaximumFlingVelocity(@FlingVelocity final float maximumFlingVelocity) {
        this.maximumFlingVelocity = Math.min(10, Math.max(1, maximumFlingVelocity));
    }

    /**
     * Maps a scale value v to (v + 1) twelfths of the device maximum; with maxFlingVelocity 8000,
     * v = 1 gives round(2 * 666.67) = 1333 and v = 10 gives 7333, so even the top value stays
     * below the device limit. The 12f keeps the division in floating point.
     */
    public int flingVelocityToPixelsPerSecond(final float flingVelocity) {
        return Math.round((flingVelocity + 1) * (maxFlingVelocity / 12f));
    }

    /**
     * Inverse of flingVelocityToPixelsPerSecond, without rounding or clamping: 4000 px/s with a
     * maximum of 8000 gives 4000 / 666.67 - 1 = 5.
     */
    public float pixelsPerSecondToFlingVelocity(final int pixelsPerSecond) {
        return (pixelsPerSecond / (maxFlingVelocity / 12f)) - 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(@NonNull final View view, @NonNull final MotionEvent event) {
        if(!enabled) {
            return false;
        }

        // The view is rebound on every event, so callbacks name the view being touched now and one
        // listener can serve several views.
        DoubleTapListener.bindView(doubleTapListener, view);
        // The scale detector sees every event, even while the gesture detector is bypassed, so it
        // can track pointers and end the scale properly.
        scaleDetector.onTouchEvent(event);
        // zooming may have just been set by onScaleBegin inside the call above; consuming here
        // keeps scroll and fling from being reported during a pinch.
        boolean consumed = zooming;

        if(consumed) {
            return true;
        }

        boolean notifyUp = false;
        // getAction is not masked, so secondary-pointer actions carry index bits and match none of
        // these cases.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Cancel and outside events report onCancel before the gesture detector handles the
            // event.
            case MotionEvent.ACTION_CANCEL:
                doubleTapListener.notifyCancel(event);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                doubleTapListener.notifyCancel(event);
                break;
            case MotionEvent.ACTION_UP:
                // only check in case of one pointer
                notifyUp = event.getPointerCount() == 1;
                break;
        }
        consumed = gestureDetector.onTouchEvent(event);
        // onUp comes after the gesture detector, so a fling raised by this same up event is
        // reported first.
        if(notifyUp) {
            doubleTapListener.notifyUp(event);
        }
        // DoubleTapListener.onDown returns true, so the down is consumed and the view keeps
        // receiving the rest of the stream.
        return consumed;
    }

    /**
     * Bridge from both detectors to the outer listener; each callback does nothing when the outer
     * listener or the view has been collected.
     */
    public static class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        public final WeakReference<GenericGestureListener> listener;
        public WeakReference<View> view;
        public final ScaleListener scaleListener;
        /**
         * Last raw screen position seen by onDown or onScroll, from which onScroll derives its own
         * deltas instead of using the detector's distance values.
         */
        public final PointF lastPoint;

        public DoubleTapListener(@NonNull final GenericGestureListener listener) {
            this.listener = new WeakReference<>(listener);
            scaleListener = new ScaleListener(this);
            lastPoint = new PointF();
        }

        /**
         * Forwards the three scale callbacks to the enclosing DoubleTapListener, which is the
         * object actually handed to the ScaleGestureDetector.
         */
        public static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public final DoubleTapListener tapListener;

            public ScaleListener(@NonNull final DoubleTapListener tapListener) {
                this.tapListener = tapListener;
            }

            @Override
            public boolean onScaleBegin(final ScaleGestureDetector detector) {
                return tapListener.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                return tapListener.onScale(detector);
            }

            @Override
            public void onScaleEnd(final ScaleGestureDetector detector) {
                tapListener.onScaleEnd(detector);
            }
        }

        public void notifyCancel(@NonNull final MotionEvent event) {
            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l != null && v != null) {
                l.onCancel(v);
            }
        }

        public void notifyUp(final MotionEvent event) {
            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l != null && v != null) {
                l.onUp(v);
            }
        }

        /**
         * A new weak reference is made only when the view changes; the old one is cleared first.
         */
        public final void setCurrentView(@NonNull final View view) {
            if(this.view != null) {
                if(view != this.view.get()) {
                    this.view.clear();
                    this.view = new WeakReference<>(view);
                }
            } else {
                this.view = new WeakReference<>(view);
            }
        }

        @Override
        public boolean onDown(@NonNull final MotionEvent event) {
            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l != null && v != null) {
                // Stores the raw start point so the first onScroll delta is measured from the down
                // position.
                lastPoint.set(event.getRawX(), event.getRawY());
                l.onDown(v, event.getX(), event.getY());
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(@NonNull final MotionEvent event) {
            // Runs for each event of the second tap (down, move and up), so onDown is reported and
            // lastPoint reset for each of them.
            return onDown(event);
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull final MotionEvent event) {
            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l != null && v != null) {
                l.onTap(v);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(@NonNull final MotionEvent event) {
            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l != null && v != null) {
                l.onDoubleTap(v);
            }
            return true;
        }

        @Override
        public boolean onScroll(final MotionEvent event1, @NonNull final MotionEvent event2, final float distanceX, final float distanceY) {
            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l != null && v != null) {
                // Change since the previous down or scroll, in screen pixels; moving from (100,
                // 200) to (130, 190) gives dx 30 and dy -10.
                final float dx = event2.getRawX() - lastPoint.x;
                final float dy = event2.getRawY() - lastPoint.y;
                lastPoint.set(event2.getRawX(), event2.getRawY());
                l.onMove(v, event2.getX(), event2.getY(), dx, dy);
            }
            return true;
        }

        @Override
        public boolean onFling(
                @NonNull final MotionEvent event1, @NonNull final MotionEvent event2, final float velocityX, final float velocityY) {

            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l == null || v == null) {
                return true;
            }
            // SWIPE_ALLOW_NONE, or any value below it, consumes the fling without reporting a
            // swipe.
            if(readAllowSwipe(l) <= 0) {
                return true;
            }

            final float x = Math.abs(velocityX);
            final float y = Math.abs(velocityY);
            // The 1 to 10 setting is converted to pixels per second; the default 5 with a device
            // maximum of 8000 gives 4000.
            final float minimumFlingVelocity = l.flingVelocityToPixelsPerSecond(readMinimumFlingVelocity(l));

            // The faster axis must reach the minimum before any direction is checked.
            float velocity = Math.max(x, y);
            if(velocity >= minimumFlingVelocity) {
                // Only exact matches are handled; any other positive value falls through and
                // returns true.
                switch(readAllowSwipe(l)) {
                    case GestureListener.SwipeDirections.SWIPE_ALLOW_HORIZONTAL:
                        if(x >= minimumFlingVelocity) {
                            // The reported speed is capped at the converted maximum and then
                            // truncated to int by the cast.
                            velocity = Math.min(x, l.flingVelocityToPixelsPerSecond(readMaximumFlingVelocity(l)));
                            // Direction comes from the raw start and end positions, not from the
                            // sign of the velocity.
                            if(event1.getRawX() < event2.getRawX()) {
                                l.onSwipe(v, GestureListener.SwipeDirection.SWIPE_RIGHT, (int)velocity);
                            } else {
                                l.onSwipe(v, GestureListener.SwipeDirection.SWIPE_LEFT, (int)velocity);
                            }
                            // Returns false once a swipe has been reported and true in every other
                            // case.
                            return false;
                        }
                        break;
                    case GestureListener.SwipeDirections.SWIPE_ALLOW_VERTICAL:
                        if(y >= minimumFlingVelocity) {
                            velocity = Math.min(y, l.flingVelocityToPixelsPerSecond(readMaximumFlingVelocity(l)));
                            if(event1.getRawY() < event2.getRawY()) {
                                l.onSwipe(v, GestureListener.SwipeDirection.SWIPE_BOTTOM, (int)velocity);
                            } else {
                                l.onSwipe(v, GestureListener.SwipeDirection.SWIPE_TOP, (int)velocity);
                            }
                            return false;
                        }
                        break;
                    case GestureListener.SwipeDirections.SWIPE_ALLOW_ALL:
                        // The axis is chosen by the larger raw displacement, and ties go vertical;
                        // with dx 300 and dy 120 the horizontal velocity alone must pass the
                        // minimum, otherwise nothing is reported even if the vertical velocity is
                        // high.
                        if(Math.abs(event1.getRawX() - event2.getRawX()) > Math.abs(event1.getRawY() - event2.getRawY())) {
                            if(x >= minimumFlingVelocity) {
                                velocity = Math.min(x, l.flingVelocityToPixelsPerSecond(readMaximumFlingVelocity(l)));
                                if(event1.getRawX() < event2.getRawX()) {
                                    l.onSwipe(v, GestureListener.SwipeDirection.SWIPE_RIGHT, (int)velocity);
                                } else {
                                    l.onSwipe(v, GestureListener.SwipeDirection.SWIPE_LEFT, (int)velocity);
                                }
                                return false;
                            }
                        } else if(y >= minimumFlingVelocity) {
                            velocity = Math.min(y, l.flingVelocityToPixelsPerSecond(readMaximumFlingVelocity(l)));
                            if(event1.getRawY() < event2.getRawY()) {
                                l.onSwipe(v, GestureListener.SwipeDirection.SWIPE_BOTTOM, (int)velocity);
                            } else {
                                l.onSwipe(v, GestureListener.SwipeDirection.SWIPE_TOP, (int)velocity);
                            }
                            return false;
                        }
                        break;
                }
            }

            return true;
        }

        @Override
        public void onLongPress(@NonNull final MotionEvent event) {
            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l != null && v != null) {
                l.onLongPress(v);
            }
        }

        @Override
        public boolean onScaleBegin(@NonNull final ScaleGestureDetector detector) {
            final GenericGestureListener l = getListener();
            final View v = getView();
            if(l != null && v != null) {
                // zooming is set only when zoom is allowed; returning true in either case keeps
                // the detector tracking, so onScale keeps arriving.
                if(readAllowZoom(l)) {
                    setZooming(l, true);
                    l.onBeginScale(v, detector);
                }
            }

            return true;
        }

        @Override
        public boolean onScale(@NonNull final ScaleGestureDetector detector) {
            final GenericGestureListener l = getListener();
            final View v = getView();

            if(l != null && v != null) {
                // If zoom is turned off during a pinch, the scale is ended once and zooming is
                // cleared, so later events reach the gesture detector again.
                if(readZooming(l)) {
                    if(readAllowZoom(l)) {
                        l.onScale(v, detector);
                    } else {
                        setZooming(l, false);
                        l.onEndScale(v, detector);
                    }
                }
            }

            return true;
        }

        @Override
        public void onScaleEnd(@NonNull final ScaleGestureDetector detector) {
            final GenericGestureListener l = getListener();
            final View v = getView();
            if(l != null && v != null) {
                // onEndScale is reported only after a reported begin, which keeps begin and end
                // paired.
                if(readZooming(l)) {
                    setZooming(l, false);
                    l.onEndScale(v, detector);
                }
            }

        }

        @Nullable
        public final GenericGestureListener getListener() {
            return listener.get();
        }

        @Nullable
        public final View getView() {
            return (this.view != null ? this.view.get() : null);
        }

        public static void bindView(@NonNull final DoubleTapListener listener, @NonNull final View view) {
            listener.setCurrentView(view);
        }

        @NonNull
        public static ScaleListener readScaleListener(@NonNull final DoubleTapListener listener) {
            return listener.scaleListener;
        }
    }

    /**
     * Static accessors through which DoubleTapListener reads and writes the outer listener's
     * state.
     */
    public static boolean readAllowZoom(@NonNull final GenericGestureListener listener) {
        return listener.allowZoom;
    }

    public static int readAllowSwipe(@NonNull final GenericGestureListener listener) {
        return listener.allowSwipe;
    }

    public static void setZooming(@NonNull final GenericGestureListener listener, final boolean zooming) {
        listener.zooming = zooming;
    }

    public static boolean readZooming(@NonNull final GenericGestureListener listener) {
        return listener.zooming;
    }

    public static float readMinimumFlingVelocity(@NonNull final GenericGestureListener listener) {
        return listener.minimumFlingVelocity;
    }

    public static float readMaximumFlingVelocity(@NonNull final GenericGestureListener listener) {
        return listener.maximumFlingVelocity;
    }

    @Override
    public boolean isZooming() {
        return zooming;
    }

    /**
     * The gesture callbacks below do nothing here; a subclass overrides the ones it needs.
     */
    @Override
    public void onTap(@NonNull final View view) {
    }

    @Override
    public void onLongPress(@NonNull final View view) {
    }

    @Override
    public void onDoubleTap(@NonNull final View view) {
    }

    @Override
    public void onDown(@NonNull final View view, final float x, final float y) {
    }

    @Override
    public void onUp(@NonNull final View view) {
    }

    @Override
    public void onCancel(@NonNull final View view) {
    }

    @Override
    public void onMove(@NonNull final View view, final float x, final float y, final float dx, final float dy) {
    }

    @Override
    public void onSwipe(@NonNull final View view, @SwipeDirection final int direction, @IntRange(from = 1) final int speedPixelSecond) {
    }

    @Override
    public void onScale(@NonNull final View v, @NonNull final ScaleGestureDetector detector) {
    }

    @Override
    public void onBeginScale(@NonNull final View v, @NonNull final ScaleGestureDetector detector) {
    }

    @Override
    public void onEndScale(@NonNull final View v, @NonNull final ScaleGestureDetector detector) {
    }
}
