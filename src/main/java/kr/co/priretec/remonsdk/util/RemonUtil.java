/*
 * Static helpers with no fields of their own. The only lasting state is the private "remonsdk"
 * preferences file, which holds the advertising id. Several helpers catch their own failures and
 * return a fallback instead: false, null, or the unchanged input. Callers must therefore test the
 * result rather than catch exceptions.
 */
package kr.co.priretec.remonsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.priretec.remonsdk.common.AdConstant;

/**
 * Checks, encodings and storage shared by the ad request, the receiver and the HTTP helper.
 */
public class RemonUtil {
	private static final String TAG = RemonUtil.class.getSimpleName();
	private static final String PREFS_NAME = "remonsdk";
	private static final String AD_ID_KEY = "android_ad_id";

	/**
	 * Asks the package manager whether this app's own package holds INTERNET. It does not check
	 * the calling process.
	 */
	public static boolean CheckValidPermission(Context context) {
		return context.getPackageManager().checkPermission(Manifest.permission.INTERNET,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when the app's manifest declares AdActivity.
	 */
	public static boolean CheckValidActivity(Context context) {
		// NameNotFoundException on the app's own package is only logged, and the method returns
		// false.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (info.activities != null) {
				for (ActivityInfo activity : info.activities) {
					// The match is on the fully qualified name, so SDK_PACKAGENAME must equal
					// AdActivity's class name as the manifest declares it.
					if (AdConstant.SDK_PACKAGENAME.equals(activity.name)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.getInstance().e(TAG, "CheckValidActivity : " + e.toString());
		}
		return false;
	}

	public static String getAndroidAdId(Context context) {
		// Returns null until setAndroidAdId has stored a value.
		return getPreferences(context).getString(AD_ID_KEY, null);
	}

	public static void setAndroidAdId(Context context, String adId) {
		// apply writes to disk in the background, but a following getAndroidAdId already reads the
		// new value from the in-memory preferences.
		getPreferences(context).edit().putString(AD_ID_KEY, adId).apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getURLEncode(String value) {
		try {
			// Form encoding turns "ad & co=1" into "ad+%26+co%3D1". A null value throws inside, is
			// caught, and comes back as null.
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	public static String getBase64encode(String value) {
		try {
			// NO_WRAP keeps the output on a single line with no line breaks; for example, "abc"
			// becomes "YWJj".
			return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * "320x480" gives Point(320, 480); text in another form gives null.
	 */
	public static Point convertStringToSize(String size) {
		try {
			// For "320 x 480", the split gives "320 " and " 480", which trim and parse to
			// Point(320, 480). "320" alone fails on values[1] and returns null, as does a
			// non-numeric part.
			String[] values = size.split("x");
			return new Point(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()));
		} catch (Exception e) {
			return null;
		}
	}

	public static String AdErrorCodeToString(AdConstant.ADErrorCode code) {
		if (code == null) {
			return "unknown error";
		}
		switch (code) {
		case NO_AD:
			return "no ad to show";
		case PERMISSION_DENIED_ERROR:
			return "android.permission.INTERNET is not granted";
		case INVALID_AD_LAYOUT:
			return "invalid ad layout";
		case INVALID_AD_LAYOUT_SMAILL:
			return "ad layout is too small";
		case INVALID_CLIENT_ID:
			return "invalid client id";
		case INVALID_CLIENT_ID_OR_PACKAGENAME:
			return "invalid client id or package name";
		case INVALID_PACKAGENAME:
			return "invalid package name";
		case INVALID_AD_TYPE:
			return "invalid ad type";
		case INVALID_AD_URL:
			return "invalid ad url";
		case INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION:
			return "invalid client id or unserviceable sdk version";
		case NETWORK_ERROR:
			return "network error";
		case CONNECTION_ERROR:
			return "connection error";
		case LOAD_AD_ERROR:
			return "ad could not be loaded";
		case SHOW_AD_ERROR:
			return "ad could not be shown";
		case ACTIVITIES_IS_NOT_VAILD:
			return AdConstant.SDK_PACKAGENAME + " is not declared in the manifest";
		case INVALID_ANDROID_VERSION:
			return "unsupported android version";
		case INVALID_CONTEXT:
			return "invalid context";
		default:
			// Codes with no text of their own fall back to the constant's name.
			return code.name();
		}
	}

	/**
	 * Saves the image at url as remon/<last path segment> under external storage.
	 */
	public static boolean downloadImage(String url) {
		// The result of mkdirs is not checked. If the folder is missing, opening the output stream
		// throws and the method returns false.
		File dir = new File(Environment.getExternalStorageDirectory(), "remon");
		dir.mkdirs();
		try {
			InputStream in = new URL(url).openStream();
			// The file is named after the URL's last path segment, so a URL ending in
			// /image/ad.png saves as remon/ad.png. A later URL with the same last segment
			// overwrites that file.
			OutputStream out = new FileOutputStream(new File(dir, Uri.parse(url).getLastPathSegment()));
			byte[] buffer = new byte[4096];
			int read;
			// Copies 4096 bytes at a time until read returns -1 at end of stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Log.getInstance().e(TAG, "downloadImage : " + e.toString());
			return false;
		}
	}
}
