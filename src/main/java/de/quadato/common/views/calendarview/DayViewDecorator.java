package de.quadato.common.views.calendarview;

import androidx.annotation.NonNull;

/**
 * Changes how some days of a {@link CalendarView} look and whether they can be picked.
 */
public interface DayViewDecorator {

    /**
     * @return true if {@link #decorate(DayViewFacade)} applies to the day.
     */
    boolean shouldDecorate(@NonNull CalendarDay day);

    /**
     * Sets the looks of a day this decorator applies to.
     */
    void decorate(@NonNull DayViewFacade view);
}
