/*
 * Plain scroll view whose scrolling can be switched off at run time through setScrollingEnabled.
 * While off, it neither intercepts child touches nor accepts a new gesture's down event.
 * isScrollable reports the same flag.
 */
package de.quadato.common.views.customscrollview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.Keep;

import de.quadato.common.types.EnableScrollView;

/**
 * custom Scrollview which can be deactivated with {@link de.quadato.common.types.EnableScrollView#setScrollingEnabled(boolean)} method
 */
@Keep
public class CustomScrollView extends ScrollView implements EnableScrollView {
    /**
     * True after each constructor; only setScrollingEnabled changes it.
     */
    private boolean scrollingEnabled;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollingEnabled = true;
    }

    public CustomScrollView(Context context) {
        super(context);
        scrollingEnabled = true;
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollingEnabled = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the down event is filtered, so disabling takes effect from the next gesture rather
        // than the current one.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        }

        if (scrollingEnabled) {
            return super.onTouchEvent(ev);
        }

        // Declining the down event leaves the rest of the gesture to other views.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, touches are left to the children instead of being taken for scrolling.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);

    }

    @Override
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean isScrollable() {
        return scrollingEnabled;
    }
}
