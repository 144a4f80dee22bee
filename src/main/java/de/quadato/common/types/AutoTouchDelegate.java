/*
 * Forwards touches to one view and re-reads the view's hit rectangle on each event, so the target
 * area follows the view when it moves or resizes. The base TouchDelegate gets an empty rectangle,
 * and onTouchEvent replaces its logic. A gesture is captured only when ACTION_DOWN lands inside
 * the hit rectangle. Later events of that gesture are rewritten to the view's center, or pushed
 * outside the view once they leave the slop border, and then dispatched. The view is held weakly,
 * so after dispose or garbage collection every event returns false.
 */
package de.quadato.common.types;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * TouchDelegate with automatic configuration
 */
public class AutoTouchDelegate extends TouchDelegate implements Disposable {

    /**
     * Shared rectangle handed to the base constructor; the base bounds are not consulted because
     * onTouchEvent is overridden.
     */
    public static final Rect emptyRect = new Rect();
    public final Rect hitRect;
    public final Rect touchSlopRect;
    public final int touchSlop;
    public WeakReference<View> viewRef;
    /**
     * True from an ACTION_DOWN inside the hit rectangle until ACTION_CANCEL or the next
     * ACTION_DOWN; it decides whether later events of the gesture are forwarded.
     */
    public boolean touchActive;

    /**
     * Constructor
     *
     * @param view the {@link View} to configure a touch delegate for
     */
    public AutoTouchDelegate(View view) {
        super(emptyRect, view);

        this.viewRef = new WeakReference<>(view);
        this.hitRect = new Rect();
        this.touchSlopRect = new Rect();
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public void dispose() {
        if (this.viewRef != null) {
            this.viewRef.clear();
            this.viewRef = null;
        }
    }

    /**
     * Returns the {@link View} associated with this {@link AutoTouchDelegate}
     *
     * @return the {@link View} or null
     */
    @Nullable
    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = false;
        View view = this.getView();
        if (view != null) {
            view.getHitRect(hitRect);
            touchSlopRect.set(hitRect);
            // Grows the hit rectangle by touchSlop on each side. With slop 8 and hit rect
            // (10,10,50,50) the slop rect is (2,2,58,58), so a MOVE at (55,30) still counts as
            // inside while (70,30) does not.
            touchSlopRect.inset(-touchSlop, -touchSlop);
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();

            boolean sendToDelegate = false;
            boolean insideSlop = true;
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    touchActive = sendToDelegate = hitRect.contains(x, y);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP: {
                    sendToDelegate = touchActive;
                    if (sendToDelegate && !touchSlopRect.contains(x, y)) {
                        insideSlop = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    sendToDelegate = touchActive;
                    touchActive = false;
                    break;
                }
            }

            if (sendToDelegate) {
                if (insideSlop) {
                    //we have touched in touch area, dispatch normal delegate action
                    motionEvent.setLocation(view.getWidth() / 2, view.getHeight() / 2);
                } else {
                    //touch left the slop area, move the event off the view so it is ignored
                    motionEvent.setLocation(-touchSlop * 2, -touchSlop * 2);
                }
                // The event object itself is changed by setLocation before dispatch, so the caller
                // sees the rewritten coordinates afterwards.
                handled = view.dispatchTouchEvent(motionEvent);
            }
        }
        return handled;
    }
}
