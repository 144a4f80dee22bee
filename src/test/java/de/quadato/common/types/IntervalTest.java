/*
 * Checks Interval.intersects for a covering, an equal and a partly overlapping interval, and that
 * touching at an end does not count.
 */
package de.quadato.common.types;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntervalTest {
	@Test
	public void intervalsOverlapWhenTheOtherCoversOrEqualsThisOne() {
		final Interval interval = new Interval(10, 20);
		assertTrue(interval.intersects(new Interval(0, 30)));
		assertTrue(interval.intersects(new Interval(10, 20)));
		assertTrue(interval.intersects(new Interval(15, 30)));
		// The two share only the point 20, which is not an overlap.
		assertFalse(interval.intersects(new Interval(20, 30)));
	}
}
