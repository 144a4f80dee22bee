/*
 * Declares the contract GenericGestureListener fulfils: gesture callbacks that name the touched
 * view, switches for enabling, swipe directions and zoom, fling limits on a 1 to 10 scale, and
 * source-only annotations that limit those ints and floats for lint.
 */
package de.quadato.common.gesture;

import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GestureListener {
    /**
     * swipeVelocity is in pixels per second.
     */
    void onSwipe(@NonNull View view, @SwipeDirection int direction, @IntRange(from=1) int swipeVelocity);
    void onTap(@NonNull View view);
    void onLongPress(@NonNull View view);
    void onDown(@NonNull View view, float x, float y);
    void onUp(@NonNull View view);
    void onCancel(@NonNull View view);
    void onDoubleTap(@NonNull View view);
    /**
     * x and y are view-local; dx and dy are the raw screen change since the previous down or move
     * report.
     */
    void onMove(@NonNull View view, float x, float y, float dx, float dy);
    void onScale(@NonNull View v, @NonNull ScaleGestureDetector detector);
    void onBeginScale(@NonNull View v, @NonNull ScaleGestureDetector detector);
    void onEndScale(@NonNull View v, @NonNull ScaleGestureDetector detector);

    int getAllowSwipe();
    void setAllowSwipe(@SwipeDirections int allowSwipe);
    boolean getAllowZoom();
    void setAllowZoom(boolean allowZoom);
    float getMinimumFlingVelocity();
    void setMinimumFlingVelocity(@FlingVelocity float value);
    float getMaximumFlingVelocity();
    void setMaximumFlingVelocity(@FlingVelocity float value);
    boolean isZooming();

    boolean getEnabled();
    void setEnabled(boolean enabled);

    /**
     * Range checked only by lint at compile time; the implementation's setters also clamp at run
     * time.
     */
    @FloatRange(from = 1, to = 10)
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlingVelocity {}

    /**
     * Bit flags, with SWIPE_ALLOW_ALL being horizontal OR vertical, which is 3.
     */
    @IntDef({SwipeDirections.SWIPE_ALLOW_NONE, SwipeDirections.SWIPE_ALLOW_HORIZONTAL, SwipeDirections.SWIPE_ALLOW_VERTICAL, SwipeDirections.SWIPE_ALLOW_ALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwipeDirections {
        int SWIPE_ALLOW_NONE = 0x0;
        int SWIPE_ALLOW_HORIZONTAL = 0x1;
        int SWIPE_ALLOW_VERTICAL = 0x2;
        int SWIPE_ALLOW_ALL = SWIPE_ALLOW_HORIZONTAL | SWIPE_ALLOW_VERTICAL;
    }

    /**
     * Opposite directions on one axis are negatives of each other (LEFT 1, RIGHT -1, TOP 2, BOTTOM
     * -2), so negating a direction reverses it and the absolute value gives the axis.
     */
    @IntDef({SwipeDirection.SWIPE_LEFT, SwipeDirection.SWIPE_RIGHT, SwipeDirection.SWIPE_TOP, SwipeDirection.SWIPE_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwipeDirection {
        int SWIPE_LEFT = 0x1;
        int SWIPE_RIGHT = -SWIPE_LEFT;
        int SWIPE_TOP = 0x2;
        int SWIPE_BOTTOM = -SWIPE_TOP;
    }
}
