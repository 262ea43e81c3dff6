package kr.co.priretec.remonsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known location for the ad request's city and region.
 */
public class LocationUtil {
	private static final String TAG = LocationUtil.class.getSimpleName();
	private static LocationUtil instance = null;

	public static LocationUtil getInstance() {
		if (instance == null) {
			instance = new LocationUtil();
		}
		return instance;
	}

	/**
	 * Returns {latitude, longitude} as text from the last GPS fix, else the last network fix.
	 * Without terms consent, permission or a fix, both are null.
	 */
	public String[] getLocation(Context context, boolean terms) {
		String[] location = new String[2];

		// Consent is checked before permission, so without terms no location API is touched.
		if (terms && isGpsParams(context)) {
			try {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// A GPS fix is preferred, and the network provider is used only when GPS has none.
				Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (last == null) {
					last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (last != null) {
					// The value is plain decimal text, for example 37.5 becomes "37.5".
					location[0] = String.valueOf(last.getLatitude());
					location[1] = String.valueOf(last.getLongitude());
				}
			} catch (Exception e) {
				Log.getInstance().e(TAG, "getLocation Exception : " + e.toString());
			}
		}

		return location;
	}

	public boolean isGpsParams(Context context) {
		// Either fine or coarse permission is enough to try.
		return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
