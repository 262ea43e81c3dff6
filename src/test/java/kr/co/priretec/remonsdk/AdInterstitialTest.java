/*
 * Robolectric tests of the request side against the local server. They cover
 * AdInterstitial.requestAd with its checks, the download and the launch of AdActivity, along with
 * the query built by AdURL.getParam and RemonHttpConnection.downloadBitmap reporting through a
 * Handler. interstitial() builds an ad whose listener records "willLoad" and "failed <code>" in
 * order. requestUntilAdActivity is shared with AdActivityTest. Network results arrive on other
 * threads and are posted to the main looper, so tests idle it through StandIn until the expected
 * events appear.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.common.InterstitialObject;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {
	/**
	 * Ordered record of listener callbacks, cleared between steps within a test.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Host activity whose context, package manager and location service the tests adjust.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@BeforeClass
	public static void awaitStandIn() throws Exception {
		StandIn.awaitPorts();
	}

	private AdInterstitial interstitial(String clientId) {
		AdListener listener = new AdListener();
		listener.OnAdWillLoadListener = () -> events.add("willLoad");
		listener.OnAdFailedListener = (code, message) -> events.add("failed " + code);
		AdInterstitial ad = new AdInterstitial(activity, listener);
		ad.setcId(clientId);
		return ad;
	}

	/**
	 * Package-visible so that AdActivityTest can reuse it.
	 */
	static Intent requestUntilAdActivity(AdInterstitial ad) throws InterruptedException {
		ad.requestAd();
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one found is kept in a
		// one-element array that the lambda can write to.
		StandIn.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void requestAdStartsAdActivityWithTheServedAd() throws Exception {
		Intent intent = requestUntilAdActivity(interstitial("image-ad"));

		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		InterstitialObject ad = (InterstitialObject) intent.getSerializableExtra("AdInterstitialObject");
		assertEquals("http://m.adnetwork.example/landing", ad.getLink());
		assertEquals("#224466", ad.getBgcolor());
		assertEquals("com.example.installme", ad.getInstallAppPkgName());
		assertEquals("APPKEY123", ad.getInstallAppKey());
		assertEquals("7001", ad.getAdNum());
		assertEquals("12", ad.getSizeCode());
		assertEquals("willLoad", events.get(0));
		// files/adimage is the file AdActivity decodes for an image ad.
		assertTrue(new File(activity.getFilesDir(), "adimage").length() > 0);
		// The last line of this file is the latest image request, and its query carries the width
		// and height 320 and 480.
		List<String> images = Files.readAllLines(Paths.get("target", "image-requests.txt"));
		assertEquals("/image/ad.png?w=320&h=480", images.get(images.size() - 1));
	}

	@Test
	public void requestAdReportsEachFailure() throws Exception {
		AdInterstitial noClientId = interstitial(null);
		// A null client id fails at once, without "willLoad", and leaves the ad in state AdError.
		noClientId.requestAd();
		assertEquals("[failed INVALID_CLIENT_ID]", events.toString());
		assertEquals(AdConstant.ADState.AdError, noClientId.getState());

		events.clear();
		interstitial("unknown-client").requestAd();
		// Server-side failures arrive later, after "willLoad", so the test waits for both events.
		StandIn.idleUntil(() -> events.size() == 2);
		assertEquals("[willLoad, failed INVALID_CLIENT_ID]", events.toString());

		events.clear();
		interstitial("no-ad").requestAd();
		StandIn.idleUntil(() -> events.size() == 2);
		assertEquals("[willLoad, failed NO_AD]", events.toString());
		// When no ad is served, no activity may be started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Changes to this PackageInfo are what the package manager reports to the manifest checks
		// in RemonUtil.
		PackageInfo manifest = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		manifest.activities = null;
		events.clear();
		interstitial("image-ad").requestAd();
		// The second request still has activities null but reports PERMISSION_DENIED_ERROR, so the
		// permission is checked before AdActivity. Both requests fail without any idling.
		manifest.requestedPermissions = new String[0];
		interstitial("image-ad").requestAd();
		assertEquals("[failed ACTIVITIES_IS_NOT_VAILD, failed PERMISSION_DENIED_ERROR]", events.toString());
	}

	@Test
	public void getParamFollowsTermsAndAdInfoRules() {
		AdInfo adInfo = new AdInfo();
		adInfo.setAge(34);
		// Gender is passed as given; the assertion below expects "gender=f" unchanged.
		adInfo.setGender("f");
		AdUserData data = new AdUserData();
		data.setcId("image-ad");
		data.setTerms(false);
		data.setAdInfo(adInfo);

		// Age 34 goes out as "age=3". Without terms consent, devicemodel, city and region are all
		// sent as 0.
		String params = AdURL.getParam(data, activity);

		// The query starts with "&", then pkgname, which is the test app's package, then cid.
		assertTrue(params, params.startsWith("&pkgname=kr.co.priretec.remonsdk&cid=image-ad&"));
		assertTrue(params, params.contains("&devicemodel=0&"));
		assertTrue(params, params.contains("&terms=N&city=0&region=0&age=3&gender=f"));

		data.setcId("ad & co=1");
		params = AdURL.getParam(data, activity);
		// The client id is URL-encoded, so "&" and "=" inside it cannot break the query apart.
		assertTrue(params, params.contains("&cid=ad+%26+co%3D1&"));
	}

	/**
	 * Robolectric shadow that resolves any coordinates to one fixed address. Its admin area
	 * becomes city and its locality becomes region, as the assertion at the end of the next test
	 * shows.
	 */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.KOREA);
			address.setAdminArea("서울특별시");
			address.setLocality("강남구");
			return Collections.singletonList(address);
		}
	}

	private static String encodedPlace(String name) throws Exception {
		// Builds the expected form: Base64 of the UTF-8 bytes, then URL-encoded.
		return URLEncoder.encode(Base64.getEncoder().encodeToString(name.getBytes("UTF-8")), "UTF-8");
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void getParamWithTermsSendsModelAndPlace() throws Exception {
		// Terms are left at their default, which the assertion shows is sent as "terms=Y".
		// Granting location permission and a last network fix lets the location be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location last = new Location(LocationManager.NETWORK_PROVIDER);
		last.setLatitude(37.5);
		last.setLongitude(127.0);
		shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
		AdUserData data = new AdUserData();
		data.setcId("image-ad");

		// The first call only starts the place lookup. The static AdURL.region stays "0" until the
		// lookup finishes, so the test waits on it and then calls getParam again.
		AdURL.getParam(data, activity);
		StandIn.idleUntil(() -> !"0".equals(AdURL.region));
		String params = AdURL.getParam(data, activity);

		assertTrue(params, params.contains("&devicemodel=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&"));
		assertTrue(params, params.contains("&terms=Y&city=" + encodedPlace("서울특별시") + "&region=" + encodedPlace("강남구") + "&"));
	}

	@Test
	public void downloadBitmapKeepsTheImage() throws Exception {
		List<Message> messages = new ArrayList<Message>();
		// Message.obtain(msg) copies each message, because the looper recycles the original after
		// handleMessage returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		String url = "http://rsense-ad.adnetwork.example/image/ad.png";

		new RemonHttpConnection(handler).downloadBitmap(url);
		// A successful download posts exactly two messages: start, then success.
		StandIn.idleUntil(() -> messages.size() == 2);

		assertEquals(RemonHttpConnection.DID_START, messages.get(0).what);
		assertEquals(RemonHttpConnection.DID_SUCCEED, messages.get(1).what);
		// The success message carries the requested URL in obj.
		assertEquals(url, messages.get(1).obj);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "remon/ad.png").length() > 0);

		// A failing download posts start and then error, and leaves no file behind under remon.
		new RemonHttpConnection(handler).downloadBitmap("http://rsense-ad.adnetwork.example/image/missing.png");
		StandIn.idleUntil(() -> messages.size() == 4);
		assertEquals(RemonHttpConnection.DID_ERROR, messages.get(3).what);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "remon/missing.png").exists());
	}
}
