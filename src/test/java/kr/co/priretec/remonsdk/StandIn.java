/*
 * awaitPorts runs once per test class before any request. idleUntil polls a condition, running the
 * main looper's queued work between checks.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Waits for the stand-in server (stubs/AdServer.java) and for work that ends on the main looper. */
final class StandIn {
	private StandIn() {
	}

	static void awaitPorts() throws Exception {
		for (int port : new int[] { 80, 443 }) {
			// Each port has its own 60-second limit. A failed connect waits 200 ms before trying
			// again.
			long end = System.currentTimeMillis() + 60000;
			while (true) {
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
					break;
				} catch (Exception e) {
					assertTrue("stand-in server not listening on " + port, System.currentTimeMillis() < end);
					Thread.sleep(200);
				}
			}
		}
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Results that background threads post to the main looper run here, so the condition
			// can change between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
