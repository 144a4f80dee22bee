/*
 * Checks two rules of OrderedCopyOnWriteMap: putAll overwrites a key already present instead of
 * adding a second entry, and a clone has its own storage, so writes to it leave the source map's
 * values unchanged.
 */
package de.quadato.common.collections.concurrency;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class OrderedCopyOnWriteMapTest {
	@Test
	public void putAllReplacesTheValueOfAKeyAlreadyThere() {
		final OrderedCopyOnWriteMap<String, Integer> map = new OrderedCopyOnWriteMap<>(Collections.singletonMap("a", 1));
		map.putAll(Collections.singletonMap("a", 2));
		assertEquals(1, map.size());
		assertEquals(Integer.valueOf(2), map.get("a"));
	}

	@Test
	public void putInACloneLeavesTheOriginalsValue() {
		final OrderedCopyOnWriteMap<String, Integer> map = new OrderedCopyOnWriteMap<>(Collections.singletonMap("a", 1));
		// clone returns Object, hence the unchecked cast back to the map type.
		@SuppressWarnings("unchecked") final OrderedCopyOnWriteMap<String, Integer> clone = (OrderedCopyOnWriteMap<String, Integer>) map.clone();
		clone.put("a", 2);
		assertEquals(Integer.valueOf(1), map.get("a"));
		assertEquals(Integer.valueOf(2), clone.get("a"));
	}
}
