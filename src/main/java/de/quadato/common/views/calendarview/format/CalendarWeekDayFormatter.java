/*
 * Produces short week day names by setting DAY_OF_WEEK on one held Calendar, then asking that
 * calendar for its display name in the default locale.
 */
package de.quadato.common.views.calendarview.format;

import de.quadato.common.views.calendarview.CalendarUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Display week days by their short display names. The default Locale determines the display value.
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

    public final Calendar calendar;

    public CalendarWeekDayFormatter(Calendar calendar) {
        // Reading a field makes the calendar compute its fields before first use, and a null
        // calendar fails here with a NullPointerException.
        calendar.get(Calendar.DAY_OF_WEEK);
        this.calendar = calendar;
    }

    public CalendarWeekDayFormatter() {
        this(CalendarUtils.getInstance());
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }
}
