package de.quadato.common.views.calendarview;

/**
 * Told when the user turns the calendar to another month.
 */
public interface OnMonthChangedListener {

    /**
     * @param widget The calendar.
     * @param date   The first day of the month now shown.
     */
    void onMonthChanged(CalendarView widget, CalendarDay date);
}
