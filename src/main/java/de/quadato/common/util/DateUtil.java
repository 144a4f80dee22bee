/*
 * Converts between Date values and server-side "panel" timestamps, and formats or parses dates
 * with fixed patterns. A panel timestamp is whole seconds since the epoch, shifted by the gap
 * between the device's default time zone and the zone from ProfilesManager.GetGmtOffset().
 * Date2PanelLong applies that shift and PanelString2Date removes it, so the two are meant to be
 * used as a pair. Most formatters build a fresh SimpleDateFormat per call, while the three static
 * format fields are single shared instances.
 */
package de.quadato.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.ProfilesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {
	public static final String SHORTDATEFORMAT = "d.M.yyyy H:mm";
	public static final String VERYSHORTDATEFORMAT = "dd.MM./HH:mm";
	public static final String DATEFORMAT = "d.M.yyyy HH:mm:ss";
	public static final String EXACTDATEFORMAT = "dd.MM.yyyy HH:mm:ss";
	/**
	 * Milliseconds per day: 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int.
	 */
	public static final int DAY = 24 * 60 * 60 * 1000;
	/**
	 * These SimpleDateFormat instances are shared by every caller and have no time zone set, so
	 * they use the device zone. SimpleDateFormat keeps mutable state, so concurrent callers need
	 * outside synchronization.
	 */
	public static final SimpleDateFormat ReadableTime = new SimpleDateFormat("HH:mm", Locale.ROOT);
	public static final String SHORTYEARDATEFORMAT = "d.M.yy H:mm:ss";
	public static final SimpleDateFormat ShortYearFormat = new SimpleDateFormat(SHORTYEARDATEFORMAT, Locale.ROOT);
	public static final SimpleDateFormat IsoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

	@NonNull
	public static String Date2PanelString(final Date Date) {
		return String.valueOf(Date2PanelLong(Date));
	}

	public static long Date2PanelLong(final Date Date) {
		final TimeZone PcTimeZone = TimeZone.getDefault();
		// The device offset is taken at the current moment, while the server offset is taken at
		// the given date's instant.
		final long PcTimeZoneOffset = PcTimeZone.getOffset(System.currentTimeMillis());
		final TimeZone ServerTimeZone = TimeZone.getTimeZone(ProfilesManager.GetGmtOffset());
		final long ServerTimeZoneOffset = ServerTimeZone.getOffset(Date.getTime());
		final long ServerOffset = PcTimeZoneOffset - ServerTimeZoneOffset;
		// Example: device UTC+2 and server UTC+1 give ServerOffset 3,600,000. A getTime() of
		// 1,000,000,500 becomes 996,400,500 ms, or 996,400.5 s, which Math.round turns into
		// 996,401.
		return Math.round((Date.getTime() - ServerOffset) / 1000d);
	}

	public static long GetTimeOfDay(final Date Date) {
		if (Date == null) return 0;

		// The deprecated Date(year, month, day) constructor builds local midnight of the same
		// calendar day, so the result is milliseconds since that midnight, for example 52,200,000
		// for 14:30. A null date also yields 0.
		return Date.getTime() - new Date(Date.getYear(), Date.getMonth(), Date.getDate()).getTime();
	}

	public static Date GetTimeOfDay(final int hours, final int minutes, final int seconds, final int milliseconds) {
		// Fields are set in the device zone on the epoch instant, so the date part is the local
		// calendar day of instant 0. The modulo operations wrap overflowing inputs, so hour 25
		// becomes 1, but negative inputs stay negative.
		final Date date = new Date(0);
		date.setHours(hours % 24);
		date.setMinutes(minutes % 60);
		date.setSeconds(seconds % 60);
		return new Date(date.getTime() + milliseconds % 1000);
	}

	public static String GetUnixTime(final String Values) {
		// A numeric string is read as Unix seconds and rendered with DATEFORMAT in the server
		// zone. Any other string is returned unchanged.
		if (StringUtil.IsNumeric(Values)) {
			final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.ROOT);
			sdf.setTimeZone(TimeZone.getTimeZone(ProfilesManager.GetGmtOffset()));
			return sdf.format(new Date(Long.parseLong(Values) * 1000));
		}

		return Values;
	}

	public static Date Parse(final String value, final String format) throws ParseException {
		return Parse(value, format, null);
	}

	public static Date Parse(final String value, final String format, @Nullable final Locale locale) throws ParseException {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}

		if (format == null) {
			throw new IllegalArgumentException("format is null");
		}

		final SimpleDateFormat Format = new SimpleDateFormat(format, MiscUtil.GetValueOrDefault(locale, Locale.getDefault()));
		// DateFormat.parse(String) reads from the start of the text and may leave trailing text
		// unparsed. It throws ParseException only when no date can be read at all.
		return Format.parse(value);
	}

	public static Date TryParse(final String value, final String format) {
		// A parse failure becomes null, but null arguments still raise IllegalArgumentException,
		// wrapped with a generic message.
		try {
			return Parse(value, format);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException ex) {
			throw new IllegalArgumentException("Wrong parameter.", ex);
		}
	}

	public static String ToString(final Date Date, final String format) {
		return ToString(Date, format, null);
	}

	public static String ToString(final Date Date, final String format, @Nullable final Locale Culture) {
		if (Date == null) {
			throw new IllegalArgumentException("value is null");
		} else if (format == null) {
			throw new IllegalArgumentException("format is null");
		}

		final SimpleDateFormat Format = new SimpleDateFormat(format, MiscUtil.GetValueOrDefault(Culture, Locale.getDefault()));
		return Format.format(Date);
	}

	public static String ToLongTimeString(final Date Date, @Nullable final Locale Culture) {
		// A null date gives an empty string rather than an exception. A null culture falls back to
		// the German-locale overload.
		if (Date == null) return "";
		else if (Culture == null) return ToLongTimeString(Date);

		final SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss", Culture);
		return sdfDate.format(Date);
	}

	public static String ToLongTimeString(final Date Date) {
		if (Date == null) return "";

		final SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);
		return sdfDate.format(Date);
	}

	public static String ToShortTimeString(final Date Date, @Nullable final Locale Culture) {
		if (Date == null) return "";
		else if (Culture == null) return ToShortTimeString(Date);

		final SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm", Culture);
		return sdfDate.format(Date);
	}

	public static String ToShortTimeString(final Date Date) {
		if (Date == null) return "";

		final SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm", Locale.GERMANY);
		return sdfDate.format(Date);
	}

	public static String ToLongDateString(final Date Date, @Nullable final Locale Culture) {
		if (Date == null) return "";
		else if (Culture == null) return ToLongDateString(Date);

		// EEEE prints the full weekday name and MMM the abbreviated month, both in the given
		// locale's language.
		final SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, dd. MMM yyyy", Culture);
		return sdfDate.format(Date);
	}

	public static String ToLongDateString(final Date Date) {
		if (Date == null) return "";

		final SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, dd. MMM yyyy", Locale.GERMANY);
		return sdfDate.format(Date);
	}

	public static String ToShortDateString(final Date Date) {
		if (Date == null) return "";

		// Unlike the German-fixed formatters, this one uses the device locale, and it leaves day,
		// month and hour unpadded.
		final SimpleDateFormat sdfDate = new SimpleDateFormat(SHORTDATEFORMAT, Locale.getDefault());
		return sdfDate.format(Date);
	}

	public static String ToExactDateString(final Date Date) {
		if (Date == null) return "";

		final SimpleDateFormat sdfDate = new SimpleDateFormat(EXACTDATEFORMAT, Locale.GERMANY);
		return sdfDate.format(Date);
	}

	@Nullable
	public static Date PanelLong2Date(long Date) {
		return PanelString2Date(String.valueOf(Date));
	}

	@Nullable
	public static Date PanelString2Date(String Date) {
		// A numeric input reverses Date2PanelLong: seconds are turned into milliseconds, then the
		// device-minus-server offset is added back. For example, with device UTC+2 and server
		// UTC+1, this adds 3,600,000 ms.
		if (StringUtil.IsNumeric(Date)) {
			long lDate = Long.parseLong(Date);
			lDate *= 1000;
			final TimeZone ServerZone = TimeZone.getTimeZone(ProfilesManager.GetGmtOffset());
			final TimeZone PcZone = TimeZone.getDefault();
			return new Date(lDate + (PcZone.getOffset(lDate) - ServerZone.getOffset(lDate)));
		}

		try {
			// Non-numeric input is parsed as "yyyy-MM-dd HH:mm:ss" in the device zone through the
			// shared formatter. Any failure yields null.
			return IsoDateTimeFormat.parse(Date);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

}
