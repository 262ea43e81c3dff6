package kr.co.priretec.remonsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ConnectionManagerTest {
	private final AtomicInteger started = new AtomicInteger();

	private void awaitStarted(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (started.get() < count) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		Thread.sleep(200);
		assertEquals(count, started.get());
	}

	@Test
	public void runsFiveAtOnceAndCancelLetsTheQueuedOneRun() throws Exception {
		final ConnectionManager manager = ConnectionManager.getInstance();
		final Semaphore gate = new Semaphore(0);
		final AtomicInteger interrupted = new AtomicInteger();
		for (int i = 0; i < 6; i++) {
			manager.push(new Runnable() {
				public void run() {
					started.incrementAndGet();
					try {
						gate.acquire();
					} catch (InterruptedException e) {
						interrupted.incrementAndGet();
					}
					manager.didComplete(this);
				}
			});
		}
		awaitStarted(5);

		manager.cancel();

		awaitStarted(6);
		assertEquals(5, interrupted.get());
		gate.release();
	}
}
