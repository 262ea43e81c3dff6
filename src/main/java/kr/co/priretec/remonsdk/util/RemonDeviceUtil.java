/*
 * Static helpers that read device, telephony, display and package information from Android system
 * services and turn several values into short code strings for tracking reports. Each method is
 * stateless, and those taking a Context look up a system service or the package manager on every
 * call. The manufacturer, country and carrier helpers map free-form values to fixed codes and use
 * "0" when the source is empty or unavailable.
 */
package kr.co.priretec.remonsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import kr.co.priretec.remonsdk.common.AdConstant;

public class RemonDeviceUtil {
	
	public static String getDeviceModel() {
		// URL-encoding escapes spaces and reserved characters that model names can contain.
		return RemonUtil.getURLEncode(Build.MODEL); // 단말 모델명
	}

	public static String getDeviceOS() {  // 운영체제 (▶ 안드로이드 : 1, iOS : 2)
		return "1".replaceAll(" ", ""); // 운영체제 (▶ 안드로이드 : 1, iOS : 2)
	}
	
	public static String getDeviceAndroidVersion() { // 안드로이드 버전 정보 (예 : 2.2.2)
		// Spaces are removed from the release string, e.g. "4.4 W" becomes "4.4W".
		return Build.VERSION.RELEASE.replaceAll(" ", ""); // 안드로이드 버전 정보
	}
	
	public static String getSDKVersion() { // Remon SDK 버전 정보
		return AdConstant.SDK_VERSION; // Remon SDK 버전 정보
	}
	
	/**
	 * SAMSUNG and PANTECH match as case-insensitive substrings, LG only as exactly LGE or LG,
	 * APPLE only exactly, and SONY as a substring. So "LG Electronics" falls to "6", "samsung
	 * electronics" gives "1", and a null or empty manufacturer gives "0".
	 */
	public static String getDeviceManufacturer() { // 단말기 형태 구분자 (▶ 삼성 : 1, 엘지 : 2, 팬택 : 3, 애플:4, 소니:5, 기타:6)
		String deviceCode = "";
		String Manufacturer = null;
		
		Manufacturer = Build.MANUFACTURER;
		if(Manufacturer != null && ! Manufacturer.equals("")) {
			if(Manufacturer.equalsIgnoreCase("SAMSUNG") || Manufacturer.matches("(?i).*SAMSUNG.*")) {
				deviceCode = "1";
			} else if(Manufacturer.equalsIgnoreCase("LGE") || Manufacturer.equalsIgnoreCase("LG")) {
				deviceCode = "2";
			} else if(Manufacturer.equalsIgnoreCase("PANTECH") || Manufacturer.matches("(?i).*PANTECH.*")) {
				deviceCode = "3";
			} else if(Manufacturer.equalsIgnoreCase("APPLE")) {
				deviceCode = "4";
			} else if(Manufacturer.matches("(?i).*SONY.*")) {
				deviceCode = "5";
			} else { // 그 외 모델은 모두 기타
				deviceCode = "6";
			}
		} else
			deviceCode = "0";
		
		return deviceCode;
	}
	
	public static String getDeviceIMEI(Context context) { // 단말기 IMEI
		String imei = null;
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephony.getDeviceId(); // DeviceId 는 IMEI 일 수도 있고, MEID 일 수도 있다.
		return imei; // 단말기 IMEI 반환
	}
	
	public static String getDeviceAndroidId(Context context) { // 단말기 Android ID
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getDeviceMDN(Context context) { // 단말기 MDN (전화번호)
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = telephony.getLine1Number();
		return phoneNumber; // 단말기 전화번호 반환
	}
	
	public static String getDeviceCarrier(Context context) { // 단말기 이통사 이름
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = telephony.getNetworkOperatorName();
		return carrier; // 단말기 이통사 이름 반환
	}
	
	public static String getDeviceCountry(Context context) { // 국가 코드
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		String country = config.locale.getCountry();
		return country;
	}
	
	public static boolean isPossibleGPS(Context context) { // GPS 사용 가능 여부
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Starts from getMetrics, then tries to replace those values with the full physical size:
	 * getRealMetrics from API 17, or below that the getRawWidth and getRawHeight methods found by
	 * reflection. If a reflective lookup or call fails, the getMetrics values are kept.
	 */
	public static Point getDeviceScreenSize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		Point size = new Point();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		size.x = metrics.widthPixels;
		size.y = metrics.heightPixels;
	
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealMetrics(metrics);
	
				size.x = metrics.widthPixels;
				size.y = metrics.heightPixels;
			} else {
				// API 17 미만에서는 숨겨진 getRawWidth/getRawHeight 로 실제 해상도를 구한다.
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
	
				try {
					// invoke returns a boxed Integer that is unboxed into the point.
					size.x = (Integer) mGetRawW.invoke(display);
					size.y = (Integer) mGetRawH.invoke(display);
				} catch (IllegalArgumentException e) { 
					
				} catch (IllegalAccessException e) {
					
				} catch (InvocationTargetException e) {

				}
			}
		} catch (NoSuchMethodException e) {

		}
			
		return size;
	}
	
	public static String getDeviceScreenSizeToString(Context context){
		Point point = getDeviceScreenSize(context);
		// Width comes first, e.g. a 1080 by 1920 screen gives "1080x1920".
		return point.x+"x"+point.y;
	}
	
	public static String getRTID(Context context) {  // android_id 로 생성한 단말 UUID
		String uniqueID = null;
		String androidId = null;
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		UUID deviceUuid = null;
		try {
			// nameUUIDFromBytes builds an MD5-based version 3 UUID, so the same ANDROID_ID always
			// yields the same id; a null ANDROID_ID throws inside the try and the method returns
			// null.
			deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			uniqueID = deviceUuid.toString();
		}
		catch (Exception e) {
			
		}
		
		return uniqueID; // 단말 RTID
	}
	
	
	/**
	 * These read the resources' display metrics, which can be smaller than the physical size from
	 * getDeviceScreenSize.
	 */
	public static int getDeviceScreenWidth(Context context) { // 단말기 스크린 가로 픽셀(px)
		return context.getResources().getDisplayMetrics().widthPixels; // 단말기 스크린 가로 픽셀(px)
	}
	
	public static int getDeviceScreenHeight(Context context) { // 단말기 스크린 세로 픽셀(px)
		return context.getResources().getDisplayMetrics().heightPixels; // 단말기 스크린 세로 픽셀(px)
	}
	
	public static float getDeviceScreenDensity(Context context) { // 단말기 스크린 밀도값
		return context.getResources().getDisplayMetrics().density; // 단말기 스크린 밀도값
	}
	
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageManager packageManager = context.getPackageManager();
		
		try {
			// Only versionCode is read from the result; a NameNotFoundException leaves the default
			// 0.
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			
		}
			
		return versionCode;
	}
	
	public static String getVersion(Context context) {
		String version = null;
		PackageManager packageManager = context.getPackageManager();
		
		try {
			// Returns null when the package lookup fails.
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			
			version = info.versionName;
		} catch (NameNotFoundException e) {
			
		}
			
		return version;
	}
	
	public static String getVersion(Context context, String pkgName) {
		String version = null;
		PackageManager packageManager = context.getPackageManager();
		
		try {
			// Same lookup as getVersion(Context) but for any package name; returns null if it is
			// not installed.
			PackageInfo info = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			
			version = info.versionName;
		} catch (NameNotFoundException e) {
			
		}
			
		return version;
	}
	
	// 국가 코드를 가져온다.
	public static String getNetworkCountryIso(Context context){
		TelephonyManager  tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm != null) {
			// An empty ISO code is reported as "0"; otherwise the code is returned trimmed, e.g.
			// "kr".
			if (tm.getNetworkCountryIso().equals("")) {
				return "0";
			} else {
				return tm.getNetworkCountryIso().trim();
			}
		} else {
			return "0";
		}
	}
	
	// 통신사 코드를 가져온다.
	public static String getNetworkOperator(Context context) {
		TelephonyManager  tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String result = "";
		
		if (tm != null) {
			// The operator string is a three-digit MCC followed by the MNC, e.g. "45005" splits
			// into country "450" and carrier "05", which gives "1".
			String operator = tm.getNetworkOperator().trim();
			if (! operator.equals("")) {
				String country = operator.substring(0, 3);
				String carrierCode = operator.substring(3, operator.length());
				
				// Only MCC 450 gets a carrier code: 1 to 4 for MNC 05, 08, 06 and 11, and 5 for
				// any other MNC; every other MCC gives "0".
				if (country.equals("450")) {
					if (carrierCode.equals("05")) {
						result = "1";
					} else if (carrierCode.equals("08")) {
						result = "2";
					} else if (carrierCode.equals("06")) {
						result = "3";
					} else if (carrierCode.equals("11")) {
						result = "4";
					} else {
						result = "5";
					}
				} else {
					result = "0";
				}
			} else {
				result = "0";
			}
		} else {
			result = "0";
		}
		
		return result;
	}
}
