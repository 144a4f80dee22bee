/*
 * Horizontal slider built on SliderView that draws a background and a thumb from fixed drawables
 * and adds two-way data binding for an int value plus a thumb visibility flag. setValue,
 * setValueSilently and every tracking update call the stored InverseBindingListener, so bound data
 * follows both committed values and a drag in progress.
 */
package de.quadato.lupusec.views.shutterbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.lupusec.R;
import de.quadato.lupusec.views.SliderView;

public class ShutterBar extends SliderView {
    public boolean showThumb = true;
    public InverseBindingListener valueListener;

    /**
     * Binding pushes use setValueSilently, which still notifies the inverse listener when the
     * value differs from getRealValue.
     */
    @BindingAdapter("value")
    public static void SetValue(ShutterBar view, int value) {
        if (view != null && (value != view.getValue())) {
            view.setValueSilently(value);
        }
    }

    /**
     * Gives -1 when no view is passed.
     */
    @InverseBindingAdapter(attribute = "value", event = "attrValue")
    public static int GetValue(ShutterBar view) {
        if (view != null) {
            return view.getValue();
        }
        return -1;
    }

    /**
     * Overload keyed by attrValue stores the listener that data binding uses to pull the value
     * back.
     */
    @BindingAdapter("attrValue")
    public static void SetValue(ShutterBar view, @Nullable InverseBindingListener newValue) {
        if (view != null) {
            view.setValueInverseBindingListener(newValue);
        }
    }

    private void setValueInverseBindingListener(@Nullable InverseBindingListener valueListener) {
        this.valueListener = valueListener;
    }

    public ShutterBar(Context context) {
        this(context, null);
    }

    public ShutterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShutterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, AppCompatResources.getDrawable(context, R.drawable.timer_bg), AppCompatResources.getDrawable(context, R.drawable.button));
    }

    @Override
    public void doLayout(boolean changed, int left, int top, int right, int bottom) {
        onLayoutHorizontal(changed, left, top, right, bottom);
    }

    /**
     * Replaces View.draw without calling super, so only the horizontal background and, when shown,
     * the thumb are painted.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        drawBackgroundHorizontal(canvas);

        if (showThumb) {
            drawThumbHorizontal(canvas);
        }
    }

    @Override
    public int calcEstimatedTrackingValue(MotionEvent event) {
        return calcEstimatedTrackingValueHorizontal(event);
    }

    @Override
    public boolean isThumbShown() {
        return showThumb;
    }

    @Override
    public void setValue(int value) {
        // Compares with getRealValue, so an unchanged value neither reaches the superclass nor
        // notifies binding.
        if (value != getRealValue()) {
            super.setValue(value);
            if (valueListener != null) {
                valueListener.onChange();
            }
        }
    }

    @Override
    public void dispatchOnTracking(int indexValue) {
        // Notifies binding on every tracking step as well.
        super.dispatchOnTracking(indexValue);
        if (valueListener != null) {
            valueListener.onChange();
        }
    }

    @Override
    public void setValueSilently(int value) {
        if (value != getRealValue()) {
            super.setValueSilently(value);
            if (valueListener != null) {
                valueListener.onChange();
            }
        }
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        // Resource 0 clears the background instead of loading a drawable.
        setBackground(resId != 0 ? AppCompatResources.getDrawable(getContext(), resId) : null);
    }

    @Override
    public void setShowThumb(boolean showThumb) {
        // Only stores the flag, which draw reads on its next pass.
        this.showThumb = showThumb;
    }
}
