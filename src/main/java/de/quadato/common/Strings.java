/*
 * Resolves Android string resources through a cache guarded by a read/write lock, applies a locale
 * chosen from a fixed supported list, and expands brace placeholders in format strings. The static
 * initializer applies the stored language, or else the device UI language, before any lookup. Get
 * loads each string lazily from the context's resources and caches it by id. applyLocale updates
 * the resource configuration and then calls clearCache under the write lock, so strings and day
 * names are resolved again in the new language.
 */
package de.quadato.common;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressWarnings({"SameParameterValue", "unused", "UnusedReturnValue", "NullableProblems"})
public final class Strings {

	public static final Locale englishLocale = new Locale("en");
	// Order matters: applyLocale takes the first entry whose tag is contained in the requested
	// tag, so English is tried before German and Lithuanian.
	public final static List<Locale> supportedLocales = CollectionsUtil.GetReadOnlyList(CollectionsUtil.Distinct(CollectionsUtil.GetList(englishLocale, new Locale("de"), new Locale("lt"))));
	// Entries are added while only the read lock is held, so this map must tolerate concurrent
	// writers.
	public static final Map<Integer, String> resourceCache = new ConcurrentDoubleLinkedHashMap<>();
	public static String[] daysOfWeekCache;
	public static String[] shortDaysOfWeekCache;
	public static Resources resources;
	public static Locale defaultLocale = englishLocale;
	public static Locale currentLocale;

	// clearCache takes the write lock, and a ReentrantReadWriteLock cannot upgrade a held read
	// lock, so clearCache and applyLocale must not run on a thread that holds the read lock.
	public static final Lock readLock;
	public static final Lock writeLock;

	static {
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		readLock = lock.readLock();
		writeLock = lock.writeLock();

		// A stored language wins. When applyLocale returns null for it, the default locale is
		// applied instead.
		String languageTag = PersistentSettings.GetLanguage();
		if (StringUtil.IsNullOrEmpty(languageTag)) {
			Locale uiLanguage = ApplicationContextProvider.GetUILanguage();
			currentLocale = applyLocale(uiLanguage);
		} else if (applyLocale(new Locale(languageTag)) == null) {
			currentLocale = applyLocale(defaultLocale);
		}
	}

	public static void throwInvalidFormat() {
		throw new StringFormatException("Invalid format-string.");
	}

	// A missing resource, or no available resources, yields "" and nothing is cached, so the
	// lookup is retried on the next call.
	public static String Get(@StringRes int resourceId) {
		String ret = "";
		readLock.lock();
		try {
			//load from cache:
			String result = resourceCache.get(resourceId);
			if (result != null) return result;
			if (resources == null && ApplicationContextProvider.GetContext() != null)
				resources = ApplicationContextProvider.GetContext().getResources();
			if (resources == null) return ret;
			//load from resources & add to cache:
			try {
				result = resources.getString(resourceId);
			} catch (Resources.NotFoundException e) {
				if (ApplicationContextProvider.IsDebugable()) {
					new StringBuilder().append("Resource ").append(resourceId).append(" not found!");
				}
			}
			if (result != null) {
				resourceCache.put(resourceId, result);
				return result;
			}
		} finally {
			readLock.unlock();
		}
		return ret;
	}

	// Get takes the read lock again, which works because the read lock is reentrant. A format
	// error is printed and yields "".
	public static String Get(@StringRes int resourceId, Object... params) {
		String result = "";
		readLock.lock();
		try {
			String format = Get(resourceId);
			try {
				result = String.format(format, params);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} finally {
			readLock.unlock();
		}
		return result;
	}

	// An empty array returns "" without locking. A later id that the resources cannot find is left
	// out of the result.
	public static String Concat(@StringRes int... resourceIds) {
		if (resourceIds.length == 0) return "";

		readLock.lock();
		try {
			StringBuilder sb = new StringBuilder(Get(resourceIds[0]));
			for (int i = 1; i < resourceIds.length; i++) {
				String result = Get(resourceIds[i]);
				if (result == null && resources == null && ApplicationContextProvider.GetContext() != null)
					resources = ApplicationContextProvider.GetContext().getResources();
				if (resources != null) {
					//load from resources & add to cache:
					try {
						result = resources.getString(resourceIds[i]);
					} catch (Resources.NotFoundException e) {
						if (ApplicationContextProvider.IsDebugable()) {
							new StringBuilder().append("Resource ").append(resourceIds[i]).append(" not found!");
						}
						continue;
					}
					resourceCache.put(resourceIds[i], result);
				}
				sb.append(result);
			}
			return sb.toString();
		} finally {
			readLock.unlock();
		}
	}

	public static String FormatDate(@StringRes int dateFormatStringResId, Date date) {
		if (date == null) throw new IllegalArgumentException("date");
		String format = Get(dateFormatStringResId);
		// An empty format, such as a missing resource, falls back to Date.toString(); otherwise
		// month and day names follow the current locale.
		if (format.isEmpty()) return date.toString();
		else return new SimpleDateFormat(format, getCurrentLocale()).format(date);
	}

	// Placeholders have the form {index[,width][:spec]}. A positive width pads on the left and a
	// negative width on the right; spec is passed to String.format. Doubled braces are literal, so
	// Format("{0,5}|{1,-3}|{{x}}", "ab", 7) gives "   ab|7  |{x}".
	public static String Format(String format, Object... params) {
		int len = format.length();
		StringBuilder builder = new StringBuilder();
		int i = 0;
		char c = '\0';
		while (true) {
			//copy literal text up to the next placeholder:
			while (i < len) {
				c = format.charAt(i++);
				// A lone } in literal text is an error. A single { stops the copy with i pointing
				// at it.
				if (c == '}') if (i < len && format.charAt(i) == '}') {
					i++;
				} else {
					throwInvalidFormat();
				}
				if (c != '{') {
					builder.append(c);
					continue;
				}
				if (i < len && format.charAt(i) == '{') {
					i++;
					builder.append(c);
					continue;
				}
				--i;
				break;
			}
			if (i == len) return builder.toString();
			if (++i == len) {
				throwInvalidFormat();
			}
			// Index digits accumulate until a non-digit appears or the value reaches 0xf4240.
			if ((c = format.charAt(i)) < '0' || c > '9') {
				throwInvalidFormat();
			}
			int intFormat = 0;
			do {
				intFormat = intFormat * 10 + c - 48;
				if (++i == len) {
					throwInvalidFormat();
				}
			} while ((c = format.charAt(i)) >= '0' && c <= '9' && intFormat < 0xf4240);
			// For example, {2} with two arguments throws here.
			if (intFormat >= params.length) {
				throw new StringFormatException("Format-index out of range.");
			}
			int intFill = 0;
			boolean invertFill = false;
			for (; i < len; i++) {
				c = format.charAt(i);
				if (c != ' ') break;
			}
			// Spaces may surround the width, and {0, -4} left-aligns the argument in four
			// characters.
			if (c == ',') {
				for (i++; i < len; i++) {
					if (format.charAt(i) != ' ') {
						break;
					}
				}
				if (i == len) throwInvalidFormat();
				if ((c = format.charAt(i)) == '-') {
					invertFill = true;
					if (++i == len) throwInvalidFormat();
					c = format.charAt(i);
				}
				if (c < '0' || c > '9') {
					throwInvalidFormat();
				}
				do {
					intFill = intFill * 10 + c - 48;
					if (++i == len) {
						throwInvalidFormat();
					}
				} while ((c = format.charAt(i)) >= '0' && c <= '9' && intFill < 0xf4240);
			}
			for (; i < len; i++) {
				c = format.charAt(i);
				if (c != ' ') {
					break;
				}
			}
			Object obj = params[intFormat];
			StringBuilder toFormatDotNet = null;
			// The spec runs to the closing }. Braces inside it must be doubled, and a lone { is
			// invalid.
			if (c == ':') {
				i++;
				do {
					if (i == len) {
						throwInvalidFormat();
					}
					c = format.charAt(i++);
					if (c == '{') {
						if (i < len && format.charAt(i) == '{') {
							i++;
						} else {
							throwInvalidFormat();
						}
					} else if (c == '}') if (i < len && format.charAt(i) == '}') {
						i++;
					} else {
						--i;
						break;
					}
					if (toFormatDotNet == null) {
						toFormatDotNet = new StringBuilder();
					}
					toFormatDotNet.append(c);
				} while (true);
			}
			if (c != '}') {
				throwInvalidFormat();
			} else {
				i++;
			}
			String format_arg;
			// {0:%.2f} with 3.14159 gives "3.14". Without a spec, toString is used and null
			// becomes "".
			if (toFormatDotNet != null) {
				format_arg = String.format(toFormatDotNet.toString(), obj);
			} else {
				if (obj != null) {
					format_arg = obj.toString();
				} else {
					format_arg = null;
				}
			}
			if (format_arg == null) {
				format_arg = "";
			}
			// Only the shortfall is padded: "ab" with width 5 gets 3 spaces. A longer argument is
			// never cut.
			int fill_count = intFill - format_arg.length();

			if (!invertFill && fill_count > 0) {
				for (int j = 0; j < fill_count; j++) {
					builder.append(" ");
				}
			}
			builder.append(format_arg);
			if (invertFill && fill_count > 0) {
				for (int j = 0; j < fill_count; j++) {
					builder.append(" ");
				}
			}
		}
	}

	// Index 0 is Sunday. Names are cached only when all seven are non-empty; otherwise the
	// fallback array is returned and resolution is retried on the next call.
	public static String[] DaysOfWeek() {
		if (daysOfWeekCache == null) {
			String[] ret = new String[7];
			int filled=0;
			ret[filled++] = Strings.Get(R.string.sunday);
			ret[filled++] = Strings.Get(R.string.monday);
			ret[filled++] = Strings.Get(R.string.tuesday);
			ret[filled++] = Strings.Get(R.string.wednesday);
			ret[filled++] = Strings.Get(R.string.thursday);
			ret[filled++] = Strings.Get(R.string.friday);
			ret[filled++] = Strings.Get(R.string.saturday);
			for(filled=0;filled<7;filled++){
				if(ret[filled].isEmpty()){
					break;
				}
			}
			if (filled == 7)
				daysOfWeekCache = CollectionsUtil.CreateArray(ret);
		}
		return daysOfWeekCache == null ? new String[]{"Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag"} : daysOfWeekCache;
	}

	@SuppressWarnings("WeakerAccess")
	public static String GetDayOfWeek(int dayOfWeek) {
		readLock.lock();
		try {
			// Java remainders can be negative, so -8 maps to 1 (Monday) and 9 maps to 2 (Tuesday).
			dayOfWeek = Math.abs(dayOfWeek % 7);
			return daysOfWeekCache == null ? DaysOfWeek()[dayOfWeek] : daysOfWeekCache[dayOfWeek];
		} finally {
			readLock.unlock();
		}
	}

	public static String[] ShortDaysOfWeek() {
		if (shortDaysOfWeekCache == null) {
			String[] ret = new String[7];
			int filled=0;
			ret[filled++] = Strings.Get(R.string.sun);
			ret[filled++] = Strings.Get(R.string.mon);
			ret[filled++] = Strings.Get(R.string.tue);
			ret[filled++] = Strings.Get(R.string.wed);
			ret[filled++] = Strings.Get(R.string.thu);
			ret[filled++] = Strings.Get(R.string.fri);
			ret[filled++] = Strings.Get(R.string.sat);
			for(filled=0;filled<7;filled++){
				if(ret[filled].isEmpty()){
					break;
				}
			}
			if (filled == 7)
				shortDaysOfWeekCache = CollectionsUtil.CreateArray(ret);
		}
		return shortDaysOfWeekCache == null ? new String[]{"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"} : shortDaysOfWeekCache;
	}

	public static String GetShortDayOfWeek(int dayOfWeek) {
		readLock.lock();
		try {
			dayOfWeek = Math.abs(dayOfWeek % 7);
			return ShortDaysOfWeek()[dayOfWeek];
		} finally {
			readLock.unlock();
		}
	}

	public static void clearCache() {
		writeLock.lock();
		try {
			daysOfWeekCache = null;
			shortDaysOfWeekCache = null;
			resourceCache.clear();
		} finally {
			writeLock.unlock();
		}
	}

	public static Locale getCurrentLocale() {
		return currentLocale;
	}

	public static List<Locale> getSupportedLocales(){
		return CollectionsUtil.GetReadOnlyList(supportedLocales);
	}

	// Lower-cased tags are matched by containment: de_AT selects de, and fr_FR falls back to
	// defaultLocale. The choice is returned only when resources exist. A null argument, or missing
	// resources, returns the provider's language without setting currentLocale, and debuggable
	// builds throw.
	public static Locale applyLocale(Locale locale) {
		if (DebugUtil.IsInEditMode()) return Locale.getDefault();
		Locale ret = ApplicationContextProvider.GetLanguage();
		if (locale != null) {
			Locale language = null;
			for (int i = 0; i < supportedLocales.size(); i++) {
				language = supportedLocales.get(i);
				if (language == null) continue;
				if (locale.toString().toLowerCase().contains(language.toString().toLowerCase())) break;
				language = null;
			}
			if (language == null) language = defaultLocale;

			Locale.setDefault(language);
			Configuration config = new Configuration();
			config.locale = language;
			if (resources == null && ApplicationContextProvider.GetContext() != null)
				resources = ApplicationContextProvider.GetContext().getResources();
			if (resources != null) {
				resources.updateConfiguration(config, null);

				clearCache();

				currentLocale = language;
				return language;
			}
		}
		if (ApplicationContextProvider.IsDebugable()) {
			throw new RuntimeException("LOCALE!");
		}
		return ret;
	}

	@Nullable
	public static String ToLanguageTag(Locale locale) {
		// de_DE becomes de.
		return locale != null ? locale.toString().toLowerCase().substring(0, 2) : null;
	}

	@NonNull
	public static String GetLanguageTag() {
		// A null current locale falls back to the default locale's code.
		try {
			return getCurrentLocale().toString().toLowerCase().substring(0, 2);
		} catch (Exception e) {
			return defaultLocale.toString().toLowerCase().substring(0, 2);
		}
	}

	public static final String Empty = "";
	public static final String NewLine = "\r\n";
	public static final String Space = " ";
	public static final String Dot = ".";
	public static final String Colon = ",";
	public static final String SemiColon = ";";

	public static final class StringFormatException extends RuntimeException {
		public StringFormatException(String message) {
			super(message);
		}
	}
}
