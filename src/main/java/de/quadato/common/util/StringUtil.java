package de.quadato.common.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers. Unless said otherwise a null input gives null (or false), and a marker that is
 * not found gives null, so callers can tell "not there" from "empty".
 */
public final class StringUtil {
	private static final Pattern IpPattern = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	private static final Pattern DomainPattern = Pattern.compile(
			"^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z][A-Za-z0-9-]{0,61}[A-Za-z0-9]$");
	private static final Pattern EmailPattern = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");
	private static final char[] HexChars = "0123456789ABCDEF".toCharArray();

	/**
	 * Strength levels as shown by PasswordStrengthView: 0 is no password, 4 the strongest.
	 */
	public enum PasswordStrength {
		None(0),
		VeryWeak(1),
		Weak(2),
		Medium(3),
		Strong(4);

		private final int value;

		PasswordStrength(final int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private StringUtil() {
	}

	public static boolean IsNullOrEmpty(@Nullable final CharSequence value) {
		return value == null || value.length() == 0;
	}

	/**
	 * True for null, empty or only whitespace.
	 */
	public static boolean IsNullOrWhitespace(@Nullable final CharSequence value) {
		if (value == null) return true;
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isWhitespace(value.charAt(i))) return false;
		}
		return true;
	}

	public static boolean IsNotBlank(@Nullable final CharSequence value) {
		return !IsNullOrWhitespace(value);
	}

	/**
	 * Null-safe comparison: two nulls are equal, null and a string are not.
	 */
	public static boolean Equals(@Nullable final String a, @Nullable final String b) {
		return Equals(a, b, false);
	}

	public static boolean Equals(@Nullable final String a, @Nullable final String b, final boolean ignoreCase) {
		if (a == null || b == null) return a == b;
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/**
	 * Returns the first non-empty value, e.g. a name or its fallback text.
	 */
	public static String GetNonEmpty(@Nullable final String value, @Nullable final String defaultValue) {
		return IsNullOrEmpty(value) ? defaultValue : value;
	}

	// region Parsing

	/**
	 * Parses a whole decimal number, or gives null.
	 */
	@Nullable
	public static Integer TryParse(@Nullable final String value) {
		if (value == null) return null;
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static int TryParse(@Nullable final String value, final int defaultValue) {
		final Integer result = TryParse(value);
		return result != null ? result : defaultValue;
	}

	public static long TryParse(@Nullable final String value, final long defaultValue) {
		if (value == null) return defaultValue;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float TryParse(@Nullable final String value, final float defaultValue) {
		if (value == null) return defaultValue;
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double TryParse(@Nullable final String value, final double defaultValue) {
		if (value == null) return defaultValue;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Parses the value as the type of the default (Short, Integer, Long, Float, Double); a null
	 * default parses an Integer. Text that does not parse gives the default.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Number> T TryParse(@Nullable final String value, @Nullable final T defaultValue) {
		if (value == null) return defaultValue;
		final String text = value.trim();
		try {
			if (defaultValue == null || defaultValue instanceof Integer) return (T) Integer.valueOf(text);
			if (defaultValue instanceof Long) return (T) Long.valueOf(text);
			if (defaultValue instanceof Float) return (T) Float.valueOf(text);
			if (defaultValue instanceof Double) return (T) Double.valueOf(text);
			if (defaultValue instanceof Short) return (T) Short.valueOf(text);
			if (defaultValue instanceof Byte) return (T) Byte.valueOf(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		return defaultValue;
	}

	/**
	 * Parses a number as Integer, Long or Double, whichever first holds it, else "true"/"false" as
	 * Boolean, else returns the text itself. Null gives null.
	 */
	@Nullable
	public static Object Parse(@Nullable final String value) {
		if (value == null) return null;
		final String text = value.trim();
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException ignored) {
		}
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException ignored) {
		}
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException ignored) {
		}
		if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))
			return Boolean.valueOf(text);
		return value;
	}

	/**
	 * True for an optional sign followed by digits only.
	 */
	public static boolean IsNumeric(@Nullable final String value) {
		if (IsNullOrEmpty(value)) return false;
		int start = value.charAt(0) == '-' || value.charAt(0) == '+' ? 1 : 0;
		if (start == value.length()) return false;
		for (int i = start; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * The digits at the end of the value, e.g. "zone12" gives "12"; null if it does not end in a
	 * digit.
	 */
	@Nullable
	public static String GetNumericEnding(@Nullable final String value) {
		if (value == null) return null;
		int start = value.length();
		while (start > 0 && Character.isDigit(value.charAt(start - 1))) start--;
		return start < value.length() ? value.substring(start) : null;
	}

	// endregion

	// region Searching and cutting

	public static boolean Contains(@Nullable final String value, @Nullable final String part) {
		return Contains(value, part, false);
	}

	public static boolean Contains(@Nullable final String value, @Nullable final String part, final boolean ignoreCase) {
		if (value == null || part == null) return false;
		return ignoreCase ? value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : value.contains(part);
	}

	public static boolean StartsWith(@Nullable final String value, @Nullable final String prefix) {
		return StartsWith(value, prefix, false);
	}

	public static boolean StartsWith(@Nullable final String value, @Nullable final String prefix, final boolean ignoreCase) {
		if (value == null || prefix == null) return false;
		return value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean EndsWith(@Nullable final String value, @Nullable final String suffix, final boolean ignoreCase) {
		if (value == null || suffix == null || suffix.length() > value.length()) return false;
		return value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/**
	 * True if every character of the value is one of the given ones; an empty value is true.
	 */
	public static boolean ContainsOnly(@Nullable final String value, @Nullable final char[] chars) {
		if (value == null || chars == null) return false;
		for (int i = 0; i < value.length(); i++) {
			if (indexOf(chars, value.charAt(i)) < 0) return false;
		}
		return true;
	}

	public static boolean ContainsOnly(@Nullable final String value, @Nullable final Collection<Character> chars) {
		if (value == null || chars == null) return false;
		for (int i = 0; i < value.length(); i++) {
			if (!chars.contains(value.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * True if at least one of the given characters occurs in the value.
	 */
	public static boolean ContainsAny(@Nullable final String value, @Nullable final char[] chars) {
		if (value == null || chars == null) return false;
		for (int i = 0; i < value.length(); i++) {
			if (indexOf(chars, value.charAt(i)) >= 0) return true;
		}
		return false;
	}

	public static int Count(@Nullable final String value, final char c) {
		if (value == null) return 0;
		int count = 0;
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == c) count++;
		}
		return count;
	}

	/**
	 * Counts the occurrences of part that do not overlap.
	 */
	public static int Count(@Nullable final String value, @Nullable final String part) {
		if (value == null || IsNullOrEmpty(part)) return 0;
		int count = 0;
		int index = value.indexOf(part);
		while (index >= 0) {
			count++;
			index = value.indexOf(part, index + part.length());
		}
		return count;
	}

	@Nullable
	public static String BeforeFirst(@Nullable final String value, @Nullable final String marker) {
		return BeforeFirst(value, marker, false);
	}

	/**
	 * The text before the first marker, with the marker itself if includeMarker is set; null if the
	 * marker does not occur.
	 */
	@Nullable
	public static String BeforeFirst(@Nullable final String value, @Nullable final String marker, final boolean includeMarker) {
		if (value == null || marker == null) return null;
		final int index = value.indexOf(marker);
		if (index < 0) return null;
		return value.substring(0, includeMarker ? index + marker.length() : index);
	}

	@Nullable
	public static String AfterFirst(@Nullable final String value, @Nullable final String marker) {
		if (value == null || marker == null) return null;
		final int index = value.indexOf(marker);
		return index < 0 ? null : value.substring(index + marker.length());
	}

	@Nullable
	public static String BeforeLast(@Nullable final String value, @Nullable final String marker) {
		if (value == null || marker == null) return null;
		final int index = value.lastIndexOf(marker);
		return index < 0 ? null : value.substring(0, index);
	}

	@Nullable
	public static String AfterLast(@Nullable final String value, @Nullable final String marker) {
		if (value == null || marker == null) return null;
		final int index = value.lastIndexOf(marker);
		return index < 0 ? null : value.substring(index + marker.length());
	}

	@Nullable
	public static String Intermediate(@Nullable final String value, @Nullable final String start, @Nullable final String end) {
		return Intermediate(value, start, end, false);
	}

	/**
	 * The text between the first start marker and the first end marker after it, with both markers
	 * if includeMarkers is set; null if either marker is missing. For example "&lt;a&gt;1&lt;/a&gt;"
	 * with "&lt;a&gt;" and "&lt;/a&gt;" gives "1".
	 */
	@Nullable
	public static String Intermediate(@Nullable final String value, @Nullable final String start, @Nullable final String end, final boolean includeMarkers) {
		if (value == null || start == null || end == null) return null;
		final int startIndex = value.indexOf(start);
		if (startIndex < 0) return null;
		final int endIndex = value.indexOf(end, startIndex + start.length());
		if (endIndex < 0) return null;
		return includeMarkers
				? value.substring(startIndex, endIndex + end.length())
				: value.substring(startIndex + start.length(), endIndex);
	}

	// endregion

	// region Changing

	/**
	 * Replaces every occurrence of the literal text (no regular expression).
	 */
	@Nullable
	public static String Replace(@Nullable final String value, @Nullable final String oldText, @Nullable final String newText) {
		if (value == null || IsNullOrEmpty(oldText)) return value;
		return value.replace(oldText, newText != null ? newText : "");
	}

	/**
	 * Removes whitespace at both ends, or with chars given, those characters at both ends.
	 */
	@Nullable
	public static String Trim(@Nullable final String value, @Nullable final char... chars) {
		return TrimEnd(TrimStart(value, chars), chars);
	}

	@Nullable
	public static String TrimStart(@Nullable final String value, @Nullable final char... chars) {
		if (value == null) return null;
		int start = 0;
		while (start < value.length() && isTrimmed(value.charAt(start), chars)) start++;
		return value.substring(start);
	}

	@Nullable
	private static String TrimEnd(@Nullable final String value, @Nullable final char... chars) {
		if (value == null) return null;
		int end = value.length();
		while (end > 0 && isTrimmed(value.charAt(end - 1), chars)) end--;
		return value.substring(0, end);
	}

	private static boolean isTrimmed(final char c, @Nullable final char[] chars) {
		return chars == null || chars.length == 0 ? Character.isWhitespace(c) : indexOf(chars, c) >= 0;
	}

	public static String PadLeft(@Nullable final String value, final int length) {
		return PadLeft(value, length, ' ');
	}

	/**
	 * Fills the value up to length with c in front, e.g. "7", 2, '0' gives "07". Longer values stay.
	 */
	public static String PadLeft(@Nullable final String value, final int length, final char c) {
		final String text = value != null ? value : "";
		final StringBuilder builder = new StringBuilder(Math.max(length, text.length()));
		for (int i = text.length(); i < length; i++) builder.append(c);
		return builder.append(text).toString();
	}

	public static String PadRight(@Nullable final String value, final int length) {
		final StringBuilder builder = new StringBuilder(value != null ? value : "");
		while (builder.length() < length) builder.append(' ');
		return builder.toString();
	}

	// endregion

	// region Splitting and joining

	/**
	 * Splits at each occurrence of the literal separator. Null gives an empty array.
	 */
	@NonNull
	public static String[] Split(@Nullable final String value, @NonNull final String separator) {
		return Split(value, separator, false);
	}

	@NonNull
	public static String[] Split(@Nullable final String value, @NonNull final String separator, final boolean removeEmpty) {
		return SplitMany(value, removeEmpty, separator);
	}

	@NonNull
	public static String[] SplitMany(@Nullable final String value, @NonNull final String... separators) {
		return SplitMany(value, false, separators);
	}

	/**
	 * Splits at each occurrence of any of the literal separators; where two match at one place the
	 * longer one is taken. With removeEmpty, empty pieces are left out.
	 */
	@NonNull
	public static String[] SplitMany(@Nullable final String value, final boolean removeEmpty, @NonNull final String... separators) {
		if (value == null) return new String[0];
		final List<String> parts = new ArrayList<>();
		int pieceStart = 0;
		int i = 0;
		while (i < value.length()) {
			int matched = 0;
			for (String separator : separators) {
				if (!IsNullOrEmpty(separator) && separator.length() > matched && value.startsWith(separator, i))
					matched = separator.length();
			}
			if (matched > 0) {
				addPart(parts, value.substring(pieceStart, i), removeEmpty);
				i += matched;
				pieceStart = i;
			} else {
				i++;
			}
		}
		addPart(parts, value.substring(pieceStart), removeEmpty);
		return parts.toArray(new String[0]);
	}

	private static void addPart(final List<String> parts, final String part, final boolean removeEmpty) {
		if (!removeEmpty || part.length() > 0) parts.add(part);
	}

	/**
	 * Joins the items' strings with the separator; null items give "null".
	 */
	@NonNull
	public static String Join(@Nullable final String separator, @Nullable final Object... items) {
		final StringBuilder builder = new StringBuilder();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (i > 0 && separator != null) builder.append(separator);
				builder.append(items[i]);
			}
		}
		return builder.toString();
	}

	@NonNull
	public static String Join(@Nullable final String separator, @Nullable final Iterable<?> items) {
		final StringBuilder builder = new StringBuilder();
		if (items != null) {
			boolean first = true;
			for (Object item : items) {
				if (!first && separator != null) builder.append(separator);
				builder.append(item);
				first = false;
			}
		}
		return builder.toString();
	}

	public static String Format(@NonNull final String format, @Nullable final Object... args) {
		return String.format(Locale.ROOT, format, args);
	}

	@NonNull
	public static String ToString(@Nullable final Object value) {
		return String.valueOf(value);
	}

	// endregion

	// region Checks

	public static boolean IsIpString(@Nullable final String value) {
		return value != null && IpPattern.matcher(value).matches();
	}

	/**
	 * A host name of dot-separated labels that ends in a label starting with a letter, e.g.
	 * "panel.example.com"; plain IP addresses do not count.
	 */
	public static boolean IsDomainString(@Nullable final String value) {
		return value != null && DomainPattern.matcher(value).matches();
	}

	/**
	 * A single address of the form name@domain.tld.
	 */
	public static boolean IsCompleteEmailString(@Nullable final String value) {
		return value != null && EmailPattern.matcher(value.trim()).matches();
	}

	public static boolean IsHexString(@Nullable final String value) {
		return !IsNullOrEmpty(value) && ContainsOnly(value.toUpperCase(Locale.ROOT), HexChars);
	}

	/**
	 * A device code as printed in a QR code: at least 15 letters and digits.
	 */
	public static boolean IsQRCode(@Nullable final String value) {
		if (value == null || value.length() < 15) return false;
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (c > 0x7f || !Character.isLetterOrDigit(c)) return false;
		}
		return true;
	}

	/**
	 * Rates a password by its length and the kinds of characters it mixes (lower case, upper
	 * case, digits, others): None for empty, up to Strong for 12 or more characters of three
	 * kinds.
	 */
	@NonNull
	public static PasswordStrength EvaluatePasswordStrength(@Nullable final String password) {
		if (IsNullOrEmpty(password)) return PasswordStrength.None;
		boolean lower = false, upper = false, digit = false, other = false;
		for (int i = 0; i < password.length(); i++) {
			final char c = password.charAt(i);
			if (Character.isLowerCase(c)) lower = true;
			else if (Character.isUpperCase(c)) upper = true;
			else if (Character.isDigit(c)) digit = true;
			else other = true;
		}
		final int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
		final int length = password.length();
		if (length < 6) return PasswordStrength.VeryWeak;
		if (length < 8 || kinds < 2) return PasswordStrength.Weak;
		if (length < 12 || kinds < 3) return PasswordStrength.Medium;
		return PasswordStrength.Strong;
	}

	// endregion

	// region Characters and bytes

	@NonNull
	public static List<Character> GetNumbers() {
		final List<Character> result = new ArrayList<>();
		for (char c = '0'; c <= '9'; c++) result.add(c);
		return result;
	}

	@NonNull
	public static List<Character> GetUpperCaseChars() {
		final List<Character> result = new ArrayList<>();
		for (char c = 'A'; c <= 'Z'; c++) result.add(c);
		return result;
	}

	/**
	 * The characters of the value followed by a terminating zero, as the native SDK reads them.
	 */
	@NonNull
	public static char[] StringToCharArray(@Nullable final String value) {
		final String text = value != null ? value : "";
		final char[] result = new char[text.length() + 1];
		text.getChars(0, text.length(), result, 0);
		return result;
	}

	/**
	 * The characters up to the first zero.
	 */
	@Nullable
	public static String CharArrayToString(@Nullable final char[] chars) {
		if (chars == null) return null;
		int length = 0;
		while (length < chars.length && chars[length] != 0) length++;
		return new String(chars, 0, length);
	}

	/**
	 * Decodes the UTF-8 bytes up to the first zero byte.
	 */
	@Nullable
	public static String GetUTFString(@Nullable final byte[] bytes) {
		if (bytes == null) return null;
		int length = 0;
		while (length < bytes.length && bytes[length] != 0) length++;
		return new String(bytes, 0, length, StandardCharsets.UTF_8);
	}

	/**
	 * The characters up to the first zero, as the native SDK fills its char buffers.
	 */
	@Nullable
	public static String GetUTFString(@Nullable final char[] chars) {
		return CharArrayToString(chars);
	}

	/**
	 * Upper-case hex digits, two per byte, e.g. {0x0a, 0xff} gives "0AFF".
	 */
	@NonNull
	public static String GetHexString(@Nullable final byte[] bytes) {
		return GetHexString(bytes, null);
	}

	/**
	 * As GetHexString, with the separator between bytes, e.g. "0A:FF".
	 */
	@NonNull
	public static String GetHexString(@Nullable final byte[] bytes, @Nullable final Character separator) {
		if (bytes == null) return "";
		final StringBuilder builder = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0 && separator != null) builder.append(separator.charValue());
			builder.append(HexChars[(bytes[i] >> 4) & 0x0f]).append(HexChars[bytes[i] & 0x0f]);
		}
		return builder.toString();
	}

	/**
	 * Reverse of GetHexString (either case, no separators). Null gives null.
	 */
	@Nullable
	public static byte[] HexStringToByteArray(@Nullable final String hex) {
		if (hex == null) return null;
		if (hex.length() % 2 != 0) throw new IllegalArgumentException("hex string of odd length");
		final byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			final int high = Character.digit(hex.charAt(2 * i), 16);
			final int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) throw new IllegalArgumentException("not a hex string: " + hex);
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	/**
	 * Base64 of "user:password" for a Basic Authorization header (without the "Basic " prefix).
	 */
	@NonNull
	public static String GetBasicAuthentification(@Nullable final String user, @Nullable final String password) {
		final String credentials = (user != null ? user : "") + ":" + (password != null ? password : "");
		return Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	private static int indexOf(final char[] chars, final char c) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == c) return i;
		}
		return -1;
	}

	// endregion
}
