package de.quadato.common.threading.executors;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SerialAsyncExecutorTest {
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
