package de.quadato.common.views.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.databinding.BindingAdapter;

/**
 * The scroll wheel number picker of io.github.ShawnLin013:number-picker, with the members the
 * date, week and time pickers use on top: sizes in any unit, a horizontal padding, a minimum and
 * maximum width, and a listener that receives this type. Setting the value never notifies the
 * listener; only the user's scrolling does.
 */
public class NumberPicker extends com.shawnlin.numberpicker.NumberPicker {

    /**
     * Told when the user changes the value.
     */
    public interface OnValueChangeListener extends com.shawnlin.numberpicker.NumberPicker.OnValueChangeListener {

        void onValueChange(NumberPicker picker, int oldVal, int newVal);

        @Override
        default void onValueChange(com.shawnlin.numberpicker.NumberPicker picker, int oldVal, int newVal) {
            onValueChange((NumberPicker) picker, oldVal, newVal);
        }
    }

    /**
     * The largest width in pixels this picker measures to, or 0 for no limit.
     */
    public int maximumSize;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @BindingAdapter("number")
    public static void SetNumber(NumberPicker picker, int number) {
        if (picker != null && picker.getValue() != number) {
            picker.setValue(number);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maximumSize > 0) {
            final int mode = MeasureSpec.getMode(widthMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maximumSize, MeasureSpec.AT_MOST);
            } else if (MeasureSpec.getSize(widthMeasureSpec) > maximumSize) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maximumSize, mode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param maximumSize The largest width in pixels; 0 or less removes the limit.
     */
    public void setMaximumSize(int maximumSize) {
        this.maximumSize = Math.max(0, maximumSize);
        requestLayout();
    }

    /**
     * @param minimumSize The smallest width in pixels.
     */
    public void setMinimumSize(int minimumSize) {
        setMinimumWidth(minimumSize);
        requestLayout();
    }

    /**
     * Sets the padding left and right of the numbers.
     */
    public void setPadding(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    public void setSelectedTextSize(int unit, float size) {
        setSelectedTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
    }

    public void setTextSize(int unit, float size) {
        setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
    }

    /**
     * Sets the value without telling the listener, as {@link #setValue(int)} does; a value past the
     * bounds wraps when the wheel wraps, else it is clamped.
     */
    public void setValueSilently(int value) {
        setValue(value);
    }
}
