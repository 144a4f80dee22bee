package de.quadato.common.views.calendarview.format;

import java.util.Calendar;

/**
 * WeekDayFormatter that provides week day titles from a static array of CharSequences. If you have
 * an array of labels that correspond to days of the week in this widget, you should consider using
 * this widget.
 */
public class ArrayWeekDayFormatter implements WeekDayFormatter {

    /**
     * The caller's array is stored as is, not copied, so later changes to it change the labels.
     */
    public final CharSequence[] values;

    /**
     * Create a formatter using an array of labels. Must have 7 elements. First day is the same index
     * as Calendar.SUNDAY.
     *
     * @param labels the labels
     */
    public ArrayWeekDayFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        if (labels.length != 7) {
            throw new IllegalArgumentException("Array must contain exactly 7 elements");
        }
        values = labels;
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        // Calendar.SUNDAY is 1, so SUNDAY (1) reads index 0 and SATURDAY (7) reads index 6. Any
        // value outside 1..7 throws ArrayIndexOutOfBoundsException.
        return values[dayOfWeek - Calendar.SUNDAY];
    }
}
