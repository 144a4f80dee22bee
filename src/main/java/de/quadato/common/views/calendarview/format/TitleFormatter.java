package de.quadato.common.views.calendarview.format;

import de.quadato.common.views.calendarview.CalendarDay;

/** Format text for month and year labels */
public interface TitleFormatter {

    /**
     * Get desired label for the given day
     *
     * @param day desired month, day field will be ignored
     * @return the CharSequence to place in a label
     */
    CharSequence format(CalendarDay day);
}
