package de.quadato.common.collections.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.quadato.common.threading.executors.SerialAsyncExecutor;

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

	/** A task that throws on the serial executor's own thread does not keep the next task from running. */
	@Test
	public void aSerialExecutorRunsTheNextTaskAfterOneThrew() throws InterruptedException {
		final SerialAsyncExecutor executor = new SerialAsyncExecutor();
		final CountDownLatch ran = new CountDownLatch(1);
		executor.execute(() -> {
			throw new IllegalStateException("task failed");
		});
		executor.execute(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		executor.dispose();
	}
}
