package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.NET_TIME_EX;
import com.company.NetSDK.SDKDEVTIME;

import de.quadato.common.types.profile.Capabilities;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Converts between java.util.Date and the SDK time structs and formats dates. The deprecated Date
 * getters and constructors used here work in the default time zone.
 */
public final class DateUtil {
	public static final String DATEFORMAT = "d.M.yyyy H:mm:ss";
    public static final String SHORTDATEFORMAT = "d.M.yyyy H:mm";
	public static final String SHORTYEARDATEFORMAT = "d.M.yy H:mm:ss";
	public static final String TIMEFORMAT = "HH:mm:ss";

	public final static Calendar cal = Calendar.getInstance();

    public static NET_TIME Date2NET_TIME(Date value) {
        if (value == null) {
            return null;
        }

		final NET_TIME result = new NET_TIME();
		// getYear counts from 1900 and getMonth from 0, hence the offsets.
		result.dwYear = 1900 + value.getYear();
		result.dwMonth = 1 + value.getMonth();
		result.dwDay = value.getDate();
		result.dwHour = value.getHours();
		result.dwMinute = value.getMinutes();
		result.dwSecond = value.getSeconds();

		return result;
	}

	public static SDKDEVTIME Date2SDKDEV_TIME(Date value) {
		if (value == null) {
			return null;
		}

			SDKDEVTIME result = new SDKDEVTIME();
			result.year = 1900 + value.getYear();
			result.month = 1 + value.getMonth();
			result.day = value.getDate();
			result.hour = value.getHours();
			result.minute = value.getMinutes();
			result.second = value.getSeconds();

			return result;
	}

	@Nullable
	public static NET_TIME_EX NET_TIME2NET_TIME_EX (NET_TIME value) {
    	if (value == null) {
    		return null;
		}

		// Field-by-field copy. Fields not set here keep NET_TIME_EX's defaults.
		final NET_TIME_EX result = new NET_TIME_EX();
		result.dwYear = value.dwYear;
		result.dwMonth = value.dwMonth;
		result.dwDay = value.dwDay;
		result.dwHour = value.dwHour;
		result.dwMinute = value.dwMinute;
		result.dwSecond = value.dwSecond;

		return result;
	}

	public static Date Parse(@NonNull String s, @NonNull String format) throws ParseException {
		// Checked explicitly because @NonNull is not enforced at runtime. TryParse depends on this
		// exception type.
		if (s == null) {
			throw new IllegalArgumentException("value");
		}

		if (format == null) {
			throw new IllegalArgumentException("format");
		}

		// A new formatter per call, as SimpleDateFormat is not thread-safe. Locale.ROOT keeps
		// parsing independent of the device language.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ROOT);
		return dateFormat.parse(s);
	}

	/**
	 * Gets the current date and time, cut to the minute.
	 *
	 * @return The current time in milliseconds.
	 */
	public static long GetDateAndTime() {
		return GetDateAndTime(null);
	}

	/**
	 * Gets the given or else the current date and time, cut to the minute.
	 *
	 * @return The time in milliseconds.
	 */
	public static long GetDateAndTime(@Nullable Long a_startDate) {
        // Uses the current time when a_startDate is null. Rebuilding the Date drops seconds and
        // milliseconds in local time, e.g. 10:15:42.500 becomes 10:15:00.000.
        final Date date = new Date(MiscUtil.GetValueOrDefault(a_startDate, System.currentTimeMillis()));
        return new Date(date.getYear(), date.getMonth(), date.getDate(), date.getHours(), date.getMinutes()).getTime();
	}

    /**
     * Gets the start of the day of the given date.
     *
     * @return The start of the day in milliseconds, or 0 if no date is given.
     */
    public static long GetDate(@Nullable Date a_startDate) {
        if (a_startDate == null) {
            return 0;
        }
        // Local midnight of the given day.
        return new Date(a_startDate.getYear(), a_startDate.getMonth(), a_startDate.getDate()).getTime();
    }

    /**
     * Gets the time of day of the given date.
     *
     * @return The milliseconds since the start of the day, or 0 if no date is given.
     */
    public static long GetTimeOfDay(@Nullable Date a_startDate) {
        if (a_startDate == null) {
            return 0;
        }
        // E.g. 08:30:00 local time gives 30,600,000 ms.
        return a_startDate.getTime() - new Date(a_startDate.getYear(), a_startDate.getMonth(), a_startDate.getDate()).getTime();
    }

	/**
	 * Gets the UTC time for the local device time on the remote device.
	 * @param dateTime The local device time.
	 * @return The local device UTC time.
	 */
	public static Date GetUtcTime(@Nullable Date dateTime) {
		// Each missing piece (user, login, capabilities), or a zero offset, returns the input
		// unchanged.
		if (dateTime == null) {
			return dateTime;
		}

		// Are we logged in?
		if (ProfilesManager.GetActiveUser() == null) {
			return dateTime;
		}

		final DeviceLogin deviceLogin = DahuaSdk.GetDeviceLogin();
		if (deviceLogin == null) {
			return dateTime;
		}

		final Capabilities capabilities = deviceLogin.getCapabilities();
		if (capabilities == null) {
			return dateTime;
		}

		final int offset = capabilities.getTimeOffset();
		if (offset == 0) {
			return dateTime;
		}

		// The offset is in hours and is subtracted, e.g. an offset of 2 moves the time back by
		// 7,200,000 ms.
		return new Date(dateTime.getTime() - (offset * 60L * 60L * 1000L));
	}

    public static Date NET_TIME2Date(NET_TIME value) {
		if (value == null) {
			return null;
		}

	   // The Date constructor is lenient, so out-of-range fields roll over instead of throwing,
	   // e.g. dwMonth 13 becomes January of the next year.
	   return new Date(value.dwYear - 1900 , value.dwMonth - 1, value.dwDay, value.dwHour, value.dwMinute, value.dwSecond);
	}

	public static Date SDKDEVTIME2Date(SDKDEVTIME value) {
		if (value == null) {
			return null;
		}

		return new Date(value.year - 1900 , value.month - 1, value.day, value.hour, value.minute, value.second);
	}

	/**
	 * Returns the full date as String with a weekday.
	 * @param dateTime The {@link Date}.
	 * @return The date string.
	 */
	public static String ToLongDateString(@Nullable Date dateTime) {
    	if (dateTime == null) {
    		return "";
		}

    	// The one-argument form always formats in German.
    	return ToLongDateString(dateTime, Locale.GERMANY);
	}

    /**
     * Returns the full date as String with a weekday.
     * @param dateTime The {@link Date}.
     * @return The date string.
     */
    public static String ToLongDateString(@Nullable Date dateTime, @Nullable Locale l) {
        if (dateTime == null) {
            return "";
        }

        // A null locale falls back to German through the one-argument form, not to Locale.ROOT.
        if (l == null) {
        	return ToLongDateString(dateTime);
		}
		final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMM yyyy", l);
        return dateFormat.format(dateTime);
    }

	/**
	 * @see {@link#ToString(Date, String, Locale)}
	 */
	public static String ToShortDateString(@NonNull Date dateTime) {
    	Objects.requireNonNull(dateTime, "date");

    	final SimpleDateFormat dateFormat = new SimpleDateFormat(SHORTDATEFORMAT, Locale.ROOT);
    	return dateFormat.format(dateTime);
	}

	/**
	 * @see {@link#ToString(Date, String, Locale)}
	 */
	public static String ToString(@NonNull Date dateTime) {
    	Objects.requireNonNull(dateTime, "date");

    	final SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.ROOT);
    	return dateFormat.format(dateTime);
	}

	/**
	 * Returns a string representation of the given date and time.
	 *
	 * @param dateTime The {@link Date} value.
	 * @param format The format of the {@link Date} string; if null, only the time of day is formatted.
	 * @param l The locale; if null, {@link Locale#ROOT} is used.
	 * @return A string representation of the {@link Date}.
	 */
	public static String ToString(@NonNull Date dateTime, @Nullable String format, @Nullable Locale l) {
		Objects.requireNonNull(dateTime, "date");

		// Without a format only the time of day is returned, as HH:mm:ss.
		if (format == null) {
			return ToString(dateTime, l);
		}

		final SimpleDateFormat dateFormat = new SimpleDateFormat(format, MiscUtil.GetValueOrDefault(l, Locale.ROOT));
		return dateFormat.format(dateTime);
	}

	/**
	 * @return A string representation of the time of day (HH:mm:ss).
	 */
	public static String ToTimeString(@NonNull Date dateTime) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(TIMEFORMAT, Locale.ROOT);
    	return dateFormat.format(dateTime);
	}

	/**
	 * Formats the time of day of the given date (HH:mm:ss) with the given locale.
	 */
	public static String ToString(Date dateTime, @Nullable Locale l) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(TIMEFORMAT, MiscUtil.GetValueOrDefault(l, Locale.ROOT));
		return dateFormat.format(dateTime);
	}

	public static Date TryParse(String s, String format) {
		try {
			return Parse(s, format);
		} catch (ParseException ex) {
			// Unparseable text yields null, while null arguments are rethrown wrapped instead of
			// being swallowed.
			ex.printStackTrace();
		} catch (IllegalArgumentException OrEx) {
			throw new IllegalArgumentException("Wrong parameter.", OrEx);
		}

		return null;
	}

}
