/*
 * A ViewPager whose page swiping can be switched off through the public swipeable flag or the
 * swipeable XML attribute. When the flag is false, both touch handlers return false without
 * calling the ViewPager logic, so the pager neither intercepts nor consumes touches. A static
 * counter, changed under the class lock, rises in each constructor and falls in finalize.
 */
package de.quadato.common.views.wizardviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.quadato.common.R;

public class WizardViewPager extends ViewPager {

    /**
     * Counts instances created but not yet finalized; every change happens inside a lock on
     * WizardViewPager.class.
     */
    public static int instanceCount = 0;

    @Override
    public void finalize() throws Throwable {
        synchronized (WizardViewPager.class) {
            WizardViewPager.instanceCount--;
            new StringBuilder().append("ViewPagerInstances: ").append(WizardViewPager.instanceCount);
        }
        super.finalize();
    }

    public WizardViewPager(Context context) {
        super(context);
        synchronized (WizardViewPager.class) {
            WizardViewPager.instanceCount++;
            new StringBuilder().append("ViewPagerInstances: ").append(WizardViewPager.instanceCount);
        }
        this.swipeable = true;
    }

    public WizardViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        synchronized (WizardViewPager.class) {
            WizardViewPager.instanceCount++;
            new StringBuilder().append("ViewPagerInstances: ").append(WizardViewPager.instanceCount);
        }

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.WizardViewPager);
        try {
            // Defaults to true when the attribute is absent; if reading it throws, the catch
            // leaves the field at false.
            this.swipeable = a.getBoolean(R.styleable.WizardViewPager_swipeable, true);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    public int getCurrentItem() {
        return super.getCurrentItem();
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When not swipeable, super is never called and false is returned, so child views keep
        // receiving the whole gesture.
        return this.swipeable && super.onInterceptTouchEvent(motionEvent);
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // When not swipeable, the event is reported as not consumed, so no page drag starts.
        return this.swipeable && super.onTouchEvent(motionEvent);
    }

    public void setAdapter(@Nullable PagerAdapter pagerAdapter) {
        super.setAdapter(pagerAdapter);
    }

    /**
     * Read on every touch event, so a change takes effect with the next event.
     */
    public boolean swipeable;

}
