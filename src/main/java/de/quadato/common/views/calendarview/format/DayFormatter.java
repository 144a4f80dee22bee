package de.quadato.common.views.calendarview.format;

import androidx.annotation.NonNull;

import de.quadato.common.views.calendarview.CalendarDay;

/** Formatter for day labels. Override to apply customizations. */
public interface DayFormatter {

    /**
     * One instance is shared by every user, with its locale fixed when this interface is first
     * initialised.
     */
    DayFormatter DEFAULT = new DateFormatDayFormatter();

    /**
     * Convert a {@linkplain CalendarDay} to a String label
     *
     * @param day the day to format
     * @return A {@linkplain String} to use
     */
    @NonNull
    String format(@NonNull CalendarDay day);
}
