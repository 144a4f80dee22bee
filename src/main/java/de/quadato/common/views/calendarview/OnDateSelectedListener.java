package de.quadato.common.views.calendarview;

import androidx.annotation.NonNull;

/**
 * Told when the user picks a day.
 */
public interface OnDateSelectedListener {

    /**
     * @param widget   The calendar.
     * @param date     The picked day.
     * @param selected Whether the day is now selected.
     */
    void onDateSelected(@NonNull CalendarView widget, @NonNull CalendarDay date, boolean selected);
}
