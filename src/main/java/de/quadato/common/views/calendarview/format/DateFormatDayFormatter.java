package de.quadato.common.views.calendarview.format;

import androidx.annotation.NonNull;

import de.quadato.common.views.calendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Format {@linkplain de.quadato.common.views.calendarview.CalendarDay} with a {@link DateFormat} */
public class DateFormatDayFormatter implements DayFormatter {

    public final DateFormat dateFormat;

    /**
     * Create a day formatter with the day-of-month ("d") format, using the
     * {@linkplain Locale#getDefault() default locale}
     */
    public DateFormatDayFormatter() {
        // The default locale is read once, here. Changing the default locale later does not affect
        // this formatter.
        dateFormat = new SimpleDateFormat("d", Locale.getDefault());
    }

    /**
     * Create a day formatter with the given format
     *
     * @param dateFormat the format
     */
    public DateFormatDayFormatter(@NonNull DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @NonNull
    @Override
    public String format(@NonNull CalendarDay day) {
        // With the default "d" pattern, the fifth day of a month gives "5", with no leading zero.
        // The result uses this DateFormat's own time zone.
        return dateFormat.format(day.getDate());
    }
}
