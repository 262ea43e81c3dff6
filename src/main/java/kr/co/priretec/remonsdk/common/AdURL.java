/*
 * Builds the request address for an ad account and the query parameters that describe the app,
 * device, consent, location, age and gender. getUrl picks a host and path from the account type.
 * getParam reads the user data and device details and appends each value as &name=value. When
 * terms consent is given and a fix exists, it starts a background reverse-geocoding thread. That
 * thread writes the shared static city and region fields, and getParam reads them. stop()
 * interrupts the most recent lookup.
 */
package kr.co.priretec.remonsdk.common;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import kr.co.priretec.remonsdk.util.LocationUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonDeviceUtil;
import kr.co.priretec.remonsdk.util.RemonUtil;

public class AdURL {
	private static final String		httpScheme					= "https://";
	private static final String		realclickDomain				= "adnetwork.example/";
	private static final String		remonDomain					= "adplatform.example/";


	private static final String		rsensePath					= "rsense/rsense_remon_ad_xml.rc?";
	private static final String		remonPath					= "remon/remon_ad_xml.rc?";
	/**
	 * This is built once, when the class loads, from the same parts getUrl uses for ADV, so it
	 * equals getUrl(ADV).
	 */
	private static String			advAdUrl					= httpScheme + "adv." + remonDomain + remonPath;


	static final String				logTag						= AdURL.class.getSimpleName();
	public static final String		TEST_SERVER_URL				= "http://ads.adnetwork.example/ad_tpl/xml.rc?dsn=1&mcode=ZHRvcDQ=";

	/**
	 * Background lookup threads write these and getParam reads them. The value "0" means no known
	 * place, which is what the first request always sends.
	 */
	public static String			city						= "0";
	public static String			region						= "0";
	/**
	 * Only the most recently started lookup is kept here, so stop() can reach only that one.
	 */
	private static Thread			locationThread				= null;
	private static boolean			locationEnabled				= true;

	/**
	 * RSENSE_AD, ADE, ADS and CLICK each put their own subdomain on realclickDomain with
	 * rsensePath. ADV uses remonDomain with remonPath, NONE returns null, and a null type falls
	 * back to the RSENSE_AD address.
	 */
	public static String getUrl(AdConstant.AccountType t) {
		String TargetUrl = httpScheme;

		if (t != null) {
			if (t == AdConstant.AccountType.RSENSE_AD)
				TargetUrl = TargetUrl + "rsense-ad." + realclickDomain + rsensePath;
			else if (t == AdConstant.AccountType.ADV)
				TargetUrl = TargetUrl + "adv." + remonDomain + remonPath;
			else if (t == AdConstant.AccountType.ADE)
				TargetUrl = TargetUrl + "ade." + realclickDomain + rsensePath;
			else if (t == AdConstant.AccountType.ADS)
				TargetUrl = TargetUrl + "ads." + realclickDomain + rsensePath;
			else if (t == AdConstant.AccountType.CLICK)
				TargetUrl = TargetUrl + "click." + realclickDomain + rsensePath;
			else
				TargetUrl = null;
		} else {
			TargetUrl = TargetUrl + "rsense-ad." + realclickDomain + rsensePath;
		}

		return TargetUrl;
	}

	/**
	 * Returns null when data is null. Context must be non-null, because its package name is read
	 * first. Most values are appended only when they are non-null and non-empty. The terms flag,
	 * city, region, age and gender are always appended, and so is the device model when terms
	 * consent is off.
	 */
	public static String getParam(AdUserData data, final Context context) {
		if (data != null) {
			String cId = data.getcId();
			String pkgname = context.getPackageName();
			String devicemanufacturer = RemonDeviceUtil.getDeviceManufacturer();
			String devicemodel = RemonDeviceUtil.getDeviceModel();
			String ostype = RemonDeviceUtil.getDeviceOS();
			String osver = RemonDeviceUtil.getDeviceAndroidVersion();
			Point res = RemonDeviceUtil.getDeviceScreenSize(context);
			// Formatted as x then y, so Point(1080, 1920) gives "1080x1920". The result is never
			// empty, so res is always sent.
			String dspResolution = res.x + "x" + res.y;
			String sdkVersion = RemonDeviceUtil.getSDKVersion();
			String countryCode = RemonDeviceUtil.getNetworkCountryIso(context);
			String carrierCode = RemonDeviceUtil.getNetworkOperator(context);

			String age = "0";
			String gender = "0";

			String Params = "";
			if (pkgname != null && !pkgname.equals("")) {
				Params = "&pkgname=" + pkgname;
			}

			if (cId != null && !cId.equals("")) {
				Params = Params + "&cid=" + RemonUtil.getURLEncode(cId);
			}
			if (devicemanufacturer != null && !devicemanufacturer.equals("")) {
				Params = Params + "&devicefactor=" + devicemanufacturer;
			}

			// Without terms consent the real device model is never sent; the value 0 takes its
			// place.
			if (data.isTerms() == true) {
				if (devicemodel != null && !devicemodel.equals("")) {
					Params = Params + "&devicemodel=" + devicemodel;
				}
			} else {
				Params = Params + "&devicemodel=0";
			}

			if (countryCode != null && !countryCode.equals("")) {
				Params = Params + "&contrycode=" + countryCode;
			}
			if (carrierCode != null && !carrierCode.equals("")) {
				Params = Params + "&carriercode=" + carrierCode;
			}

			if (ostype != null && !ostype.equals("")) {
				Params = Params + "&ostype=" + ostype;
			}
			if (osver != null && !osver.equals("")) {
				Params = Params + "&osver=" + osver;
			}
			if (dspResolution != null && !dspResolution.equals("")) {
				Params = Params + "&res=" + dspResolution;
			}
			if (sdkVersion != null && !sdkVersion.equals("")) {
				Params = Params + "&sdkver=" + sdkVersion;
			}

			if (data.isTerms() == true) {
				Params = Params + "&terms=Y";

				String location[] = LocationUtil.getInstance().getLocation(context, data.isTerms());

				// City and region are filled only when both coordinates exist, the GPS parameter
				// check passes and lookup is enabled. In every other case both are sent as 0.
				if (location[0] != null && location[1] != null && LocationUtil.getInstance().isGpsParams(context)) {
					if (locationEnabled) {
						// A coordinate of exactly 0 on either axis is treated as no fix.
						if ((Double.parseDouble(location[0]) != 0) && (Double.parseDouble(location[1]) != 0)) {
							final double latitude = Double.parseDouble(location[0]);
							final double longitude = Double.parseDouble(location[1]);

							Log.getInstance().e(logTag, "getLocation");

							// Each qualifying call starts a new thread and overwrites this field,
							// so earlier threads are no longer reachable through it.
							locationThread = new Thread() {
								public void run() {
									Geocoder geoCoder = new Geocoder(context);
									List<Address> addressList = null;
									String cityString = "";
									String regionString = "";
									try {
										addressList = geoCoder.getFromLocation(latitude, longitude, 1);
										// At most one address is requested. The loop takes that
										// address's admin area as city and its locality as region.
										// An empty list leaves both strings empty, so both become
										// 0.
										for (Address addr : addressList) {
											cityString = addr.getAdminArea();
											regionString = addr.getLocality();
										}
									} catch (Exception e) {
										// After an exception, cityString and regionString are
										// still empty, so the checks below also end with 0.
										Log.getInstance().e(logTag, "getLocation Exception : " + e.toString());
										city = "0";
										region = "0";
									}

									if (cityString == null || "".equals(cityString) || "null".equals(cityString) || "0".equals(cityString)) {
										city = "0";
									} else {
										city = encodeUrlBase64(cityString);
									}
									if (regionString == null || "".equals(regionString) || "null".equals(regionString) || "0".equals(regionString)) {
										region = "0";
									} else {
										region = encodeUrlBase64(regionString);
									}
								}
							};
							locationThread.start();

							// The lookup runs in the background, so these are the values from an earlier lookup
							Params = Params + "&city=" + city;
							Params = Params + "&region=" + region;
						} else {
							Params = Params + "&city=0";
							Params = Params + "&region=0";
						}

					} else {
						Params = Params + "&city=0";
						Params = Params + "&region=0";
					}

				} else {
					Params = Params + "&city=0";
					Params = Params + "&region=0";
				}

			} else {
				Params = Params + "&terms=N";
				Params = Params + "&city=0";
				Params = Params + "&region=0";
			}

			AdInfo adInfo = data.getAdInfo();
			// Without AdInfo, age and gender stay 0.
			if (adInfo != null) {
				int year = 0;
				year = adInfo.getAge();

				// Ages fall into decade buckets: 15 gives 1, 35 gives 3, 50 and over give 5, and
				// anything under 10 gives 0.
				if (year >= 10) {
					if (1 <= year && year < 20)
						age = "1";
					else if (20 <= year && year < 30)
						age = "2";
					else if (30 <= year && year < 40)
						age = "3";
					else if (40 <= year && year < 50)
						age = "4";
					else if (50 <= year)
						age = "5";
					else
						age = "0";

				} else {
					age = "0";
				}
				if (adInfo.getGender() != null) {
					String genderValues = "";
					genderValues = adInfo.getGender();
					// The match ignores case, so F or f becomes f, M or m becomes m, and anything
					// else becomes 0.
					if (genderValues.equalsIgnoreCase("F"))
						gender = "f";
					else if (genderValues.equalsIgnoreCase("M"))
						gender = "m";
					else
						gender = "0";
				} else {
					gender = "0";
				}
			}

			Params = Params + "&age=" + age;
			Params = Params + "&gender=" + gender;

			// Each parameter is logged at debug level, then the whole string at info level. A
			// leading & gives an empty first piece.
			String[] datas = Params.split("&");
			for (int i = 0; i < datas.length; i++) {
				Log.getInstance().d(logTag, datas[i].toString());
			}
			Log.getInstance().i(logTag, Params);

			return Params;
		}
		return null;
	}

	/**
	 * Place names are Base64-encoded first and then URL-encoded, so the result can sit inside a
	 * query value.
	 */
	private static String encodeUrlBase64(String string) {
		return RemonUtil.getURLEncode(RemonUtil.getBase64encode(string));
	}

	/**
	 * Uses the same F/M mapping as getParam. A null gender throws a NullPointerException because
	 * equalsIgnoreCase is called on it.
	 */
	private static String genderCode(String gender) {
		String tmp = "0";
		if (gender.equalsIgnoreCase("F"))
			tmp = "f";
		else if (gender.equalsIgnoreCase("M"))
			tmp = "m";
		return tmp;
	}

	/**
	 * Uses the same decade buckets as getParam, so 42 gives 4 and 9 gives 0.
	 */
	private static String ageGroupCode(int year) {
		String result = "0";
		if (year >= 10) {
			if (1 <= year && year < 20)
				result = "1";
			else if (20 <= year && year < 30)
				result = "2";
			else if (30 <= year && year < 40)
				result = "3";
			else if (40 <= year && year < 50)
				result = "4";
			else if (50 <= year)
				result = "5";

		} else {
			result = "0";
		}
		return result;
	}

	/**
	 * Starts the same reverse-geocoding thread as getParam and stores it in locationThread. This
	 * replaces any earlier reference without interrupting it. Results land in city and region for
	 * later getParam calls.
	 */
	private static void startLocationLookup(final Context context, final double latitude, final double longitude) {

		Log.getInstance().e(logTag, "getLocation");

		locationThread = new Thread() {
			public void run() {
				Geocoder geoCoder = new Geocoder(context);
				List<Address> addressList = null;
				String cityString = "";
				String regionString = "";
				try {
					addressList = geoCoder.getFromLocation(latitude, longitude, 1);
					for (Address addr : addressList) {
						cityString = addr.getAdminArea();
						regionString = addr.getLocality();
					}
				} catch (Exception e) {
					Log.getInstance().e(logTag, "getLocation Exception : " + e.toString());
					city = "0";
					region = "0";
				}

				if (cityString == null || "".equals(cityString) || "null".equals(cityString) || "0".equals(cityString)) {
					city = "0";
				} else {
					city = encodeUrlBase64(cityString);
				}
				if (regionString == null || "".equals(regionString) || "null".equals(regionString) || "0".equals(regionString)) {
					region = "0";
				} else {
					region = encodeUrlBase64(regionString);
				}
			}
		};
		locationThread.start();
	}

	/**
	 * Interrupting only signals the thread. run() never checks the interrupt flag, so a lookup
	 * that has passed the geocoder call can still write city and region. Their current values are
	 * not reset.
	 */
	public static void stop() {
		if (locationThread != null) {
			locationThread.interrupt();
			locationThread = null;
		}
	}
}
