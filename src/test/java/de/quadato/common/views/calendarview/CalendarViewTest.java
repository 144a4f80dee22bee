/*
 * Builds a CalendarView on the application context and drives it through its day views, looked up
 * by their CalendarDay tag. The first test disables the 15th by decorator and turns user selection
 * off before a third click. Only the click on the 20th is reported and selected. The second test
 * turns the month from 31 December 2024 and checks what is reported and shown.
 */
package de.quadato.common.views.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Picking days and turning months in the calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    @Test
    public void onlyPickableDaysAreSelectedAndReported() {
        final CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        // Months are zero-based here, as the December-to-January test shows, so 2 is March.
        calendar.setSelectedDate(new CalendarDay(2024, 2, 10).getDate());
        assertEquals(new CalendarDay(2024, 2, 10), calendar.getSelectedDate());

        final List<CalendarDay> picked = new ArrayList<>();
        calendar.setOnDateChangedListener((widget, date, selected) -> picked.add(date));
        // Every day whose day of month is 15 is disabled, in any month shown.
        calendar.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(@NonNull CalendarDay day) {
                return day.getDay() == 15;
            }

            @Override
            public void decorate(@NonNull DayViewFacade view) {
                view.setDaysDisabled(true);
            }
        });

        day(calendar, 2024, 2, 20).performClick();
        day(calendar, 2024, 2, 15).performClick();
        calendar.setAllowUserSelection(false);
        day(calendar, 2024, 2, 21).performClick();

        // The disabled 15th and the 21st, clicked after selection was turned off, add nothing.
        assertEquals(1, picked.size());
        assertEquals(new CalendarDay(2024, 2, 20), picked.get(0));
        assertEquals(new CalendarDay(2024, 2, 20), calendar.getSelectedDate());
    }

    @Test
    public void turningTheMonthReportsItsFirstDayAndShowsItsDays() {
        final CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        calendar.setSelectedDate(new CalendarDay(2024, 11, 31).getDate());
        final List<CalendarDay> months = new ArrayList<>();
        calendar.setOnMonthChangedListener((widget, date) -> months.add(date));

        // nextButton is read directly as a field from this package.
        calendar.nextButton.performClick();

        assertEquals(new CalendarDay(2025, 0, 1), months.get(0));
        // No view tagged with the old month's day remains after the turn.
        assertNull(calendar.findViewWithTag(new CalendarDay(2024, 11, 31)));
        assertEquals("31", ((android.widget.TextView) day(calendar, 2025, 0, 31)).getText().toString());
    }

    /**
     * findViewWithTag compares tags with equals, so a new but equal CalendarDay finds the day
     * view, or null if none is shown.
     */
    private static View day(CalendarView calendar, int year, int month, int day) {
        return calendar.findViewWithTag(new CalendarDay(year, month, day));
    }
}
