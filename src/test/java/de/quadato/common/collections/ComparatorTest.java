/*
 * Shows that a Comparator built by Of takes equality from compare returning 0, while one built by
 * Create takes equality only from the given EqualityComparator, whatever its ordering says.
 */
package de.quadato.common.collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.quadato.common.types.EqualityComparator;

import org.junit.Test;

public class ComparatorTest {
	@Test
	public void equalityComesFromTheEqualityComparerOrFromCompare() {
		// By length, "ab" and "cd" compare as 0, so equals holds even though their text differs.
		final Comparator<String> byLength = Comparator.Of((a, b) -> Integer.compare(a.length(), b.length()));
		assertTrue(byLength.compare("a", "bb") < 0);
		assertTrue(byLength.equals("ab", "cd"));

		final EqualityComparator<String> ignoreCase = new EqualityComparator<String>() {
			@Override
			public boolean equals(String a, String b) {
				return a.equalsIgnoreCase(b);
			}

			@Override
			public boolean deepEquals(Object a, Object b) {
				return a.equals(b);
			}
		};
		final Comparator<String> comparator = Comparator.Create(String::compareTo, ignoreCase);
		assertTrue(comparator.equals("Ab", "aB"));
		assertFalse(comparator.equals("ab", "cd"));
		// compareTo is case-sensitive, so this pair is unequal by order yet equal through
		// ignoreCase.
		assertTrue(comparator.compare("Ab", "aB") != 0);
	}
}
