/*
 * Tests the shared ConnectionManager's concurrency limit with tasks that all block on one
 * semaphore, then counts how many start and how many are interrupted.
 */
package kr.co.priretec.remonsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
	private final ConnectionManager manager = ConnectionManager.getInstance();
	/**
	 * It starts with no permits, so every pushed task blocks in acquire until a permit is released
	 * or it is interrupted.
	 */
	private final Semaphore gate = new Semaphore(0);
	private final AtomicInteger started = new AtomicInteger();
	private final AtomicInteger interrupted = new AtomicInteger();

	private void pushWaiting(int count) {
		for (int i = 0; i < count; i++) {
			manager.push(new Runnable() {
				public void run() {
					started.incrementAndGet();
					try {
						gate.acquire();
					} catch (InterruptedException e) {
						interrupted.incrementAndGet();
					}
					// This runs whether the task was released or interrupted, so each task reports
					// its completion once.
					manager.didComplete(this);
				}
			});
		}
	}

	private void awaitStarted(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (started.get() < count) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		// The extra pause lets any surplus task start, so the exact check fails if, say, six start
		// when five are expected.
		Thread.sleep(200);
		assertEquals(count, started.get());
	}

	@Test
	public void runsFiveAtOnceAndCancelLetsTheQueuedOneRun() throws Exception {
		pushWaiting(6);
		awaitStarted(5);

		manager.cancel();

		awaitStarted(6);
		// Only the five running tasks are interrupted; the sixth then starts and blocks on the
		// gate.
		assertEquals(5, interrupted.get());
		gate.release();
	}

	@Test
	public void cancelledQueuedRequestStillFreesItsPlace() throws Exception {
		pushWaiting(5);
		awaitStarted(5);
		RemonHttpConnection request = new RemonHttpConnection(new Handler(Looper.getMainLooper()));
		request.get("http://localhost:1/");

		request.cancel();

		pushWaiting(5);
		awaitStarted(10);
		gate.release(5);
	}
}
