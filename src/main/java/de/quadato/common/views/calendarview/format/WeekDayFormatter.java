package de.quadato.common.views.calendarview.format;

import de.quadato.common.views.calendarview.CalendarUtils;

/**
 * Format text for week day labels
 */
public interface WeekDayFormatter {
    /**
     * This single shared instance wraps one Calendar that every format() call changes, so all
     * default users share that state.
     */
    WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());

    /**
     * Get desired label for a week day
     *
     * @param dayOfWeek the desired day, as a value of Calendar.DAY_OF_WEEK. Will range
     *                  between {@linkplain java.util.Calendar#SUNDAY} and
     *                  {@linkplain java.util.Calendar#SATURDAY}
     * @return the CharSequence to place in a label. This value should not be null
     * @see java.util.Calendar#DAY_OF_WEEK
     */
    CharSequence format(int dayOfWeek);
}
