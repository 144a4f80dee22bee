/*
 * Collects static comparison helpers and ready-made comparators for strings, classes, numbers,
 * dates, device types and event entries. String ordering goes through compareStringsByAlphabet and
 * the SortAlphabet table. The case-insensitive and class comparators build on StringComparator,
 * and the device type and event entry comparators build on IntegerComparator.
 */
package de.quadato.common.collections;

import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.ClassEqualityComparator;
import de.quadato.lupusec.EventEntryEqualityComparator;
import de.quadato.lupusec.StringEqualityComparator;
import de.quadato.lupusec.StringIgnoreCaseEqualityComparator;

import java.util.Date;
import java.util.List;

public final class Comparators {
	/**
	 * A character's sort rank is its index in this list: digits first, then letters in A-to-Z
	 * order with each uppercase before its lowercase, then space and punctuation last.
	 */
	public final static List<Character> SortAlphabet = CollectionsUtil.GetReadOnlyList("0123456789Aa\u00c4\u00e4\u00c1\u00e1\u00c0\u00e0\u00c2\u00e2BbCcDdEe\u00c9\u00e9\u00c8\u00e8\u00ca\u00eaFfGgHhIi\u00cd\u00ed\u00cc\u00ec\u00ce\u00eeJjKkLlMmNnOo\u00d6\u00f6\u00d3\u00f3\u00d2\u00f2\u00d4\u00f4PpQqRrSs\u00dfTtUu\u00dc\u00fc\u00da\u00fa\u00d9\u00f9\u00db\u00fbVvWwXxYyZz .-_:,;".toCharArray());

	/**
	 * Compares character by character using SortAlphabet ranks, treating null as an empty string.
	 * Example: "a" against "B" gives ranks 11 and 20, so the result is -1. A character missing
	 * from the table ranks -1, so it sorts before every listed one; two missing characters compare
	 * by char code.
	 */
	public static int compareStringsByAlphabet(String s1, String s2) {
		s1 = MiscUtil.GetValueOrDefault(s1, "");
		s2 = MiscUtil.GetValueOrDefault(s2, "");
		char[] c1 = s1.toCharArray();
		char[] c2 = s2.toCharArray();
		int min = Math.min(c1.length, c2.length);
		for (int i = 0; i < min; i++) {
			if (c1[i] != c2[i]) {
				int x1 = Comparators.SortAlphabet.indexOf(c1[i]);
				int x2 = Comparators.SortAlphabet.indexOf(c2[i]);
				if (x1 != x2)
					return (x1 <= x2) ? -1 : 1;
				else if (x1 == -1 && c1[i] != c2[i])
					return (c1[i] <= c2[i]) ? -1 : 1;
			}
		}
		// Every compared position matched, so the shorter string sorts first, e.g. "ab" before
		// "abc".
		return Integer.compare(c1.length, c2.length);
	}

	/**
	 * Returns 0 for the same canonical name. A class whose interfaces, as reported by
	 * MiscUtil.GetInterfaces, include the other class sorts after it. Otherwise the canonical
	 * names decide, in alphabet order.
	 */
	public static int compareClassesByName(Class<?> c1, Class<?> c2) {
		if (StringUtil.Equals(c1.getCanonicalName(), c2.getCanonicalName()))
			return 0;

		if (CollectionsUtil.Contains(c2, MiscUtil.GetInterfaces(c1, true)))
			return 1;

		if (CollectionsUtil.Contains(c1, MiscUtil.GetInterfaces(c2, true)))
			return -1;

		return StringComparator.compare(c1.getCanonicalName(), c2.getCanonicalName());
	}

	public static boolean haveSameClassName(Class<?> c1, Class<?> c2) {
		return classesHaveSameCanonicalName(c1, c2);
	}

	public static boolean equalsIgnoreCase(String c1, String c2) {
		return equalsStringIgnoreCase(c1, c2);
	}

	/**
	 * Decides only where nulls go: null sorts before non-null, and any two non-null values compare
	 * as 0.
	 */
	public static int compareNullsFirst(Object o1, Object o2) {
		if (o1 == null)
			return (o2 == null) ? 0 : -1;
		if (o2 == null)
			return 1;
		return 0;
	}

	public final static java.util.Comparator<Object> NullsFirstComparator = Comparators::compareNullsFirst;

	public static int compareNullsFirstSafe(Object a, Object b) {
		int result = 0;
		if (a == null) {
			if (b != null)
				result = -1;
		} else if (b == null)
			result = 1;
		return result;
	}

	public final static java.util.Comparator<Object> ObjectComparator = Comparators::compareNullsFirstSafe;
	public final static Comparator<Integer> IntegerComparator = Comparator.Of(Integer::compare);
	public final static Comparator<Long> LongComparator = Comparator.Of(Long::compare);
	public final static Comparator<Byte> ByteComparator = Comparator.Of(Byte::compare);
	public final static Comparator<Short> ShortComparator = Comparator.Of(Short::compare);
	public final static Comparator<Float> FloatComparator = Comparator.Of(Float::compare);
	public final static Comparator<Double> DoubleComparator = Comparator.Of(Double::compare);
	public final static Comparator<Date> DateComparator = Comparator.Of((Date o1, Date o2) -> {
		return compareDates(o1, o2);
	});

	/**
	 * Orders by millisecond timestamp; a null date throws NullPointerException.
	 */
	public static int compareDates(Date d1, Date d2) {
		return Long.compare(d1.getTime(), d2.getTime());
	}

	public final static Comparator<String> StringComparator = Comparator.Create((String o1, String o2) -> {
		return compareStringsByAlphabet(o1, o2);
	}, StringEqualityComparator.INSTANCE);
	public final static Comparator<String> StringComparatorCaseInsensitive = Comparator.Create((String o1, String o2) -> {
		return compareStringsCaseInsensitive(o1, o2);
	}, StringIgnoreCaseEqualityComparator.INSTANCE);

	/**
	 * Compares two strings case-insensitive
	 */
	public static boolean equalsStringIgnoreCase(String s1, String s2) {
		return StringUtil.Equals(s1, s2, true);
	}

	/**
	 * Lowercases both strings with the default locale before the alphabet comparison, so "B" and
	 * "b" compare as 0.
	 */
	public static int compareStringsCaseInsensitive(String s1, String s2) {
		s1 = MiscUtil.GetValueOrDefault(s1, "");
		s2 = MiscUtil.GetValueOrDefault(s2, "");
		return StringComparator.compare(s1.toLowerCase(), s2.toLowerCase());
	}

	public final static Comparator<Class<?>> ClassComparator = Comparator.CreateFor((Class<?> c1, Class<?> c2) -> {
		return compareClassesByName(c1, c2);
	}, ClassEqualityComparator.INSTANCE);

	public static boolean classesHaveSameCanonicalName(Class<?> c1, Class<?> c2) {
		return StringUtil.Equals(c1.getCanonicalName(), c2.getCanonicalName());
	}

	/**
	 * Orders device types by their integer value.
	 */
	public static int compareDeviceTypes(DeviceType item1, DeviceType item2) {
		return IntegerComparator.compare(item1.getValue(), item2.getValue());
	}

	public final static java.util.Comparator<DeviceType> DeviceTypeComparator = Comparator.Of(Comparators::compareDeviceTypes);

	/**
	 * Orders by uid parsed as an int, so "9" sorts before "10"; a non-numeric uid throws
	 * NumberFormatException.
	 */
	public static int compareEventEntries(EventEntry e1, EventEntry e2) {
		return IntegerComparator.compare(Integer.parseInt(e1.getUid()), Integer.parseInt(e2.getUid()));
	}

	public final static java.util.Comparator<EventEntry> EventEntryComparator = Comparator.Create(Comparators::compareEventEntries, EventEntryEqualityComparator.INSTANCE);
}
