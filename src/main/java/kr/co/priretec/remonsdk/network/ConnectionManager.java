package kr.co.priretec.remonsdk.network;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queues connections and runs each on a thread of its own, at most MAX_CONNECTIONS at a time.
 */
public class ConnectionManager {
	public static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance = null;
	private final ArrayList<Runnable> queue = new ArrayList<Runnable>();
	/**
	 * Entries are keyed by the Runnable, which is how didComplete finds the entry to free.
	 */
	private final HashMap<Runnable, Thread> active = new HashMap<Runnable, Thread>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		startNext();
	}

	/**
	 * Frees the place of a finished connection and starts the next queued one.
	 */
	public synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		startNext();
	}

	/**
	 * Stops the running connections; queued ones stay and start as places free up.
	 */
	public synchronized void cancel() {
		for (Thread thread : active.values()) {
			thread.interrupt();
		}
		// Clearing frees every place, but queued connections wait for the next push or didComplete
		// to start.
		active.clear();
	}

	/**
	 * Each call starts at most one connection. That is enough because push adds one and
	 * didComplete frees one. Callers hold the lock.
	 */
	private void startNext() {
		if (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
			// Connections start in first-in, first-out order.
			Runnable runnable = queue.remove(0);
			Thread thread = new Thread(runnable);
			active.put(runnable, thread);
			thread.start();
		}
	}
}
