/*
 * Wraps the SDK's NET_TIME date-time fields with constructors, comparisons and arithmetic.
 * Arithmetic goes through java.util.Date via DateUtil and its millisecond value and always returns
 * new objects, while increase and setTimeOfDay change the fields in place. equals and hashCode
 * cover the same six fields.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.NET_TIME;

import de.quadato.common.types.TimeSpan;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DahuaTime extends NET_TIME implements Cloneable
{
    public DahuaTime()
    {
    }

    /**
     * A null time leaves every field at the value the no-argument constructor gives.
     */
    public DahuaTime(@Nullable NET_TIME time)
    {
        if (time != null)
        {
            this.dwYear = time.dwYear;
            this.dwMonth = time.dwMonth;
            this.dwDay = time.dwDay;
            this.dwHour = time.dwHour;
            this.dwMinute = time.dwMinute;
            this.dwSecond = time.dwSecond;
        }
    }

    public DahuaTime(int year, int month, int day)
    {
        this();

        this.dwYear = year;
        this.dwMonth = month;
        this.dwDay = day;
    }

    public DahuaTime(int year, int month, int day, int hour, int minute, int second)
    {
        this(year, month, day);

        this.dwHour = hour;
        this.dwMinute = minute;
        this.dwSecond = second;
    }

    public DahuaTime(Date date)
    {
        // The Date is turned into a NET_TIME by DateUtil, and the copy constructor then takes its
        // fields.
        this(DateUtil.Date2NET_TIME(date));
    }

    public DahuaTime(long dateTicks)
    {
        this(new Date(dateTicks));
    }

    /**
     * Passes null through instead of building an empty time.
     */
    public static DahuaTime Clone(NET_TIME time)
    {
        return time != null ? new DahuaTime(time) : null;
    }

    @NonNull
    public DahuaTime add(TimeSpan timeSpan)
    {
        // Shifts by the span's millisecond total, cast to long; a null span gives an unchanged
        // copy.
        return timeSpan != null ? new DahuaTime(toDate().getTime() + (long) timeSpan.getTotalMilliseconds()) : Clone(this);
    }

    @NonNull
    public TimeSpan add(DahuaTime otherTime)
    {
        // Adds both times' millisecond values as one span; a null other gives this time's own
        // millisecond value.
        return otherTime != null ? TimeSpan.FromMilliseconds(toDate().getTime() + otherTime.toDate().getTime()) : TimeSpan.FromMilliseconds(toDate().getTime());
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Builds a new DahuaTime field by field instead of calling super.clone, so the result is
        // always a DahuaTime.
        final NET_TIME result = new DahuaTime();

        result.dwYear = dwYear;
        result.dwMonth = dwMonth;
        result.dwDay = dwDay;
        result.dwHour = dwHour;
        result.dwMinute = dwMinute;
        result.dwSecond = dwSecond;

        return result;
    }

    public DahuaTime getDateOnly()
    {
        // Both this and getTimeOfDay go through Date, so the parts that get dropped depend on
        // DateUtil.
        return new DahuaTime(DateUtil.GetDate(toDate()));
    }

    public DahuaTime getTimeOfDay()
    {
        return new DahuaTime(DateUtil.GetTimeOfDay(toDate()));
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other) return true;
        // Accepts any NET_TIME, not only DahuaTime, so a plain SDK time with the same six fields
        // counts as equal.
        if (!(other instanceof NET_TIME)) return false;
        NET_TIME netTime = (NET_TIME) other;
        return (netTime.dwHour == this.dwHour) && (netTime.dwMinute == this.dwMinute) && (netTime.dwSecond == this.dwSecond) && (netTime.dwYear == this.dwYear) && (netTime.dwMonth == this.dwMonth) && (netTime.dwDay == this.dwDay);
    }

    public void increase()
    {
        // Seconds carry into minutes, minutes into hours and hours into the day, so 23:59:59
        // becomes 00:00:00 with dwDay one higher; month and year are never touched.
        if (++this.dwSecond > 59)
        {
            this.dwSecond = 0;
            if (++this.dwMinute > 59)
            {
                this.dwMinute = 0;
                if (++this.dwHour > 23)
                {
                    this.dwHour = 0;
                    ++this.dwDay;
                }
            }
        }
    }

    /**
     * @param other Another time to compare to this one
     * @return true if this is strictly later than other
     */
    public boolean isAfter(DahuaTime other)
    {
        // Fields are compared from year down to second, and the first field that differs decides
        // the result.
        if (this.dwYear > other.dwYear) return true;
        if (this.dwYear < other.dwYear) return false;
        if (this.dwMonth > other.dwMonth) return true;
        if (this.dwMonth < other.dwMonth) return false;
        if (this.dwDay > other.dwDay) return true;
        if (this.dwDay < other.dwDay) return false;
        if (this.dwHour > other.dwHour) return true;
        if (this.dwHour < other.dwHour) return false;
        if (this.dwMinute > other.dwMinute) return true;
        if (this.dwMinute < other.dwMinute) return false;
        // Equal times reach this line and give false, as they do in isBefore; a null other throws
        // NullPointerException.
        return (this.dwSecond > other.dwSecond);
    }

    /**
     * @param other Another time to compare to this one
     * @return true if this is strictly earlier than other
     */
    public boolean isBefore(DahuaTime other)
    {
        if (this.dwYear < other.dwYear) return true;
        if (this.dwYear > other.dwYear) return false;
        if (this.dwMonth < other.dwMonth) return true;
        if (this.dwMonth > other.dwMonth) return false;
        if (this.dwDay < other.dwDay) return true;
        if (this.dwDay > other.dwDay) return false;
        if (this.dwHour < other.dwHour) return true;
        if (this.dwHour > other.dwHour) return false;
        if (this.dwMinute < other.dwMinute) return true;
        if (this.dwMinute > other.dwMinute) return false;
        return (this.dwSecond < other.dwSecond);
    }

    public void setTimeOfDay(TimeSpan timeOfDay)
    {
        // Only the three time fields are replaced, so the date part stays as it was.
        this.dwHour = timeOfDay.getHours();
        this.dwMinute = timeOfDay.getMinutes();
        this.dwSecond = timeOfDay.getSeconds();
    }

    @NonNull
    @Override
    public String toString()
    {
        return DateUtil.ToString(toDate());
    }

    @NonNull
    public String toString(@Nullable String format)
    {
        // A null format falls back to the default formatting of toString().
        if (format == null)
            return toString();

        return DateUtil.ToString(toDate(), format, null);
    }

    @NonNull
    public String toString(@Nullable String format, @Nullable Locale locale)
    {
        // A null locale falls back to the format-only overload, which passes a null locale on to
        // DateUtil.
        if (locale == null)
            return toString(format);

        return DateUtil.ToString(toDate(), format, locale);
    }

    @NonNull
    public DahuaTime substract(TimeSpan timeSpan)
    {
        // Works like add with the span negated; a null span gives an unchanged copy.
        return timeSpan != null ? new DahuaTime(toDate().getTime() - (long) timeSpan.getTotalMilliseconds()) : Clone(this);
    }

    @NonNull
    public TimeSpan substract(DahuaTime otherTime)
    {
        // Gives this time minus the other in milliseconds as a span; a null other gives this
        // time's full millisecond value.
        return otherTime != null ? TimeSpan.FromMilliseconds(toDate().getTime() - otherTime.toDate().getTime()) : TimeSpan.FromMilliseconds(toDate().getTime());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same six fields that equals compares.
        return Objects.hash(dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond);
    }

    public Date toDate()
    {
        return DateUtil.NET_TIME2Date(this);
    }
}
