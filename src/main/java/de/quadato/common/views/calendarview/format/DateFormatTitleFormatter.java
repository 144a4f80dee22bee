package de.quadato.common.views.calendarview.format;

import de.quadato.common.views.calendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** TitleFormatter which uses DateFormat to display text. */
public class DateFormatTitleFormatter implements TitleFormatter {

    public final DateFormat dateFormat;

    /** Creates a DateFormatTitleFormatter with 'LLLL yyyy' format. */
    public DateFormatTitleFormatter() {
        // "LLLL" is the stand-alone full month name and "yyyy" the four-digit year. The locale is
        // fixed when this constructor runs.
        dateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
    }

    /**
     * Create a DateFormatTitleFormatter with a custom format
     *
     * @param dateFormat the format
     */
    public DateFormatTitleFormatter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        // Only the fields in the pattern appear, so with the default pattern the day of month is
        // ignored.
        return dateFormat.format(day.getDate());
    }
}
