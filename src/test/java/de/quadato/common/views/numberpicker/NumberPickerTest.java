/*
 * Checks how NumberPicker handles values outside its range. With the wheel wrapping,
 * setValueSilently carries a value one past either end round to the other end. Without wrapping,
 * SetNumber clamps to the nearest bound. A counting listener is attached before any value is set,
 * so the last assertion proves that neither path reaches it.
 */
package de.quadato.common.views.numberpicker;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** Bounds and wrap of the number picker; setting values never reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {

    @Test
    public void valuesPastTheBoundsWrapOrClampAndStaySilent() {
        final NumberPicker picker = new NumberPicker(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        final AtomicInteger notified = new AtomicInteger();
        picker.setOnValueChangedListener((NumberPicker.OnValueChangeListener) (view, oldValue, newValue) -> notified.incrementAndGet());
        picker.setMinValue(0);
        picker.setMaxValue(23);
        picker.setWrapSelectorWheel(true);

        // 24 is one past the maximum of 23, so with wrap on it lands on the minimum, 0; in the
        // same way, -1 one below the minimum lands on 23.
        picker.setValueSilently(24);
        assertEquals("an hour past 23 wraps to 0", 0, picker.getValue());
        picker.setValueSilently(-1);
        assertEquals(23, picker.getValue());

        picker.setWrapSelectorWheel(false);
        // With wrap off, 30 is clamped to the maximum 23 and -5 to the minimum 0, while 12 lies
        // inside 0..23 and is kept unchanged.
        NumberPicker.SetNumber(picker, 30);
        assertEquals(23, picker.getValue());
        NumberPicker.SetNumber(picker, -5);
        assertEquals(0, picker.getValue());
        NumberPicker.SetNumber(picker, 12);
        assertEquals(12, picker.getValue());

        // Seven values were set in all, by both methods, yet the listener count is still zero.
        assertEquals(0, notified.get());
    }
}
