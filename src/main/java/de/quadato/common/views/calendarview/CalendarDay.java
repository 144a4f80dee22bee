/*
 * Holds a fixed year, month and day, built from raw numbers, a Calendar or a Date. getDate turns
 * it back into a Date through a midnight calendar from CalendarUtils, and equality and hashing use
 * all three fields.
 */
package de.quadato.common.views.calendarview;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

/**
 * One day of the calendar. The month counts from 0 for January, as in {@link Calendar#MONTH}, and
 * the day from 1.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public CalendarDay(@NonNull Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public CalendarDay(@NonNull Date date) {
        this(calendarOf(date));
    }

    @NonNull
    public static CalendarDay today() {
        return new CalendarDay(CalendarUtils.getInstance());
    }

    private static Calendar calendarOf(Date date) {
        final Calendar calendar = CalendarUtils.getInstance();
        // setTime replaces the zeroed time, but only the date fields are read afterwards.
        calendar.setTime(date);
        return calendar;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Returns the start of this day in the default time zone.
     */
    @NonNull
    public Date getDate() {
        final Calendar calendar = CalendarUtils.getInstance();
        // Time fields stay at zero from getInstance; a lenient Calendar rolls overflow forward,
        // e.g. month 1, day 30 lands in March.
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        final CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // For example 2024, month 0, day 15 gives 20240015; days within normal ranges never
        // collide.
        return (year * 100 + month) * 100 + day;
    }

    @NonNull
    @Override
    public String toString() {
        // Month is shifted by one, so January prints as 1.
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
