/*
 * Tests of the Log singleton and of the SDK log tag. One test checks that file logging appends
 * each entry to remon/log.txt, each entry starting with CRLF. The other checks that an ad given a
 * log tag writes one entry per state under that tag. Because Log keeps its switches between tests,
 * @After turns both off.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import kr.co.priretec.remonsdk.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

	@After
	public void disableLog() {
		Log.getInstance().setEnable(false);
		Log.getInstance().setFileLog(false);
	}

	@Test
	public void fileLogAppendsToRemonLog() throws Exception {
		// The logger keeps the storage path of its first use; this test's storage is new.
		Field instance = Log.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next getInstance build a logger that uses this
		// test's external storage.
		instance.set(null, null);
		File dir = new File(Environment.getExternalStorageDirectory(), "remon");
		dir.mkdirs();
		Log.getInstance().setEnable(true);
		Log.getInstance().setFileLog(true);

		Log.getInstance().d("LogTest", "first");
		Log.getInstance().e("LogTest", "second");

		String text = new String(Files.readAllBytes(new File(dir, "log.txt").toPath()));
		// (?s) lets ".*" cross line breaks. Each entry is CRLF, a prefix, then " : tag : <tag> msg
		// : <message>".
		assertTrue(text, text.matches("(?s)\r\n.* : tag : LogTest msg : first\r\n.* : tag : LogTest msg : second"));
	}

	@Test
	public void sdkLogTagCarriesEachState() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdInterstitial ad = new AdInterstitial(activity, new AdListener());
		ad.setSDKLog("MyApp");

		ad.requestAd();

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyApp");
		// Without a client id the request logs exactly two states: AdValidCheck, then AdError at
		// ERROR level with the error's text appended.
		assertEquals(2, logs.size());
		assertEquals("AdValidCheck", logs.get(0).msg);
		assertEquals(android.util.Log.ERROR, logs.get(1).type);
		assertEquals("AdError\nmessage : invalid client id", logs.get(1).msg);
	}
}
