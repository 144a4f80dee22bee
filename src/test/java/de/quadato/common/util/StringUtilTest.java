/*
 * Pins StringUtil's behaviour with direct input and output examples, and no state is shared. The
 * examples cover parsing with a fallback of the default's boxed type, cutting at markers, literal
 * splitting and joining, trimming given characters, padding, format checks, hex conversion,
 * equality and password strength.
 */
package de.quadato.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {
	@Test
	public void tryParseFallsBackAndKeepsTheDefaultsType() {
		// Surrounding spaces are trimmed before parsing, while "4x2" is not a number and gives the
		// default.
		assertEquals(42, StringUtil.TryParse(" 42 ", -1));
		assertEquals(-1, StringUtil.TryParse("4x2", -1));
		assertEquals(-1, StringUtil.TryParse((String) null, -1));
		// Without a default, a failed parse gives null.
		assertNull(StringUtil.TryParse("abc"));
		// A null Integer default still picks integer parsing.
		assertEquals(Integer.valueOf(7), StringUtil.TryParse("7", (Integer) null));
		// 5000000000 is beyond int range, so a Long default must parse as long.
		assertEquals(Long.valueOf(5000000000L), StringUtil.TryParse("5000000000", Long.valueOf(0)));
		assertEquals(Float.valueOf(2.5f), StringUtil.TryParse("2.5", Float.valueOf(-1f)));
		assertEquals(Double.valueOf(-3.25), StringUtil.TryParse("-3.25", Double.valueOf(0)));
		// "2.5" is not an integer, so the Integer default is returned rather than a truncated 2.
		assertEquals(Integer.valueOf(-1), StringUtil.TryParse("2.5", Integer.valueOf(-1)));
		assertEquals("12", StringUtil.GetNumericEnding("zone12"));
		assertNull(StringUtil.GetNumericEnding("zone"));
		assertTrue(StringUtil.IsNumeric("-12"));
		// A leading minus is accepted, but a decimal point or a lone minus is not.
		assertFalse(StringUtil.IsNumeric("1.2"));
		assertFalse(StringUtil.IsNumeric("-"));
	}

	@Test
	public void cuttingAtMarkersGivesNullWhenAMarkerIsMissing() {
		// Only the first marked section is returned.
		assertEquals("1", StringUtil.Intermediate("<a>1</a><a>2</a>", "<a>", "</a>"));
		// With true the markers are kept, and text before the opening marker is still dropped.
		assertEquals("<a>1</a>", StringUtil.Intermediate("x<a>1</a>", "<a>", "</a>", true));
		// A missing closing marker gives null rather than the rest of the string.
		assertNull(StringUtil.Intermediate("<a>1", "<a>", "</a>"));
		// true keeps the separator on the returned part.
		assertEquals("user:pw@", StringUtil.BeforeFirst("user:pw@host", "@", true));
		assertEquals("a", StringUtil.BeforeFirst("a:b:c", ":"));
		assertEquals("b:c", StringUtil.AfterFirst("a:b:c", ":"));
		assertEquals("1.2", StringUtil.BeforeLast("1.2.3", "."));
		assertEquals("3", StringUtil.AfterLast("1.2.3", "."));
		// A separator that never occurs gives null.
		assertNull(StringUtil.AfterLast("123", "."));
	}

	@Test
	public void splitIsLiteralAndCanDropEmptyPieces() {
		// The separator is taken literally, even though ")||(" would mean something else as a
		// regular expression.
		assertArrayEquals(new String[]{"(a", "b)"}, StringUtil.Split("(a)||(b)", ")||("));
		// Empty pieces are kept, from the leading "/" and from "//".
		assertArrayEquals(new String[]{"", "a", "", "b"}, StringUtil.Split("/a//b", "/"));
		assertArrayEquals(new String[]{"a", "b"}, StringUtil.Split("/a//b", "/", true));
		assertArrayEquals(new String[]{"abc"}, StringUtil.Split("abc", ","));
		// Any of the separators splits, and true drops the empty pieces left between ", ".
		assertArrayEquals(new String[]{"1", "2", "3"}, StringUtil.SplitMany("1, 2;3", true, " ", ",", ";"));
		// Join takes any objects, so the int 3 is written as "3".
		assertEquals("a, b, 3", StringUtil.Join(", ", "a", "b", 3));
	}

	@Test
	public void trimRemovesGivenCharsOrWhitespaceAtTheEnds() {
		assertEquals("a b", StringUtil.Trim("  a b \n"));
		// Only the given characters are removed, and only at the ends: "12.5dp" loses d and p.
		assertEquals("12.5", StringUtil.Trim("12.5dp", 'd', 'p'));
		assertEquals("x/y", StringUtil.Trim("//x/y/", '/'));
		// TrimStart strips leading characters and leaves the trailing "/".
		assertEquals("path/", StringUtil.TrimStart("//path/", '/'));
		assertEquals("dp", StringUtil.TrimStart("12.5dp", "0123456789.".toCharArray()));
		assertEquals("07", StringUtil.PadLeft("7", 2, '0'));
		// A string already longer than the width is not cut.
		assertEquals("123", StringUtil.PadLeft("123", 2, '0'));
	}

	@Test
	public void checksAndHexConversions() {
		assertTrue(StringUtil.IsIpString("192.168.0.10"));
		// 256 is outside the 0 to 255 range of an octet.
		assertFalse(StringUtil.IsIpString("192.168.0.256"));
		assertTrue(StringUtil.IsDomainString("panel.example.com"));
		// A dotted IP address does not count as a domain.
		assertFalse(StringUtil.IsDomainString("192.168.0.10"));
		assertTrue(StringUtil.IsCompleteEmailString("a.b@mail.example.de"));
		// A domain without a dot makes the address incomplete.
		assertFalse(StringUtil.IsCompleteEmailString("a.b@example"));
		// Output hex is uppercase, two digits per byte.
		assertEquals("0AFF", StringUtil.GetHexString(new byte[]{0x0a, (byte) 0xff}));
		assertEquals("0A:FF", StringUtil.GetHexString(new byte[]{0x0a, (byte) 0xff}, ':'));
		// Hex input is read in either case.
		assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, StringUtil.HexStringToByteArray("0aFF"));
		// Decoding stops at the first zero byte, so "c" is lost.
		assertEquals("ab", StringUtil.GetUTFString(new byte[]{'a', 'b', 0, 'c'}));
		assertTrue(StringUtil.Equals(null, null));
		assertFalse(StringUtil.Equals("a", null));
		assertTrue(StringUtil.Equals("Ab", "aB", true));
		assertTrue(StringUtil.EvaluatePasswordStrength("abc").getValue() < StringUtil.PasswordStrength.Medium.getValue());
		assertEquals(StringUtil.PasswordStrength.Strong, StringUtil.EvaluatePasswordStrength("Secret-Pass12"));
	}
}
