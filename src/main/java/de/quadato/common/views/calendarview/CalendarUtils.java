package de.quadato.common.views.calendarview;

import java.util.Calendar;

/**
 * Calendar helpers of the calendar view.
 */
public class CalendarUtils {

    /**
     * Returns a calendar in the default time zone and locale, set to the start of today.
     */
    public static Calendar getInstance() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
