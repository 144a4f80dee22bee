package de.quadato.common.collections.concurrency;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConcurrentLinkedHashMapTest {
	/** Map's other methods read and write the same entries as get and put. */
	@Test
	public void getOrDefaultAndPutIfAbsentUseTheMapsEntries() {
		final ConcurrentLinkedHashMap<String, Integer> map = new ConcurrentLinkedHashMap<>();
		map.put("a", 1);
		assertEquals(Integer.valueOf(1), map.getOrDefault("a", 0));
		map.putIfAbsent("b", 2);
		assertEquals(Integer.valueOf(2), map.get("b"));
	}
}
