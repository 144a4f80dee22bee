package de.quadato.common.types.observable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import de.quadato.common.BR;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Data-binding observable wrapper around a java.util.Calendar. Every read of cal happens under
 * readLock and every write under writeLock. Each setter notifies only the bound properties whose
 * values changed, plus time and the derived date or timeOfDay. Exceptions thrown by listeners are
 * dropped.
 */
public class ObservableCalendar
extends
BaseObservable
implements
Cloneable,
Serializable
{
  /**
   * Values are Calendar's own constants, 1 for Sunday through 7 for Saturday, the range
   * getDayOfWeek returns and setDayOfWeek accepts.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface DayOfWeek
  {
    int Sunday = Calendar.SUNDAY;
    int Monday = Calendar.MONDAY;
    int Tuesday = Calendar.TUESDAY;
    int Wednesday = Calendar.WEDNESDAY;
    int Thursday = Calendar.THURSDAY;
    int Friday = Calendar.FRIDAY;
    int Saturday = Calendar.SATURDAY;
  }

  /**
   * Occurrence of a weekday within a month. Negative values count from the end of the month.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface DayOfWeekOccurance
  {
    /**
     * These are passed as Calendar.DAY_OF_WEEK_IN_MONTH by the static Set overload. -1 selects the
     * last such weekday of the month and -2 the one before it.
     */
    int FirstOccurrence = 1;
    int SecondOccurrence = 2;
    int ThirdOccurrence = 3;
    int FourthOccurrence = 4;
    int LastOccurrence = -1;
    int SecondLastOccurrence = -2;
    int ThirdLastOccurrence = -3;
    int FourthLastOccurrence = -4;
  }

  /**
   * Months are zero-based as in Calendar: January is 0 and December is 11, the range setMonth
   * enforces.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Month
  {
    int January = Calendar.JANUARY;
    int February = Calendar.FEBRUARY;
    int March = Calendar.MARCH;
    int April = Calendar.APRIL;
    int May = Calendar.MAY;
    int June = Calendar.JUNE;
    int July = Calendar.JULY;
    int August = Calendar.AUGUST;
    int September = Calendar.SEPTEMBER;
    int October = Calendar.OCTOBER;
    int November = Calendar.NOVEMBER;
    int December = Calendar.DECEMBER;
  }

  /**
   * Kept fixed so serialized instances stay readable while the field layout stays compatible.
   */
  private static final long serialVersionUID = -7642406164156456L;

  /**
   * Sets the given calendar's date to the {@code dayOfWeek} in the given
   * {@code dayOfWeekInMonth} of {@code year} and {@code month}.
   *
   * @param calendar
   * @param year
   * @param month
   * @param dayOfWeek
   * @param dayOfWeekInMonth
   * @param includeTime
   *          if true, the time of day of the current {@code calendar} will be
   *          maintained otherwise set to the base date.
   */
  public static void Set(
      final ObservableCalendar calendar,
      final int year,
      @IntRange(from = Month.January, to = Month.December)
      final int month,
      final int dayOfWeek,
      final int dayOfWeekInMonth,
      final boolean includeTime)
  {
    // The work is done on a clone, so the target is untouched until setTime decides what to
    // notify. The clone keeps the target's zone and locale for field resolution.
    final Calendar cal = (Calendar)calendar.cal.clone();
    // clear() unsets every field. The time of day therefore resolves to midnight, and no earlier
    // DAY_OF_MONTH competes with the weekday fields below.
    cal.clear();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    // With DAY_OF_WEEK and DAY_OF_WEEK_IN_MONTH set last, the day is resolved from them. Monday
    // with 2 gives the second Monday of the month; Monday with -1 gives the last one.
    cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, dayOfWeekInMonth);

    // The result is midnight plus, if requested, the current time of day in milliseconds. For
    // example, 9:30 adds 34,200,000.
    calendar.setTime(cal.getTimeInMillis()
                     + (includeTime ? calendar.getTimeOfDay().getTime() : 0));
  }

  public static void Set(
      final ObservableCalendar calendar,
      final int year,
      final int month,
      @IntRange(from = 1, to = 31)
      final int dayOfMonth)
  {
    // The time of day is reset to 00:00:00.000.
    Set(calendar, year, month, dayOfMonth, false);
  }

  /**
   * Sets the given calendar's date and, if {@code timeOfDay} is given, its time of day taken
   * from {@code timeOfDay}; otherwise the time of day is reset.
   */
  public static void Set(
      final ObservableCalendar calendar,
      final int year,
      final int month,
      @IntRange(from = 1, to = 31)
      final int dayOfMonth,
      @Nullable final Date timeOfDay)
  {
    if (timeOfDay != null)
    {
      // Date has no millisecond getter, so the millisecond part is taken from the epoch value. For
      // example, a getTime() of 1,234,567 gives 567.
      Set(calendar, year, month, dayOfMonth, timeOfDay.getHours(), timeOfDay.getMinutes(),
          timeOfDay.getSeconds(), (int)(timeOfDay.getTime() % 1000L));
    }
    else
    {
      Set(calendar, year, month, dayOfMonth, false);
    }
  }

  /**
   * Sets the given calendar's date.
   *
   * @param includeTime
   *          if true, the time of day of the current {@code calendar} will be
   *          maintained otherwise set to 0.
   */
  public static void Set(
      final ObservableCalendar calendar,
      final int year,
      final int month,
      @IntRange(from = 1, to = 31)
      final int dayOfMonth,
      final boolean includeTime)
  {
    // The time fields are read from the target before it is overwritten, so they survive when
    // includeTime is true.
    Set(calendar, year, month, dayOfMonth,
        includeTime ? calendar.getHourOfDay() : 0,
        includeTime ? calendar.getMinutes() : 0,
        includeTime ? calendar.getSeconds() : 0,
        includeTime ? calendar.getMilliSeconds() : 0);
  }

  public static void Set(
      final ObservableCalendar calendar,
      final int year,
      final int month,
      @IntRange(from = 1, to = 31)
      final int dayOfMonth,
      @IntRange(from = 0, to = 23)
      final int hourOfDay,
      @IntRange(from = 0, to = 59)
      final int minutes)
  {
    // Seconds and milliseconds are reset to 0.
    Set(calendar, year, month, dayOfMonth, hourOfDay, minutes, 0, 0);
  }

  public static void Set(
      final ObservableCalendar calendar,
      final int year,
      final int month,
      @IntRange(from = 1, to = 31)
      final int dayOfMonth,
      @IntRange(from = 0, to = 23)
      final int hourOfDay,
      @IntRange(from = 0, to = 59)
      final int minutes,
      @IntRange(from = 0, to = 59)
      final int seconds,
      @IntRange(from = 0, to = 999)
      final int milliSeconds)
  {
    // The fields are resolved on a clone in the target's zone; milliseconds are added to the
    // resulting epoch value.
    final Calendar cal = (Calendar)calendar.cal.clone();
    cal.clear();
    cal.set(year, month, dayOfMonth, hourOfDay, minutes, seconds);
    calendar.setTime(cal.getTimeInMillis()
                     + milliSeconds);
  }

  /**
   * Guarded by readLock and writeLock. No method here returns this Calendar object itself.
   */
  @NonNull
  private final Calendar cal;
  @NonNull
  private final Locale locale;
  /**
   * Both locks come from one ReentrantReadWriteLock, so holding writeLock excludes every reader.
   */
  @NonNull
  private final ReentrantReadWriteLock.ReadLock readLock;
  @NonNull
  private final ReentrantReadWriteLock.WriteLock writeLock;

  /**
   * Initializes a new instance of {@link ObservableCalendar}. The real time value is initialized to
   * the current time, which means the value returned by
   * {@link #getTime()} is {@link System#currentTimeMillis()}
   * .
   */
  public ObservableCalendar()
  {
    // A null zone, locale or time falls back to the default zone, the default locale and the
    // current time.
    this(null, null, null);
  }

  public ObservableCalendar(
      @Nullable final TimeZone timeZone)
  {
    this(timeZone, null, null);
  }

  public ObservableCalendar(
      @Nullable final Locale locale)
  {
    this(null, locale, null);
  }

  public ObservableCalendar(
      @Nullable final TimeZone timeZone,
      @Nullable final Locale locale
                           )
  {
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    readLock = lock.readLock();
    writeLock = lock.writeLock();

    // The locale also fixes the first day of the week and the minimal days in the first week,
    // which decide getWeek.
    this.locale = MiscUtil.GetValueOrDefault(locale, Locale.getDefault());
    // Calendar.getInstance starts at the current time.
    cal = Calendar.getInstance(MiscUtil.GetValueOrDefault(timeZone, TimeZone.getDefault()),
                               this.locale);
  }

  /**
   * Initializes a new instance of {@link ObservableCalendar} with the given time value, or the
   * current time if {@code time} is {@code null}.
   */
  public ObservableCalendar(
      @Nullable final TimeZone timeZone,
      @Nullable final Locale locale,
      @Nullable final Long time
                           )
  {
    this(timeZone, locale);

    cal.setTimeInMillis(MiscUtil.GetValueOrDefault(time, System.currentTimeMillis()).longValue());
  }

  /**
   * Adds the milliseconds value of the given date to the underlying real time value of this
   * calendar.
   *
   * @param value The date whose milliseconds value is added.
   * @return The calculated date.
   */
  @NonNull
  public Date add(@NonNull final Date value)
  {
    // Checked despite @NonNull, because the annotation is not enforced at run time.
    if (value == null)
    {
      throw new IllegalArgumentException("value is null");
    }

    long time;

    // A read hold cannot be upgraded to a write hold, so the read lock is released before the
    // write lock is taken. It is re-taken after the listeners have run. This leaves exactly one
    // read hold for the finally block on every path.
    readLock.lock();
    try
    {
      time = cal.getTimeInMillis();

      // A zero offset neither writes nor notifies, and the returned Date equals the current value.
      if (value.getTime() != 0L)
      {
        readLock.unlock();

        // value is used as raw epoch milliseconds, so a Date whose getTime() is 3,600,000 adds one
        // hour. The time is read again under the write lock.
        writeLock.lock();
        time = cal.getTimeInMillis() + value.getTime();

        cal.setTimeInMillis(time);

        writeLock.unlock();

        try
        {
          // notifyChange marks every bound property as changed. Listeners run while this thread
          // holds no lock. Anything they throw is dropped so the read lock is still re-taken.
          notifyChange();
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }

    return new Date(time);
  }

  /**
   * Adds the specified time span to the underlying real time value of this calendar. The given
   * {@code TimeSpan} will be
   * truncated down to the nearest number of whole milliseconds and added to the underlying real
   * time value.
   *
   * @param value The {@link TimeSpan} to add. The specified value will be truncated down
   *              to the nearest number
   *              of whole milliseconds.
   * @return The calculated date.
   */
  @NonNull
  public Date add(@NonNull final TimeSpan value)
  {
    if (value == null)
    {
      throw new IllegalArgumentException("value is null");
    }

    // The cast drops any fraction toward zero: 2.7 becomes 2 and -2.7 becomes -2.
    final long milliseconds = (long)value.getTotalMilliseconds();

    long time;

    readLock.lock();
    try
    {
      time = cal.getTimeInMillis();

      // This uses the same lock hand-over and zero shortcut as add(Date).
      if (milliseconds != 0L)
      {
        readLock.unlock();

        writeLock.lock();
        time = cal.getTimeInMillis() + milliseconds;

        cal.setTimeInMillis(time);

        writeLock.unlock();

        try
        {
          notifyChange();
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }

    return new Date(time);
  }

  /**
   * Adds the specified number of milliseconds to the underlying real time value of this
   * calendar.
   *
   * @param milliseconds The number of milliseconds to add.
   * @return The calculated date.
   */
  @NonNull
  public Date add(final long milliseconds)
  {
    long time;

    readLock.lock();
    try
    {
      time = cal.getTimeInMillis();

      // This uses the same lock hand-over and zero shortcut as add(Date).
      if (milliseconds != 0L)
      {
        readLock.unlock();

        writeLock.lock();
        time = cal.getTimeInMillis() + milliseconds;

        cal.setTimeInMillis(time);

        writeLock.unlock();

        try
        {
          notifyChange();
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }

    return new Date(time);
  }

  @Override
  @NonNull
  public Object clone()
  {
    try
    {
      // The result of super.clone is discarded; the copy below is built through a constructor.
      super.clone();
    }
    catch (final CloneNotSupportedException ignored)
    {
    }

    readLock.lock();
    try
    {
      // create a new calendar with the same configuration and set the same time
      final ObservableCalendar clone = new ObservableCalendar(cal.getTimeZone(), locale);
      clone.cal.setTimeInMillis(cal.getTimeInMillis());

      return clone;
    }
    finally
    {
      readLock.unlock();
    }
  }

  @Override
  public boolean equals(final Object obj)
  {
    boolean result = this == obj;

    if (!result)
    {

      if (obj instanceof ObservableCalendar)
      {
        // Calendar.equals also compares the zone and parameters such as the first day of the week.
        // The same instant in different zones is therefore unequal.
        result = cal.equals(((ObservableCalendar)obj).cal);
      }
      else if (obj instanceof Date)
      {
        // Against a Date only the instant counts; zone and locale are ignored.
        result = cal.getTimeInMillis() == ((Date)obj).getTime();
      }
      else if (obj instanceof Calendar)
      {
        result = cal.equals(obj);
      }
    }

    return result;
  }

  /**
   * Returns the date part of this calendar, built from its year, month and day of month.
   *
   * @return The date part of the underlying single {@code Date} value.
   */
  @Bindable
  @NonNull
  public Date getDate()
  {
    readLock.lock();
    try
    {
      final Calendar date = (Calendar)cal.clone();
      date.clear();
      date.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
      return date.getTime();
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the day of month component of the underlying value of this calendar.
   *
   * @return The day component of the real time value of this calendar.
   */
  @Bindable
  @IntRange(from = 1, to = 31)
  public synchronized int getDayOfMonth()
  {
    // This getter is also synchronized, as are getMonth, getYear, setDayOfMonth, setMonth and
    // setYear. The monitor orders only those methods among themselves, while the read and write
    // locks guard cal for all methods.
    readLock.lock();
    try
    {
      return cal.get(Calendar.DAY_OF_MONTH);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the day of week component of the underlying value of this calendar.
   *
   * @return Day of the week as a value between 1 and 7.
   */
  @Bindable
  @IntRange(from = 1, to = 7)
  public int getDayOfWeek()
  {
    readLock.lock();
    try
    {
      return cal.get(Calendar.DAY_OF_WEEK);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the hour of day component of the underlying value of this calendar.
   *
   * @return The hour of day component of the underlying value.
   */
  @Bindable
  @IntRange(from = 0, to = 23)
  public int getHourOfDay()
  {
    readLock.lock();
    try
    {
      return cal.get(Calendar.HOUR_OF_DAY);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the milliseconds component of the underlying real time value of this calendar.
   *
   * @return The milliseconds component of the real time value of this calendar.
   */
  @Bindable
  @IntRange(from = 0, to = 999)
  public int getMilliSeconds()
  {
    readLock.lock();
    try
    {
      return cal.get(Calendar.MILLISECOND);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the minutes component of the underlying real time value of this calendar.
   *
   * @return Gets the minutes component of the real time value of this calendar.
   */
  @Bindable
  @IntRange(from = 0, to = 59)
  public int getMinutes()
  {
    readLock.lock();
    try
    {
      return cal.get(Calendar.MINUTE);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the month component of the underlying value of this calendar.
   *
   * @return The month component of the real time value of this calendar.
   */
  @Bindable
  @IntRange(from = Month.January, to = Month.December)
  public synchronized int getMonth()
  {
    readLock.lock();
    try
    {
      return cal.get(Calendar.MONTH);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the seconds component of the underlying real time value of this calendar.
   *
   * @return The seconds component of the real time value of this calendar.
   */
  @Bindable
  @IntRange(from = 0, to = 59)
  public int getSeconds()
  {
    readLock.lock();
    try
    {
      return cal.get(Calendar.SECOND);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the underlying time value of this calendar, which is used as a basis for all
   * calculation.
   *
   * @return The underlying time value in milliseconds.
   */
  @Bindable
  public long getTime()
  {
    readLock.lock();
    try
    {
      return cal.getTimeInMillis();
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the time component of the underlying value of this calendar.
   *
   * @return The time component of the underlying single {@code Date} value.
   */
  @Bindable
  @NonNull
  public Date getTimeOfDay()
  {
    readLock.lock();
    try
    {
      // This runs with the read lock held. getDate takes the read lock again, which the reentrant
      // lock allows.
      return new Date(cal.getTimeInMillis() - getDate().getTime());
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns a copy of the time zone of this calendar.
   *
   * @return A copy of the underlying {@code TimeZone}.
   */
  @Bindable
  @NonNull
  public TimeZone getTimeZone()
  {
    readLock.lock();
    try
    {
      // A clone is returned so callers cannot change the zone in use except through setTimeZone.
      return (TimeZone)cal.getTimeZone().clone();
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the week of year component of the underlying value of this calendar.
   *
   * @return The week number of this year.
   */
  @Bindable
  @IntRange(from = 1, to = 52)
  public int getWeek()
  {
    readLock.lock();
    try
    {
      return cal.get(Calendar.WEEK_OF_YEAR);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the day of week in month field of this calendar.
   *
   * @return The {@link Calendar#DAY_OF_WEEK_IN_MONTH} value of this calendar.
   */
  public int getWeekOfMonth()
  {
    readLock.lock();
    try
    {
      // Counts weekday occurrences from the 1st: days 1–7 give 1 and days 8–14 give 2, so day 15
      // gives 3.
      return cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Returns the year component of the underlying value of this calendar.
   *
   * @return The year component of the real time value of this calendar.
   */
  @Bindable
  @IntRange(from = 0)
  public synchronized int getYear()
  {
    readLock.lock();
    try
    {
      return cal.get(Calendar.YEAR);
    }
    finally
    {
      readLock.unlock();
    }
  }


  /**
   * Sets the date part of the underlying value of this calendar.
   *
   * @param value The {@code Date} object that maintains the exact day component of this calendar.
   *              The date is used to update
   *              the real-time value for the {@code year}, {@code month} and {@code day}
   *              components. The time part of the {@code Date}
   *              is ignored and will not change.
   */
  public void setDate(@Nullable final Date value)
  {
    if (value == null)
    {
      throw new IllegalArgumentException("value is null");
    }

    // Only the year, month and day of value are kept; its time of day is dropped.
    final Date date = new Date(value.getYear(), value.getMonth(), value.getDate());
    readLock.lock();
    try
    {
      // Nothing is written or notified when the day is unchanged.
      if (date.getYear() + 1900 != cal.get(Calendar.YEAR)
          || date.getMonth() != cal.get(Calendar.MONTH)
          || date.getDate() != cal.get(Calendar.DATE))
      {
        // The old fields are captured before writing so that only changed properties are notified.
        final int oldYear = cal.get(Calendar.YEAR);
        final int oldMonth = cal.get(Calendar.MONTH);
        final int oldDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        final int oldWeek = cal.get(Calendar.WEEK_OF_YEAR);
        final int oldDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        cal.get(Calendar.WEEK_OF_MONTH);

        readLock.unlock();
        writeLock.lock();

        // Setting only year, month and date keeps this calendar's hour, minute, second and
        // millisecond.
        cal.set(date.getYear() + 1900, date.getMonth(), date.getDate());

        writeLock.unlock();
        try
        {
          if (oldYear != cal.get(Calendar.YEAR))
          {
            notifyPropertyChanged(BR.year);
          }
          if (oldMonth != cal.get(Calendar.MONTH))
          {
            notifyPropertyChanged(BR.month);
          }
          if (oldDayOfMonth != cal.get(Calendar.DAY_OF_MONTH))
          {
            notifyPropertyChanged(BR.dayOfMonth);
          }
          if (oldWeek != cal.get(Calendar.WEEK_OF_YEAR))
          {
            notifyPropertyChanged(BR.week);
          }
          if (oldDayOfWeek != cal.get(Calendar.DAY_OF_WEEK))
          {
            notifyPropertyChanged(BR.dayOfWeek);
          }
          // time and date are notified on every actual change.
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.date);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the day of month of the underlying real time value of this calendar to {@code value},
   * limited to the number of days of the current month.
   *
   * @param value The new day of month.
   */
  public synchronized void setDayOfMonth(
      @IntRange(from = 1, to = 31)
      final int value)
  {
    // Values outside 1..31 throw before any lock is taken.
    if (value < 1)
    {
      throw new IllegalArgumentException("day < 1");
    }
    if (value > 31)
    {
      throw new IllegalArgumentException("day > 31");
    }

    readLock.lock();
    try
    {
      // The value is clamped to the current month's length. 31 becomes 30 in a 30-day month and 28
      // in a 28-day month.
      final int day = Math.min(cal.getActualMaximum(Calendar.DAY_OF_MONTH), value);

      // A value that clamps to the current day is a no-op.
      if (day != cal.get(Calendar.DAY_OF_MONTH))
      {
        final int oldWeek = cal.get(Calendar.WEEK_OF_YEAR);
        final int oldDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        readLock.unlock();
        writeLock.lock();

        cal.set(Calendar.DAY_OF_MONTH, day);

        writeLock.unlock();
        try
        {
          // dayOfMonth, time and date are always notified. Week and weekday are notified only if
          // they moved with the day.
          notifyPropertyChanged(BR.dayOfMonth);
          if (oldWeek != cal.get(Calendar.WEEK_OF_YEAR))
          {
            notifyPropertyChanged(BR.week);
          }
          if (oldDayOfWeek != cal.get(Calendar.DAY_OF_WEEK))
          {
            notifyPropertyChanged(BR.dayOfWeek);
          }
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.date);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the day of week of the underlying real time value of this calendar to {@code value}.
   *
   * @param value The new day of week.
   */
  public void setDayOfWeek(
      @IntRange(from = 1, to = 7)
      final int value)
  {
    if (value < 1)
    {
      throw new IllegalArgumentException("dayOfWeek < 1");
    }
    if (value > 7)
    {
      throw new IllegalArgumentException("dayOfWeek > 7");
    }

    readLock.lock();
    try
    {
      if (value != cal.get(Calendar.DAY_OF_WEEK))
      {
        // Setting DAY_OF_WEEK moves the date within its week, which can cross into another month
        // or year. Those fields are therefore compared afterwards.
        final int oldYear = cal.get(Calendar.YEAR);
        final int oldMonth = cal.get(Calendar.MONTH);
        final int oldDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        readLock.unlock();
        writeLock.lock();

        cal.set(Calendar.DAY_OF_WEEK, value);

        writeLock.unlock();
        try
        {
          notifyPropertyChanged(BR.dayOfWeek);
          if (oldYear != cal.get(Calendar.YEAR))
          {
            notifyPropertyChanged(BR.year);
          }
          if (oldMonth != cal.get(Calendar.MONTH))
          {
            notifyPropertyChanged(BR.month);
          }
          if (oldDayOfMonth != cal.get(Calendar.DAY_OF_MONTH))
          {
            notifyPropertyChanged(BR.dayOfMonth);
          }
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.date);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the hour of day of the underlying real time value of this calendar to {@code value}.
   *
   * @param value The new hour of day.
   */
  public void setHourOfDay(
      @IntRange(from = 0, to = 23)
      final int value)
  {
    if (value < 0)
    {
      throw new IllegalArgumentException("hourOfDay < 0");
    }
    if (value > 23)
    {
      throw new IllegalArgumentException("hourOfDay > 23");
    }

    readLock.lock();
    try
    {
      if (value != cal.get(Calendar.HOUR_OF_DAY))
      {
        readLock.unlock();
        writeLock.lock();

        cal.set(Calendar.HOUR_OF_DAY, value);

        writeLock.unlock();
        try
        {
          // Only time-related properties are notified; the date properties are not checked here.
          notifyPropertyChanged(BR.hourOfDay);
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.timeOfDay);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the milliseconds component of the underlying value of this calendar to {@code value}.
   *
   * @param value The new milliseconds component of the underlying value of this calendar.
   */
  public void setMilliSeconds(
      @IntRange(from = 0, to = 999)
      final int value)
  {
    if (value < 0)
    {
      throw new IllegalArgumentException("milliSeconds < 0");
    }
    if (value > 999)
    {
      throw new IllegalArgumentException("milliSeconds > 999");
    }

    readLock.lock();
    try
    {
      if (value != cal.get(Calendar.MILLISECOND))
      {
        readLock.unlock();
        writeLock.lock();

        cal.set(Calendar.MILLISECOND, value);

        writeLock.unlock();
        try
        {
          notifyPropertyChanged(BR.milliSeconds);
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.timeOfDay);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the minutes component of the underlying value of this calendar to {@code value}.
   *
   * @param value The new minutes component of the underlying value of this calendar.
   */
  public void setMinutes(@IntRange(from = 0, to = 59) final int value)
  {
    if (value < 0)
    {
      throw new IllegalArgumentException("minutes < 0");
    }
    if (value > 59)
    {
      throw new IllegalArgumentException("minutes > 59");
    }

    readLock.lock();
    try
    {
      if (value != cal.get(Calendar.MINUTE))
      {
        readLock.unlock();
        writeLock.lock();

        cal.set(Calendar.MINUTE, value);

        writeLock.unlock();
        try
        {
          notifyPropertyChanged(BR.minutes);
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.timeOfDay);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the month component of the underlying value of this calendar to {@code value}.
   *
   * @param value The new month component of the underlying single {@code Date} value.
   */
  public synchronized void setMonth(
      @IntRange(from = Month.January, to = Month.December)
      final int value)
  {
    // Months are zero-based, 0 to 11, matching the Month constants.
    if (value < 0)
    {
      throw new IllegalArgumentException("month < 0");
    }
    if (value > 11)
    {
      throw new IllegalArgumentException("month > 11");
    }

    readLock.lock();
    try
    {
      if (value != cal.get(Calendar.MONTH))
      {
        final int oldDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        final int oldWeek = cal.get(Calendar.WEEK_OF_YEAR);
        final int oldDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        readLock.unlock();
        writeLock.lock();

        // The day is parked on the 1st so the new month is not normalized into the next one.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, value);

        // The write lock is held through the clamp, so readers never see the new month without
        // the clamped day.
        // limit the day of month to the length of the new month
        final int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // For example, with an old day of 31 and a 30-day target month, maxDays 30 is less than
        // 31. The day becomes 30 and dayOfMonth is notified.
        final boolean adjustedDay = maxDays < oldDayOfMonth;
        if (adjustedDay)
        {
          cal.set(Calendar.DAY_OF_MONTH, maxDays);
        }
        else
        {
          cal.set(Calendar.DAY_OF_MONTH, oldDayOfMonth);
        }
        writeLock.unlock();
        try
        {
          notifyPropertyChanged(BR.month);
          if (adjustedDay)
          {
            notifyPropertyChanged(BR.dayOfMonth);
          }
          if (oldWeek != cal.get(Calendar.WEEK_OF_YEAR))
          {
            notifyPropertyChanged(BR.week);
          }
          if (oldDayOfWeek != cal.get(Calendar.DAY_OF_WEEK))
          {
            notifyPropertyChanged(BR.dayOfWeek);
          }
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.date);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the seconds component of the underlying real time value of this calendar to
   * {@code value}.
   *
   * @param value The new seconds component.
   */
  public void setSeconds(@IntRange(from = 0, to = 59) final int value)
  {
    if (value < 0)
    {
      throw new IllegalArgumentException("seconds < 0");
    }
    if (value > 59)
    {
      throw new IllegalArgumentException("seconds > 59");
    }

    readLock.lock();
    try
    {
      if (value != cal.get(Calendar.SECOND))
      {
        readLock.unlock();
        writeLock.lock();

        cal.set(Calendar.SECOND, value);

        writeLock.unlock();
        try
        {
          notifyPropertyChanged(BR.seconds);
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.timeOfDay);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the underlying value of this calendar.
   *
   * @param value The new underlying time value.
   */
  public void setTime(final long value)
  {
    readLock.lock();
    try
    {
      // An identical instant writes and notifies nothing.
      if (value != cal.getTimeInMillis())
      {
        // Every field is captured so that each bound property can be compared after the write.
        final int oldYear = cal.get(Calendar.YEAR);
        final int oldMonth = cal.get(Calendar.MONTH);
        final int oldDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        final int oldWeek = cal.get(Calendar.WEEK_OF_YEAR);
        final int oldDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        cal.get(Calendar.WEEK_OF_MONTH);

        final int oldHour = cal.get(Calendar.HOUR_OF_DAY);
        final int oldMinute = cal.get(Calendar.MINUTE);
        final int oldSecond = cal.get(Calendar.SECOND);
        final int oldMillis = cal.get(Calendar.MILLISECOND);

        readLock.unlock();
        writeLock.lock();

        cal.setTimeInMillis(value);

        writeLock.unlock();
        try
        {
          boolean datePropertyChanged = false;
          boolean timePropertyChanged = false;

          if (oldYear != cal.get(Calendar.YEAR))
          {
            notifyPropertyChanged(BR.year);
            datePropertyChanged = true;
          }
          if (oldMonth != cal.get(Calendar.MONTH))
          {
            notifyPropertyChanged(BR.month);
            datePropertyChanged = true;
          }
          if (oldDayOfMonth != cal.get(Calendar.DAY_OF_MONTH))
          {
            notifyPropertyChanged(BR.dayOfMonth);
            datePropertyChanged = true;
          }
          if (oldHour != cal.get(Calendar.HOUR_OF_DAY))
          {
            notifyPropertyChanged(BR.hourOfDay);
            timePropertyChanged = true;
          }
          if (oldMinute != cal.get(Calendar.MINUTE))
          {
            notifyPropertyChanged(BR.minutes);
            timePropertyChanged = true;
          }
          if (oldSecond != cal.get(Calendar.SECOND))
          {
            notifyPropertyChanged(BR.seconds);
            timePropertyChanged = true;
          }
          if (oldMillis != cal.get(Calendar.MILLISECOND))
          {
            notifyPropertyChanged(BR.milliSeconds);
            timePropertyChanged = true;
          }
          // Week and weekday change only together with a date field, so they do not set the date
          // flag themselves.
          if (oldWeek != cal.get(Calendar.WEEK_OF_YEAR))
          {
            notifyPropertyChanged(BR.week);
          }
          if (oldDayOfWeek != cal.get(Calendar.DAY_OF_WEEK))
          {
            notifyPropertyChanged(BR.dayOfWeek);
          }

          // time is always notified; date and timeOfDay are notified only when one of their parts
          // changed.
          notifyPropertyChanged(BR.time);
          if (datePropertyChanged)
          {
            notifyPropertyChanged(BR.date);
          }
          if (timePropertyChanged)
          {
            notifyPropertyChanged(BR.timeOfDay);
          }
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets a new value for the time component of this calendar from {@code value}.
   *
   * @param value The new time component of the underlying single {@code Date} value.
   */
  public void setTimeOfDay(@NonNull final Date value)
  {
    if (value == null)
    {
      throw new IllegalArgumentException("value is null.");
    }

    // The Date's epoch milliseconds are passed on unchanged.
    setTimeOfDay(value.getTime());
  }

  /**
   * Sets a new value for the time component of this calendar from {@code value}, truncated to
   * whole milliseconds.
   *
   * @param value The new time component of the underlying single {@code Date} value.
   */
  public void setTimeOfDay(@NonNull final TimeSpan value)
  {
    if (value == null)
    {
      throw new IllegalArgumentException("value is null.");
    }

    // The cast drops any fraction toward zero, as in add(TimeSpan).
    setTimeOfDay((long)value.getTotalMilliseconds());
  }

  /**
   * Sets a new value for the time component of this calendar from {@code value}.
   *
   * @param value The new time component of the underlying single {@code Date} value.
   */
  public void setTimeOfDay(final long value)
  {
    final Date date = new Date(value);
    final long time = value - new Date(date.getYear(), date.getMonth(), date.getDate()).getTime();

    readLock.lock();
    try
    {
      final long diff = time - (cal.getTimeInMillis() - getDate().getTime());

      // A zero difference writes and notifies nothing.
      if (diff != 0L)
      {
        final int oldHour = cal.get(Calendar.HOUR_OF_DAY);
        final int oldMinute = cal.get(Calendar.MINUTE);
        final int oldSecond = cal.get(Calendar.SECOND);
        final int oldMillis = cal.get(Calendar.MILLISECOND);

        readLock.unlock();
        writeLock.lock();

        cal.setTimeInMillis(cal.getTimeInMillis() + diff);

        writeLock.unlock();
        try
        {
          // Only time properties are compared; the date part is not notified here.
          if (oldHour != cal.get(Calendar.HOUR_OF_DAY))
          {
            notifyPropertyChanged(BR.hourOfDay);
          }
          if (oldMinute != cal.get(Calendar.MINUTE))
          {
            notifyPropertyChanged(BR.minutes);
          }
          if (oldSecond != cal.get(Calendar.SECOND))
          {
            notifyPropertyChanged(BR.seconds);
          }
          if (oldMillis != cal.get(Calendar.MILLISECOND))
          {
            notifyPropertyChanged(BR.milliSeconds);
          }
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.timeOfDay);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the underlying time zone. A {@code null} value is ignored.
   *
   * @param value a {@link TimeZone}
   * @see java.util.Calendar#setTimeZone(java.util.TimeZone)
   */
  public void setTimeZone(final TimeZone value)
  {
    readLock.lock();
    try
    {
      if (value != null)
      {
        // Zones with the same ID are treated as equal, and nothing happens.
        if (!cal.getTimeZone().getID().equals(value.getID()))
        {
          // If the rules differ, every local field of the same instant can change, so notifyChange
          // refreshes all properties. Equal rules under another ID change only timeZone.
          final boolean changed = !value.hasSameRules(cal.getTimeZone());

          readLock.unlock();
          writeLock.lock();

          // The zone is cloned so later changes to the caller's TimeZone object do not reach this
          // calendar.
          cal.setTimeZone((TimeZone)value.clone());

          writeLock.unlock();
          try
          {
            if (changed)
            {
              notifyChange();
            }
            else
            {
              notifyPropertyChanged(BR.timeZone);
            }
          }
          catch (Throwable ignored)
          {
          }
          readLock.lock();
        }
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the week of year of the underlying real time value of this calendar to {@code value}.
   *
   * @param value The new week of year.
   */
  public void setWeek(
      @IntRange(from = 1, to = 52)
      final int value)
  {
    // Weeks outside 1..52 throw before any lock is taken.
    if (value < 1)
    {
      throw new IllegalArgumentException("week < 1");
    }
    if (value > 52)
    {
      throw new IllegalArgumentException("week > 52");
    }

    readLock.lock();
    try
    {
      if (value != cal.get(Calendar.WEEK_OF_YEAR))
      {
        final int oldMonth = cal.get(Calendar.MONTH);
        final int oldDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        readLock.unlock();
        writeLock.lock();

        // Setting WEEK_OF_YEAR keeps the weekday and moves the date by whole weeks. Month and day
        // are therefore compared afterwards.
        cal.set(Calendar.WEEK_OF_YEAR, value);

        writeLock.unlock();
        try
        {
          notifyPropertyChanged(BR.week);
          if (oldMonth != cal.get(Calendar.MONTH))
          {
            notifyPropertyChanged(BR.month);
          }
          if (oldDayOfMonth != cal.get(Calendar.DAY_OF_MONTH))
          {
            notifyPropertyChanged(BR.dayOfMonth);
          }
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.date);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets the year component of the underlying value of this calendar to {@code value}.
   *
   * @param value The new year component of the underlying single {@code Date} value.
   */
  public synchronized void setYear(
      @IntRange(from = 0)
      final int value)
  {
    // Year 0 is accepted; only negative values throw.
    if (value < 0)
    {
      throw new IllegalArgumentException("year < 0");
    }

    readLock.lock();
    try
    {
      if (value != cal.get(Calendar.YEAR))
      {
        // The same month and day fall on another weekday and week in a different year, so both are
        // compared afterwards.
        final int oldWeek = cal.get(Calendar.WEEK_OF_YEAR);
        final int oldDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        readLock.unlock();
        writeLock.lock();

        cal.set(Calendar.YEAR, value);

        writeLock.unlock();

        try
        {
          notifyPropertyChanged(BR.year);
          if (oldWeek != cal.get(Calendar.WEEK_OF_YEAR))
          {
            notifyPropertyChanged(BR.week);
          }
          if (oldDayOfWeek != cal.get(Calendar.DAY_OF_WEEK))
          {
            notifyPropertyChanged(BR.dayOfWeek);
          }
          notifyPropertyChanged(BR.time);
          notifyPropertyChanged(BR.date);
        }
        catch (Throwable ignored)
        {
        }
        readLock.lock();
      }
    }
    finally
    {
      readLock.unlock();
    }
  }

  /**
   * Sets this calendar to the current moment as defined by {@link System#currentTimeMillis()}
   */
  public void now()
  {
    // This goes through setTime, so nothing is notified if the instant is unchanged.
    setTime(System.currentTimeMillis());
  }

  /**
   * Represents the point in time as a {@link Date}
   *
   * @return a {@link Date} representing the current moment of this {@link ObservableCalendar}
   */
  @NonNull
  public Date toDate()
  {
    readLock.lock();
    try
    {
      // Calendar.getTime returns a new Date, so callers cannot alter this calendar through it.
      return cal.getTime();
    }
    finally
    {
      readLock.unlock();
    }
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(cal) ^ (int)(cal.getTimeInMillis() << 32);
  }

  @Override
  @NonNull
  public String toString()
  {
    return cal.toString();
  }
}
