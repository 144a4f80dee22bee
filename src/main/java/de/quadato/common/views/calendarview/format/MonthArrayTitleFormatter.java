package de.quadato.common.views.calendarview.format;

import android.text.SpannableStringBuilder;

import de.quadato.common.views.calendarview.CalendarDay;

/** This class is used to format the month array title, ie "December 1972" */
public class MonthArrayTitleFormatter implements TitleFormatter {

    public final CharSequence[] labels;

    /**
     * @param labels Labels to use. Must be at least 12 in length
     */
    public MonthArrayTitleFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Label array cannot be null");
        }
        // Longer arrays are accepted. Entries past index 11 are only read if getMonth() returns
        // such a value.
        if (labels.length < 12) {
            throw new IllegalArgumentException("Label array is too short");
        }
        this.labels = labels;
    }

    @Override
    public CharSequence format(CalendarDay day) {

        // getMonth() is used directly as the array index, so labels must be ordered the way
        // getMonth() counts months. The year is appended unformatted, giving "<label> 1972".
        return new SpannableStringBuilder()
                .append(labels[day.getMonth()])
                .append(" ")
                .append(String.valueOf(day.getYear()));
    }
}
