/*
 * Robolectric tests that run AdActivity on the ad the server actually returns. showAd requests the
 * ad through AdInterstitial and takes the intent it starts. It then builds AdActivity from that
 * intent, with a listener that records "loaded", "closed" and "clicked" in call order. The tests
 * check the view tree, click views, and compare the recorded events, the started intent and the
 * lines added to target/tracker-records.txt. The server on ports 80 and 443 is awaited once for
 * the class.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
	/**
	 * Listener callbacks append here in the order they fire, and assertions compare the whole list
	 * through toString.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Plain host activity that serves as the context for AdInterstitial, the package manager and
	 * the broadcast.
	 */
	private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

	@BeforeClass
	public static void awaitStandIn() throws Exception {
		StandIn.awaitPorts();
	}

	private ActivityController<AdActivity> showAd(String clientId, boolean autoClose) throws Exception {
		AdListener listener = new AdListener();
		listener.OnAdLoadedListener = () -> events.add("loaded");
		listener.OnAdClosedListener = () -> events.add("closed");
		listener.OnAdClickedListener = () -> events.add("clicked");
		AdInterstitial ad = new AdInterstitial(app, listener);
		ad.setcId(clientId);
		ad.setUseAutoClose(autoClose);
		// A time of 1 affects only the auto-close test; the other tests pass autoClose false.
		ad.setAutoCloseTime(1);
		// setup runs create, start and resume on the intent that AdInterstitial itself started.
		return Robolectric.buildActivity(AdActivity.class, AdInterstitialTest.requestUntilAdActivity(ad)).setup();
	}

	private static ViewGroup root(Activity activity) {
		// The content frame's first child is AdActivity's RelativeLayout. Inside it, the ad view
		// is child 0 and the close button is child 1, in the order onCreate adds them.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static long lineCount(Path file) {
		try {
			// A missing file counts as zero lines, so the before-count also works on the first
			// run.
			return Files.exists(file) ? Files.readAllLines(file).size() : 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void imageAdShowsOnItsColourAndCloses() throws Exception {
		AdActivity activity = showAd("image-ad", false).get();
		ViewGroup root = root(activity);

		// 0xFF224466 is the served "#224466" background, made opaque by Color.parseColor.
		assertEquals(0xFF224466, ((ColorDrawable) root.getBackground()).getColor());
		assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());
		Button close = (Button) root.getChildAt(1);
		assertTrue(close.getBackground() instanceof BitmapDrawable);
		assertEquals("[loaded]", events.toString());

		// Closing must finish the activity and add exactly one "closed" event.
		close.performClick();
		assertTrue(activity.isFinishing());
		assertEquals("[loaded, closed]", events.toString());
	}

	@Test
	public void htmlAdShowsInTheWebView() throws Exception {
		View adView = root(showAd("html-ad", false).get()).getChildAt(0);

		assertTrue(adView instanceof AdWebView);
		// The Robolectric shadow keeps the markup last handed to loadDataWithBaseURL.
		assertEquals("<html><body><h1>Stand-in HTML ad</h1></body></html>",
				shadowOf((AdWebView) adView).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void clickOnInstallAdOpensLinkAndTracksTheInstall() throws Exception {
		// The device id is set so the install record's uuid has a known value to check.
		Settings.Secure.putString(app.getContentResolver(), "android_id", "standin-device");
		AdActivity activity = showAd("image-ad", false).get();

		// This ad has a link and no tel, so the click starts an ACTION_VIEW intent and registers
		// the install receiver.
		root(activity).getChildAt(0).performClick();

		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://m.adnetwork.example/landing", opened.getDataString());
		assertEquals("[loaded, clicked]", events.toString());

		// The package is installed with "remontracker_app_key" in its metadata before the
		// broadcast is sent, so it is already there when the receiver runs.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installme";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		installed.applicationInfo.metaData = new Bundle();
		installed.applicationInfo.metaData.putString("remontracker_app_key", "APPKEY123");
		shadowOf(app.getPackageManager()).installPackage(installed);
		Path records = Paths.get("target", "tracker-records.txt");
		// Lines are counted before the broadcast, so the wait ends only when a new record is
		// appended.
		long before = lineCount(records);

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installme")));
		// The record is written off the main thread, so the main looper is idled until the file
		// grows.
		StandIn.idleUntil(() -> lineCount(records) > before);

		List<String> lines = Files.readAllLines(records);
		String record = lines.get(lines.size() - 1);
		assertTrue(record, record.contains("\"appkey\":\"APPKEY123\""));
		assertTrue(record, record.contains("\"uuid\":\"standin-device\""));
		assertTrue(record, record.contains("\"adnum\":\"7001\""));
		assertTrue(record, record.contains("\"sizecode\":\"12\""));
	}

	@Test
	public void autoCloseClosesTheAdAfterItsTime() throws Exception {
		AdActivity activity = showAd("html-ad", true).get();

		// No click is made here; the timer's message alone must close the ad.
		StandIn.idleUntil(activity::isFinishing);
		assertEquals("[loaded, closed]", events.toString());
	}
}
