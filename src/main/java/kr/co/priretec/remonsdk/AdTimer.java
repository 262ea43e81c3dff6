/*
 * Counts whole seconds on a java.util.Timer thread. Once the count reaches the configured time, it
 * posts one message with what = SEND_TIMER_MESSAGE_ID and arg1 = TIME_LIMIT to a Handler, then
 * cancels itself. A single shared instance is used, and start first stops any earlier timer. pause
 * and resume only flip a flag that each tick checks, so paused seconds are not counted.
 */
package kr.co.priretec.remonsdk;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.util.Log;

public class AdTimer {
	private static AdTimer instance = null;
	private int timeSeconds = 10;
	private Timer timer = null;
	private volatile boolean paused = false;

	private int elapsed = 0;
	private volatile Handler handler = null;
	private static final int PERIOD_MS = 1000;

	public static final int SEND_TIMER_MESSAGE_ID = 101;
	public static final int TIME_LIMIT = 1;

	private String tag = AdTimer.class.getName();

	public static AdTimer getInstance() {
		if (instance == null) {
			instance = new AdTimer();
		}
		return instance;
	}

	/**
	 * Stops the timer and discards the shared instance, so the next getInstance returns a new one
	 * with default settings.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.stop();
			instance.setHandler(null);
			instance = null;
		}
	}

	public void start(int time, Handler handler) {
		start(time, handler, false);
	}

	/**
	 * With direct false, setTime clamps the time to the REFRESH_INTERVAL range; with direct true
	 * it is used as given. E.g. start(3, h, true) ticks at 1, 2 and 3 seconds and sends the
	 * message on the third tick.
	 */
	public void start(int time, Handler handler, boolean direct) {

		stop();

		if (direct) {
			timeSeconds = time;
		} else {
			setTime(time);
		}

		setHandler(handler);

		timer = new Timer();

		final Timer runningTimer = timer;

		timer.schedule(new TimerTask() {

			public void run() {

				if (paused)
					return;

				elapsed++;

				Log.getInstance().i(tag,
						String.valueOf(elapsed));

				if (elapsed >= timeSeconds) {
					elapsed = 0;
					// Read once, since stop() may clear the handler on another thread meanwhile.
					Handler target = AdTimer.this.handler;
					if (target != null) {
						Message msg = target.obtainMessage();
						msg.what = SEND_TIMER_MESSAGE_ID;
						msg.arg1 = TIME_LIMIT;
						target.sendMessage(msg);
						// The whole Timer is cancelled, so its thread ends too. If the handler is
						// null, elapsed is reset and counting starts over.
						runningTimer.cancel();
					}
				}
			}

		}, PERIOD_MS, PERIOD_MS);
	}

	public void stop() {
		paused = false;
		elapsed = 0;
		handler = null;
		if (timer != null) {
			pause();
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	public void pause() {
		this.paused = true;
	}

	public void resume() {
		this.paused = false;
	}

	public int getTime() {
		return timeSeconds;
	}

	public void setTime(int time) {
		if (time < AdConstant.REFRESH_INTERVAL_MIN)
			time = AdConstant.REFRESH_INTERVAL_MIN;
		if (time > AdConstant.REFRESH_INTERVAL_MAX)
			time = AdConstant.REFRESH_INTERVAL_MAX;
		this.timeSeconds = time;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final boolean isPause() {
		return paused;
	}
}
