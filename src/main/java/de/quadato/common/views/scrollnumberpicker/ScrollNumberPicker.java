/*
 * Adds data binding adapters for a two-way value attribute to NumberPicker. SetValue pushes a
 * bound value into the picker, SetListener turns the user's changes into binding events, and
 * GetValue reads the value back after each event.
 */
package de.quadato.common.views.scrollnumberpicker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.views.numberpicker.NumberPicker;

/**
 * A {@link NumberPicker} for settings; its value can be bound two-way.
 */
public class ScrollNumberPicker extends NumberPicker {

    public ScrollNumberPicker(Context context) {
        super(context);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @InverseBindingAdapter(attribute = "value", event = "valueAttrChanged")
    public static int GetValue(ScrollNumberPicker picker) {
        return picker.getValue();
    }

    @BindingAdapter("value")
    public static void SetValue(ScrollNumberPicker picker, int value) {
        // A null picker is ignored, and an equal value is skipped so setValue only runs on a real
        // change.
        if (picker != null && picker.getValue() != value) {
            picker.setValue(value);
        }
    }

    /**
     * The listener is told each time the user changes the value.
     */
    @BindingAdapter("valueAttrChanged")
    public static void SetListener(ScrollNumberPicker picker, @Nullable InverseBindingListener listener) {
        if (picker != null) {
            // A null listener clears the picker's listener. Otherwise each user change calls
            // onChange, which makes data binding call GetValue and store the value. setValue does
            // not notify the listener, so SetValue feeds no change back into the model.
            picker.setOnValueChangedListener(listener == null ? null : (view, oldValue, newValue) -> listener.onChange());
        }
    }
}
