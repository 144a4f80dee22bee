package de.quadato.common.types;

import androidx.annotation.NonNull;

import de.quadato.common.types.exceptions.OverflowException;
import de.quadato.lupusec.DeepEqualityHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * This is immutable. Ticks are microseconds, and every arithmetic method returns a new instance.
 */
public final class TimeSpan implements EqualityComparator, Comparable<TimeSpan>, Cloneable, Serializable
	{
	/**
	 * One day is 86,400,000,000 ticks, because a tick here is one microsecond.
	 */
	public static final long  TicksPerDay             = 24L * 60 * 60 * 1000000;
	public static final long  TicksPerHour            = 60L * 60 * 1000000;
	public static final long  TicksPerMillisecond     = 1000;
	public static final long  TicksPerMinute          = 60L * 1000000;
	public static final long  TicksPerSecond          = 1000000;
	public static final TimeSpan Zero        = new TimeSpan(0);
	public static final TimeSpan MaxValue    = new TimeSpan(Long.MAX_VALUE);
	/**
	 * MinValue cannot be negated or made absolute, because the result does not fit in a long.
	 */
	public static final TimeSpan MinValue = new TimeSpan(Long.MIN_VALUE);

	//ticks are microseconds
	private final long	_value;

	/**
	 * Constructor for a {@link TimeSpan} of 0 ticks.
	 */
	public TimeSpan()
		{
		_value = 0;
		}

	/**
	 * Constructor.
	 * @param value The value for the ticks (microseconds).
	 */
	public TimeSpan(final long value)
		{
		_value = value;
		}

	/**
	 * Constructor.
	 * @param hours
	 * @param minutes
	 * @param seconds
	 */
	public TimeSpan(final int hours, final int minutes, final int seconds)
		{
		_value = ticksOf(hours, minutes, seconds);
		}

	/**
	 * Constructor.
	 * @param days
	 * @param hours
	 * @param minutes
	 * @param seconds
	 */
	public TimeSpan(final int days, final int hours, final int minutes, final int seconds)
		{
		this(days, hours, minutes, seconds, 0);
		}

	/**
	 * Constructor.
	 * @param days
	 * @param hours
	 * @param minutes
	 * @param seconds
	 * @param milliseconds
	 */
	public TimeSpan(final int days, final int hours, final int minutes, final int seconds, final int milliseconds)
		{
		// Each part is widened to long before multiplying to avoid int overflow. The bound is
		// Long.MAX_VALUE / 1000, so the ×1000 below cannot overflow. Example: 1 day, 2 hours gives
		// 93,600,000 ms.
		final long ticksMilliseconds = ((long)days * 3600 * 24 + (long)hours * 3600 + (long)minutes * 60 + seconds) * 1000 + milliseconds;
		if (ticksMilliseconds > 9223372036854775L || ticksMilliseconds < -9223372036854775L)
			throw new OverflowException("TimeSpan too long.");
		_value = ticksMilliseconds * 1000;
		}

	/**
	 * Converts the given hours, minutes and seconds to ticks (<b>microseconds</b>).
	 */
	public static long ticksOf(final int hours, final int minutes, final int seconds)
		{
		final long ticksSeconds = (long)hours * 3600 + (long)minutes * 60 + seconds;
		// The bound is Long.MAX_VALUE / 1,000,000, so the microsecond product below stays in
		// range.
		if (ticksSeconds > 9223372036854L || ticksSeconds < -9223372036854L)
			throw new OverflowException("TimeSpan too long.");
		return (ticksSeconds * 1000000);
		}

	/**
	 * <b>The returned value is always positive!</b>
	 * @return A new {@link TimeSpan}.
	 * @throws OverflowException
	 */
	public TimeSpan getDuration()
		{
		long ticks = _value;
		// -Long.MIN_VALUE wraps back to Long.MIN_VALUE, so that one value has to be rejected.
		if (ticks == MinValue._value)
			throw new OverflowException("TimeSpan too long.");
		else if (ticks >= 0)
			return new TimeSpan(ticks);
		else
			return new TimeSpan(-ticks);
		}

	/**
	 * Creates a new instance which is the inverted sign of this instance.
	 * @return A new {@link TimeSpan}.
	 * @throws OverflowException
	 */
	public TimeSpan negate()
		{
		long ticks = _value;
		if (ticks == MinValue._value)
			throw new OverflowException("TimeSpan too long.");
		else
			return new TimeSpan(-ticks);
		}

	/**
	 * @return The number of <b>days</b>.
	 */
	public int getDays()
		{
		// Division truncates toward zero, so the parts of a negative span are zero or negative.
		// For example, -90 minutes gives hours -1 and minutes -30.
		return (int) (_value / TicksPerDay);
		}

	/**
	 * @return The number of <b>hours</b>.
	 */
	public int getHours()
		{
		return (int) ((_value / TicksPerHour) % 24);
		}

	/**
	 * @return The number of <b>microseconds</b> (max 999).
	 */
	public int getMicroseconds()
		{
		// The remainder keeps the sign, so the range is -999 to 999.
		return (int) ((_value) % 1000);
		}

	/**
	 * @return The number of <b>milliseconds</b> (max 999).
	 */
	public int getMilliseconds()
		{
		return (int) ((_value / 1000) % 1000);
		}

	/**
	 * @return The number of <b>minutes</b>.
	 */
	public int getMinutes()
		{
		return (int) ((_value / TicksPerMinute) % 60);
		}

	/**
	 * @return The number of <b>seconds</b>.
	 */
	public int getSeconds()
		{
		return (int) ((_value / TicksPerSecond) % 60);
		}

	/**
	 * @return The number of total days.
	 */
	public double getTotalDays()
		{
		return ((double) _value) * (1.0 / TicksPerDay);
		}

	/**
	 * @return The number of total hours.
	 */
	public double getTotalHours()
		{
		return ((double) _value) * (1.0 / TicksPerHour);
		}

	/**
	 * @return The number of total <b>microseconds</b>.
	 */
	public long getTotalMicroseconds()
		{
		return _value;
		}

	/**
	 * @return The number of total <b>milliseconds</b>.
	 */
	public double getTotalMilliseconds()
		{
		double temp = ((double) _value) * 0.001;
		// The bound is Long.MAX_VALUE ticks expressed in milliseconds.
		if (temp > 9.223372036854776E15)
			return 9.223372036854776E15;
		else if (temp < -9.223372036854776E15)
			return -9.223372036854776E15;
		else
			return temp;
		}

	/**
	 * @return The number of total minutes.
	 */
	public double getTotalMinutes()
		{
		return ((double) _value) * (1.0 / TicksPerMinute);
		}

	/**
	 * @return The number of total seconds.
	 */
	public double getTotalSeconds()
		{
		return ((double) _value) * (1.0 / TicksPerSecond);
		}

	/**
	 * @return A new {@link TimeSpan} represents the amount of time that is the sum of this
	 *   {@link TimeSpan} and the given {@code value}.
	 */
	public TimeSpan add(final TimeSpan value)
		{
		long ticks = _value + value._value;

		// Check for overflow.
		// if sign(_value) == sign(value) and sign(_value) != sign(result)
		if (_value >>> 63 == value._value >>> 63 && _value >>> 63 != ticks >>> 63)
			throw new OverflowException("TimeSpan too long.");
		return new TimeSpan(ticks);
		}

	/**
	 * @return A new {@link TimeSpan} represents the amount of time that is the difference between
	 *   this {@link TimeSpan} and the given {@code value}.
	 */
	public TimeSpan subtract(final TimeSpan value)
		{
		long ticks = _value - value._value;
		// Check for overflow.
		// if sign(_value) != sign(value) and sign(_value) != sign(result)
		if (_value >>> 63 != value._value >>> 63 && _value >>> 63 != ticks >>> 63)
			throw new OverflowException("TimeSpan too long.");
		return new TimeSpan(ticks);
		}

	/**
	 * @return The {@link String}-conversion including days (milliseconds and microseconds are always
	 *   included).
	 */
	@NonNull
	public String toLongString()
		{
		final String sign = _value >= 0 ? "+" : "-";
		// For example, 1 day, 2:03:04, 5 ms and 6 µs gives "+ 01 days, 02:03:04 . 005.006µs".
		return String.format(Locale.ROOT, "%s %02d days, %02d:%02d:%02d . %03d.%03d\u00b5s", sign, Math.abs(getDays()), Math.abs(getHours()), Math.abs(getMinutes()), Math.abs(getSeconds()), Math.abs(getMilliseconds()), Math.abs(getMicroseconds()));
		}

	/**
	 * @return The {@link String}-conversion in the format 'HH:MM:SS' or 'D, HH:MM:SS' for more than
	 *   one day.
	 */
	@NonNull
	public String toShortString()
		{
		final String sign = _value >= 0 ? "" : "-";
		// For example, 1 day and 2:03:04 gives "1, 02:03:04". Without days the result is
		// "02:03:04".
		if (getDays() == 0)
			return String.format(Locale.ROOT, "%s%02d:%02d:%02d", sign, Math.abs(getHours()), Math.abs(getMinutes()), Math.abs(getSeconds()));
		else
			return String.format(Locale.ROOT, "%s%d, %02d:%02d:%02d", sign, Math.abs(getDays()), Math.abs(getHours()), Math.abs(getMinutes()), Math.abs(getSeconds()));
		}

	/**
	 * @return The {@link String}-conversion representing the shortest/most-accurate conversion.
	 */
	@NonNull
	public String toShortestString()
		{
		final String sign = _value >= 0 ? "" : "-";
		// Spans of 5 ms or less print as total microseconds, so 3 ms gives "3000µs". Longer spans
		// choose a format by which parts are non-zero, so 1:02:03 gives "01:02:03".
		return
			Math.abs(this.getTotalMilliseconds()) > 5
			?
			Math.abs(this.getTotalMilliseconds()) < 100
			? sign + String.format(Locale.ROOT, "%d.%03dms", Math.abs(this.getMilliseconds()), Math.abs(this.getMicroseconds()))
			: sign +
			(_value / TicksPerSecond != 0
			? _value / TicksPerMinute != 0
			? _value / TicksPerHour != 0
			? String.format(Locale.ROOT, "%02d:%02d:%02d", Math.abs(_value / TicksPerHour), Math.abs(this.getMinutes()), Math.abs(this.getSeconds()))
			: Math.abs(this.getMinutes()) + "min " + String.format(Locale.ROOT, "%d.%03ds", Math.abs(this.getSeconds()), Math.abs(this.getMilliseconds()))
			: String.format(Locale.ROOT, "%d.%03ds", Math.abs(this.getSeconds()), Math.abs(this.getMilliseconds()))
			: Math.abs(this.getMilliseconds()) + "ms")
			: sign + Math.abs(this.getTotalMicroseconds()) + "\u00b5s";
		}

	/**
	 * @return The {@link String}-conversion. If days or microseconds are not 0, the
	 *   {@link #toLongString()}-implementation is used, otherwise
	 *   {@link String#format(String, Object...)} is used.
	 */
	@NonNull
	@Override
	public String toString()
		{
		// The long form is used whenever days or microseconds would otherwise be dropped.
		// Otherwise the output looks like "01:02:03 . 004ms".
		if ((getDays() != 0) || (getMicroseconds() != 0))
			return toLongString();
		else
			return String.format(Locale.ROOT, "%s%02d:%02d:%02d . %03dms", _value >= 0 ? "" : "-", Math.abs(getHours()), Math.abs(getMinutes()), Math.abs(getSeconds()), Math.abs(getMilliseconds()));
		}

	@Override
	public TimeSpan clone()
		{
		return new TimeSpan(_value);
		}

	@Override
	public int compareTo(@NonNull final TimeSpan another)
		{
		// Null sorts before every instance.
		if (another == null)
			return 1;
		return Compare(this, another);
		}

	@Override
	public boolean deepEquals(final Object a, final Object b)
		{
		return DeepEqualityHelper.alwaysEqual(this, a, b);
		}

	@Override
	public boolean equals(final Object o1, final Object o2)
		{
		// Arguments that are not TimeSpan instances throw ClassCastException.
		return equals((TimeSpan) o1, (TimeSpan) o2);
		}

	/**
	 * @return Whether the represented value is <b>negative</b>.
	 */
	public boolean isNegative()
		{
		return _value < 0;
		}

	/**
	 * @return Whether the represented value is <b>positive</b>.
	 */
	public boolean isPositive()
		{
		return _value > 0;
		}

	/**
	 * @return Whether the represented value is exactly <b>0 ticks</b>.
	 */
	public boolean isZero()
		{
		return _value == 0;
		}

	/**
	 * Compares the given {@link TimeSpan}.
	 * @return Whether the given {@link TimeSpan} is exactly the same as this {@link TimeSpan}.
	 */
	public boolean equals(final TimeSpan other)
		{
		return other != null && _value == other._value;
		}

	@Override
	public boolean equals(final Object o)
		{
		return o instanceof TimeSpan && _value == ((TimeSpan) o)._value;
		}

	@Override
	public int hashCode()
		{
		return (int) (_value ^ (_value >>> 32));
		}

	/**
	 * Compares the given {@link TimeSpan}s for equality.
	 * @param a
	 * @param b
	 * @return True if both {@link TimeSpan}s are the same.
	 */
	public boolean equals(final TimeSpan a, final TimeSpan b)
		{
		// Two nulls count as equal. A single null never does.
		return a == null
					 ? b == null
					 : b != null
							 ? a._value == b._value
							 : false;
		}

	/**
	 * Compares the given {@link TimeSpan}s.
	 * @param a
	 * @param b
	 * @return result < 0 if a < b<br>
	 *   result == 0 if a == b<br>
	 *   result > 0 if a > b<br>
	 */
	public static int Compare(final TimeSpan a, final TimeSpan b)
		{
		// Null arguments throw NullPointerException.
		return Long.compare(a._value, b._value);
		}

	/**
	 * Compares the given {@link TimeSpan}s for equality.
	 * @param a
	 * @param b
	 * @return True if both {@link TimeSpan}s are the same.
	 */
	public static boolean Equals(final TimeSpan a, final TimeSpan b)
		{
		return a == null
					 ? b == null
					 : b != null
							 ? a._value == b._value
							 : false;
		}

	/**
	 * Creates a new {@link TimeSpan} which represents the given amount of <b>days</b>.
	 * @param value
	 * @return The new instance.
	 */
	public static TimeSpan FromDays(final double value)
		{
		// The scale is given in milliseconds per unit. FromHours(1.5) gives 5,400,000 ms, which is
		// 5,400,000,000 ticks.
		return fromScaled(value, 86400000L);
		}

	/**
	 * Creates a new {@link TimeSpan} which represents the given amount of <b>hours</b>.
	 * @param value
	 * @return The new instance.
	 */
	public static TimeSpan FromHours(final double value)
		{
		return fromScaled(value, 3600000L);
		}

	/**
	 * Creates a new {@link TimeSpan} which represents the given amount of <b>microseconds</b>.
	 * @param value
	 * @return The new instance.
	 */
	public static TimeSpan FromMicroseconds(final long value)
		{
		return new TimeSpan(value);
		}

	/**
	 * Creates a new {@link TimeSpan} which represents the given amount of <b>milliseconds</b>.
	 * @param value
	 * @return The new instance.
	 */
	public static TimeSpan FromMilliseconds(final double value)
		{
		return fromScaled(value, 1L);
		}

	/**
	 * Creates a new {@link TimeSpan} which represents the given amount of <b>minutes</b>.
	 * @param value
	 * @return The new instance.
	 */
	public static TimeSpan FromMinutes(final double value)
		{
		return fromScaled(value, 60000L);
		}

	/**
	 * Creates a new {@link TimeSpan} which represents the given amount of <b>seconds</b>.
	 * @param value
	 * @return The new instance.
	 */
	public static TimeSpan FromSeconds(final double value)
		{
		return fromScaled(value, 1000L);
		}

	/**
	 * Creates a new {@link TimeSpan} representing the duration between the two given {@link Date}s.
	 * @param start The start-date (older).
	 * @param end The end-date (newer).
	 * @return The time between these two dates.
	 */
	public static TimeSpan FromDates(final Date start, final Date end)
		{
		if (start == null || end == null)
			throw new IllegalArgumentException("null-date");

		//get the amount of milliseconds of the dates and get the difference
		final TimeSpan end_ = FromMilliseconds(end.getTime());
		final TimeSpan start_ = FromMilliseconds(start.getTime());
		return end_.subtract(start_);
		}

	/**
	 * Scales the given {@code factor} by the given {@code scale}.
	 * @param factor The factor to be scaled. Maximum value and minimum value depend on
	 *   {@code scale}.
	 * @param scale The scale in milliseconds per unit (per second, per hour, per day).
	 * @return The {@link TimeSpan} representing the new scaled value.
	 */
	public static TimeSpan fromScaled(final double factor, final long scale)
		{
		// NaN fails every comparison, so it would slip through the range check, and (long) NaN is
		// 0.
		if (Double.isNaN(factor))
			throw new IllegalArgumentException("Argument can not be NAN.");
		double millis = factor * scale;
		// The limit keeps millis × 1000 inside a long, and infinities fail it too. The cast
		// truncates toward zero, so fractions below one microsecond are dropped.
		if (millis > 9.223372036854776E15 || millis < -9.223372036854776E15)
			throw new OverflowException("TimeSpan too long.");
		return new TimeSpan((long) (millis * 1000));
		}
	}
