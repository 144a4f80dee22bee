/*
 * Models an automation start condition as a numeric scheduleMode plus the fields that mode reads:
 * dates, weekday bounds, a weekday set, a minute offset, a daylight flag or a day of month. Parse
 * reads a rule string by testing regex patterns in a fixed priority order and fills an empty
 * schedule. getExecString writes the fields back into rule text, and buildEndTimeString gives a
 * rule for the end time. getScheduleString builds a localized description for display. getDuration
 * works out the active window in minutes. All parsing and formatting goes through the shared
 * static SimpleDateFormat instances declared here.
 */
package de.quadato.lupusec.core.adapter.automation.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutomationSchedule {
    //region consts
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ROOT);
    /**
     * These formats all use Locale.ROOT so digits and field order do not depend on the device
     * locale; the rule text is built and parsed with them.
     */
    public static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HHmm", Locale.ROOT);
    public static final SimpleDateFormat dayTimeFormat = new SimpleDateFormat("ddHHmm", Locale.ROOT);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.ROOT);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
    public static final SimpleDateFormat weekdayTimeFormat = new SimpleDateFormat("FHHmm", Locale.ROOT);

    /**
     * Every pattern is applied with find(), so it may match anywhere inside the rule string, not
     * only the whole string; this is why the order of checks in Parse matters.
     */
    public static final Pattern absoluteDatePattern = Pattern.compile("YYYYMMDD_(\\d{4})(\\d{2})(\\d{2})_(\\d+)&&HHMM_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})");
    public static final Pattern dayOfMonthPattern = Pattern.compile("day==(\\d+)&&HHMM_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})");
    public static final Pattern weekendPattern = Pattern.compile("\\(week==0\\|\\|week==6\\)&&HHMM_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})");
    public static final Pattern workdayPattern = Pattern.compile("\\(week==1\\|\\|week==2\\|\\|week==3\\|\\|week==4\\|\\|week==5\\)&&HHMM_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})");
    public static final Pattern weekdaysPattern = Pattern.compile("(\\(week==\\d.*\\))&&HHMM_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})");
    public static final Pattern weekdayPattern = Pattern.compile("week==(\\d)");
    public static final Pattern weekdayRangePattern = Pattern.compile("WHHMM_(\\d)(\\d{2})(\\d{2})_(\\d)(\\d{2})(\\d{2})");
    public static final Pattern timeRangePattern = Pattern.compile("HHMM_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})");
    public static final Pattern sunrisePattern = Pattern.compile("SUNRISE_([BF])(\\d+)");
    public static final Pattern sunsetPattern = Pattern.compile("SUNSET_([BF])(\\d+)");
    public static final Pattern daylightPattern = Pattern.compile("Daylight==(\\d+)");
    //endregion

    //region attributes
    public int scheduleMode;
    /**
     * For time-range modes only the time of day in these dates carries meaning, because they are
     * parsed from "HHmm" text alone.
     */
    public Date fromDate;
    public Date toDate;
    public int weekdayFrom;
    public int weekdayTo;
    public boolean[] weekdays;
    public int minuteOffset;
    public boolean daylight;
    public int dayOfMonth;
    //endregion



    public AutomationSchedule(){
        // daylight and dayOfMonth are not set here and keep the Java defaults false and 0; the
        // dates start at the epoch so the formatting in getExecString has a value in every mode.
        setScheduleMode(0);
        setFromDate(new Date(0));
        setToDate(new Date(0));
        setWeekdayFrom(0);
        setWeekdayTo(0);
        setWeekday(new boolean[] {false, false, false, false, false, false, false});
        setMinuteOffset(0);
    }

    @NonNull
    public static AutomationSchedule Parse(String scheduleString) throws ParseException {

        // Null input becomes an empty string, which matches no pattern and so falls through to
        // mode 0.
        scheduleString = StringUtil.Trim(MiscUtil.GetValueOrDefault(scheduleString, ""));
        AutomationSchedule schedule = Empty();

        Matcher absDateMatcher = absoluteDatePattern.matcher(scheduleString);
        Matcher dayMatcher = dayOfMonthPattern.matcher(scheduleString);
        Matcher weekDaysMatcher = weekdaysPattern.matcher(scheduleString);
        Matcher weekdayRangeMatcher = weekdayRangePattern.matcher(scheduleString);
        Matcher timeRangeMatcher = timeRangePattern.matcher(scheduleString);
        Matcher sunriseMatcher = sunrisePattern.matcher(scheduleString);
        Matcher sunsetMatcher = sunsetPattern.matcher(scheduleString);
        Matcher daylightMatcher = daylightPattern.matcher(scheduleString);

        // The branches run in priority order and only the first match counts; the plain time range
        // check comes late because its pattern also finds the "HHMM_" part inside absolute-date,
        // day-of-month and weekday-set strings.
        if (daylightMatcher.find()){

            schedule.setScheduleMode(10);
            schedule.setDaylight(daylightMatcher.group(1).equals("1"));

        } else if (absDateMatcher.find()) {

            schedule.setScheduleMode(1);
            // Year, month and day from the first date are joined with the start hour and minute
            // into yyyyMMddHHmm text; the second date and the end time are not read.
            String fromDateString = absDateMatcher.group(1) + absDateMatcher.group(2) + absDateMatcher.group(3) + absDateMatcher.group(5) + absDateMatcher.group(6);
            schedule.setFromDate(dateTimeFormat.parse(fromDateString));

        } else if (dayMatcher.find()) {

            schedule.setScheduleMode(2);
            String sDay = dayMatcher.group(1);
            // For "day==15&&HHMM_0730_0730" the text "150730" is parsed with ddHHmm and dayOfMonth
            // is set from "15".
            String fromDateString = sDay + dayMatcher.group(2) + dayMatcher.group(3);
            schedule.setDayOfMonth(StringUtil.TryParse(sDay, 0));

            schedule.setFromDate(dayTimeFormat.parse(fromDateString));

        } else if (weekDaysMatcher.find()) {

            schedule.setScheduleMode(7);
            boolean[] weekdays = {false, false, false, false, false, false, false};
            // Each "week==d" inside the bracketed list sets its slot, so
            // "(week==1||week==3)&&HHMM_0800_1700" sets slots 1 and 3 with from 08:00 and to
            // 17:00; weekend and workday strings take this branch too and become mode 7.
            Matcher wdMatcher = weekdayPattern.matcher(weekDaysMatcher.group(1));
            while (wdMatcher.find())
            {
                if (wdMatcher.group(1).equals("0")) { weekdays[0] = true; }
                else if (wdMatcher.group(1).equals("1")) { weekdays[1] = true; }
                else if (wdMatcher.group(1).equals("2")) { weekdays[2] = true; }
                else if (wdMatcher.group(1).equals("3")) { weekdays[3] = true; }
                else if (wdMatcher.group(1).equals("4")) { weekdays[4] = true; }
                else if (wdMatcher.group(1).equals("5")) { weekdays[5] = true; }
                else if (wdMatcher.group(1).equals("6")) { weekdays[6] = true; }
            }
            String fromDateString = weekDaysMatcher.group(2) + weekDaysMatcher.group(3);
            String toDateString = weekDaysMatcher.group(4) + weekDaysMatcher.group(5);
            schedule.setFromDate(AutomationSchedule.shortTimeFormat.parse(fromDateString));
            schedule.setToDate(AutomationSchedule.shortTimeFormat.parse(toDateString));
            schedule.setWeekday(weekdays);

        } else if (weekdayRangeMatcher.find()) {

            schedule.setScheduleMode(6);
            // the weekday is shifted by one before parsing with the "F" pattern
            int wdfrom = Integer.parseInt(weekdayRangeMatcher.group(1)) + 1;
            int wdto = Integer.parseInt(weekdayRangeMatcher.group(4)) + 1;
            String fromDateString = wdfrom + weekdayRangeMatcher.group(2) + weekdayRangeMatcher.group(3);
            String toDateString = wdto + weekdayRangeMatcher.group(5) + weekdayRangeMatcher.group(6);
            schedule.setFromDate(AutomationSchedule.weekdayTimeFormat.parse(fromDateString));
            schedule.setToDate(AutomationSchedule.weekdayTimeFormat.parse(toDateString));
            // The weekday numbers are kept in their own fields, and the text builders read these
            // fields instead of taking the weekday back out of the parsed dates.
            schedule.setWeekdayFrom(Integer.parseInt(weekdayRangeMatcher.group(1)));
            schedule.setWeekdayTo(Integer.parseInt(weekdayRangeMatcher.group(4)));

        } else if (timeRangeMatcher.find()) {

            schedule.setScheduleMode(5);
            // "HHMM_2200_0600" gives a from time of 22:00 and a to time of 06:00.
            String fromDateString = timeRangeMatcher.group(1) + timeRangeMatcher.group(2);
            String toDateString = timeRangeMatcher.group(3) + timeRangeMatcher.group(4);
            schedule.setFromDate(AutomationSchedule.shortTimeFormat.parse(fromDateString));
            schedule.setToDate(AutomationSchedule.shortTimeFormat.parse(toDateString));

        } else if (sunriseMatcher.find()) {

            schedule.setScheduleMode(8);
            // "SUNRISE_B15" yields an offset of -15 and "F" keeps it positive; a digit run too
            // large for an int makes Integer.valueOf throw NumberFormatException rather than
            // ParseException.
            int offset = Integer.valueOf(sunriseMatcher.group(2));
            schedule.setMinuteOffset(sunriseMatcher.group(1).equals("B") ? -offset : offset );

        } else if (sunsetMatcher.find()) {

            schedule.setScheduleMode(9);
            int offset = Integer.valueOf(sunsetMatcher.group(2));
            schedule.setMinuteOffset(sunsetMatcher.group(1).equals("B") ? -offset : offset );

        } else { // always

            // Any text that no pattern finds, including the empty string, ends up here.
            schedule.setScheduleMode(0);

        }

        return schedule;
    }

    @Nullable
    public String buildEndTimeString()
    {
        // Builds a time range whose start and end both equal the to time, e.g. to 17:30 gives
        // "HHMM_1730_1730"; every other mode returns null.
        if (scheduleMode == 3 || scheduleMode == 4 || scheduleMode == 5 || scheduleMode == 6)
        {
            String s = AutomationSchedule.shortTimeFormat.format(getToDate());
            return String.format("HHMM_%s_%s", s, s);
        }
        return null;
    }
    public int getDuration()
    {
        if (scheduleMode == 3 || scheduleMode == 4 || scheduleMode == 5 || scheduleMode == 6 || scheduleMode == 7)
        {
            Date fromTime = new Date(getFromDate().getTime());
            Date toTime = new Date(getToDate().getTime());

            // Both copies get the same year, month and day, so the subtraction compares only the
            // time of day.
            fromTime.setYear(0); fromTime.setMonth(0); fromTime.setDate(0);
            toTime.setYear(0); toTime.setMonth(0); toTime.setDate(0);
            int iDur = (int)TimeSpan.FromMilliseconds(toTime.getTime() - fromTime.getTime()).getTotalMinutes();
            // A window that crosses midnight gives a negative difference, so a day is added: 22:00
            // to 06:00 is -960 + 1440 = 480 minutes; modes without a time window count as a full
            // 1440.
            if (iDur < 0) iDur += 1440;
            return iDur;
        }
        return 1440;
    }
    public String getExecString()
    {
        String scriptStarts = "";
        // Both times are formatted up front for every mode, so the dates must never be null even
        // for modes that do not use them.
        String fromDateString = shortTimeFormat.format(getFromDate());
        String toDateString = shortTimeFormat.format(getToDate());
        switch (getScheduleMode())
        {
            case 0:
            {
                // start at all times
                break;
            }
            case 1:
            {
                // start on specified date at specified time
                String dateString = dateFormat.format(getFromDate());
                scriptStarts += String.format("YYYYMMDD_%s_%s&&HHMM_%s_%s",
                        dateString, dateString,
                        fromDateString, fromDateString);
                break;
            }
            case 2:
            {
                // start on day of month specified time
                String dayString = String.valueOf(getDayOfMonth());
                // The day is padded to two digits, so day 5 is written as "day==05", and Parse
                // then reads "050730" as a fixed-width ddHHmm text.
                if (getDayOfMonth() < 10) dayString = "0" + dayString;
                scriptStarts += String.format("day==%s&&HHMM_%s_%s",
                        dayString,
                        fromDateString, fromDateString);
                break;
            }
            case 3:
            {
                // start on weekend and between time
                scriptStarts += String.format("(week==0||week==6)&&HHMM_%s_%s",
                        fromDateString, toDateString);
                break;
            }
            case 4:
            {
                // start on work days and between time
                scriptStarts += String.format("(week==1||week==2||week==3||week==4||week==5)&&HHMM_%s_%s",
                        fromDateString, toDateString );
                break;
            }
            case 5:
            {
                // start on days and between time
                scriptStarts += String.format("HHMM_%s_%s",
                        fromDateString, toDateString);
                break;
            }
            // Weekday 1 from 08:00 to weekday 5 at 09:00 is written as "WHHMM_10800_50900", which
            // the weekday range branch in Parse reads back.
            case 6:
            {
                // start between weekday and time and weekday and time
                // WHHMM_<weekday>HHMM_<weekday>HHMM

                scriptStarts += String.format(Locale.ROOT, "WHHMM_%d%s_%d%s",
                        getWeekdayFrom(), fromDateString,
                        getWeekdayTo(), toDateString
                );
                break;
            }
            case 7:
            {
                boolean[] weekdays = getWeekday();
                for (int i = 0; i < weekdays.length; i++)
                {
                    if (weekdays[i]) scriptStarts += "week==" + String.valueOf(i) + "||";
                }
                // The trailing "||" is cut off and the list is bracketed, so days 1 and 3 give
                // "(week==1||week==3)&&HHMM_0800_1700"; with no day set only "HHMM_0800_1700" is
                // written, which Parse reads back as mode 5.
                if (!scriptStarts.isEmpty()) scriptStarts = "(" + scriptStarts.substring(0, scriptStarts.length()-2) + ")&&";
                scriptStarts += "HHMM_" + fromDateString + "_"+ toDateString;
                break;
            }
            // The sign of the offset picks "B" for negative values and "F" for zero or positive
            // ones, writing the absolute minutes, e.g. -15 becomes "SUNRISE_B15".
            case 8:
            {
                // start before or after sunrise
                if (getMinuteOffset() < 0) scriptStarts = "SUNRISE_B" + String.valueOf(getMinuteOffset() * -1);
                else scriptStarts = "SUNRISE_F" + String.valueOf(getMinuteOffset());
                break;
            }
            case 9:
            {
                // start before or after sunset
                if (getMinuteOffset() < 0) scriptStarts = "SUNSET_B" + String.valueOf(getMinuteOffset() * -1);
                else scriptStarts = "SUNSET_F" + String.valueOf(getMinuteOffset());
                break;
            }
            case 10:
            {
                // start on night / day
                scriptStarts += "Daylight==" + (isDaylight() ? "1" : "0");
                break;
            }
            default:
        }

        return scriptStarts;
    }
    @NonNull
    public String getScheduleString(){
        // Builds the display text from localized resources; unlike getExecString, the text is for
        // people and is not parsed back.
        switch (scheduleMode) {
            case 0:
                return Strings.Get(R.string.aa_always_acticve);
            case 1:
                return Strings.Get(R.string.aa_once) + Strings.FormatDate(R.string.aa_timeformat_once, getFromDate());
            case 2:
                return Strings.Get(R.string.aa_monthly) + Strings.FormatDate(R.string.aa_timeformat_monthly, getFromDate());
            case 3:
                return Strings.Get(R.string.aa_schedule_weekend,
                        Strings.GetDayOfWeek(6),
                        Strings.GetDayOfWeek(0),
                        timeFormat.format(getFromDate()),
                        timeFormat.format(getToDate()));
            case 4:
                return Strings.Get(R.string.aa_schedule_workday,
                        Strings.GetDayOfWeek(1),
                        Strings.GetDayOfWeek(5),
                        timeFormat.format(getFromDate()),
                        timeFormat.format(getToDate()));
            case 5:
                return Strings.Get(R.string.aa_dayly) + Strings.FormatDate(R.string.aa_timeformat_dayly, getFromDate()) + " - " + Strings.FormatDate(R.string.aa_timeformat_dayly, getToDate());
            case 6:
            {
                // weekdayTo is used directly as an index into the DaysOfWeek array, so it must lie
                // within that array's bounds.
                return Strings.Get(R.string.aa_weekly)
                        + Strings.GetDayOfWeek(getWeekdayFrom()) + " " + timeFormat.format(getFromDate())
                        + " - "
                        + Strings.DaysOfWeek()[getWeekdayTo()] + " " + timeFormat.format(getToDate());
            }

            case 7:
            {
                String s = "";
                for(int i = 0; i < weekdays.length; i++) {
                    if (weekdays[i])
                        s += Strings.GetDayOfWeek(i) + ", ";
                }
                // Selected day names are joined with ", " and the last separator is removed; with
                // no day selected the result is an empty string.
                if (!s.isEmpty()) s = s.substring(0, s.length() - 2);
                return s;
            }
            case 8:
                // The three branches cover zero, negative and positive offsets, so one of them
                // always returns and control never reaches the next case.
                if (minuteOffset == 0) return Strings.Get(R.string.aa_sunrise);
                else if (minuteOffset < 0) return (minuteOffset * -1) + Strings.Get(R.string.aa_before_sunrise);
                else if (minuteOffset > 0) return minuteOffset + Strings.Get(R.string.aa_after_sunrise);
            case 9:
                if (minuteOffset == 0) return Strings.Get(R.string.aa_sunset);
                else if (minuteOffset < 0) return (minuteOffset * -1) + Strings.Get(R.string.aa_before_sunset);
                else if (minuteOffset > 0) return minuteOffset + Strings.Get(R.string.aa_after_sunset);
            case 10:
                return Strings.Get(daylight ? R.string.aa_daylight_day : R.string.aa_daylight_night);
            default:
                return "";
        }

    }


    @NonNull
    public static AutomationSchedule Empty() { return new AutomationSchedule(); }
    //region get/set
    public int getDayOfMonth() {
        return dayOfMonth;
    }
    public Date getFromDate() {
        return fromDate;
    }
    public int getMinuteOffset() {
        return minuteOffset;
    }
    public int getScheduleMode() {
        return scheduleMode;
    }
    public Date getToDate() {
        return toDate;
    }
    /**
     * The stored array itself is returned and setWeekday keeps the caller's array, so changes made
     * through either reference change this schedule.
     */
    public boolean[] getWeekday() {
        return weekdays;
    }
    public int getWeekdayFrom() { return weekdayFrom; }
    public int getWeekdayTo() {
        return weekdayTo;
    }
    public void setFromDate(Date dFrom) { fromDate = dFrom; }
    public boolean isDaylight() {
        return daylight;
    }
    public void setDaylight(boolean daylight) {
        this.daylight = daylight;
    }
    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }
    public void setMinuteOffset(int minuteOffset) {
        this.minuteOffset = minuteOffset;
    }
    public void setScheduleMode(int scheduleMode) {
        this.scheduleMode = scheduleMode;
    }
    public void setToDate(Date dTo) { toDate = dTo; }
    public void setWeekday(boolean[] weekdays) {
        this.weekdays = weekdays;
    }
    public void setWeekdayFrom(int weekdayFrom) {
        this.weekdayFrom = weekdayFrom;
    }
    public void setWeekdayTo(int weekdayTo) {
        this.weekdayTo = weekdayTo;
    }
    //endregion

    @Override
    public String toString() {
        return getScheduleString();
    }
}
