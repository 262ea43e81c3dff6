/*
 * Holds the SDK's shared constants: version strings, service addresses, the close image name, size
 * pairs for each ad format, refresh interval bounds and the sample and SDK package names. It also
 * defines the enums that name ad lifecycle states, landing types, animation types, account types,
 * ad formats and error codes. Every member is static, so callers read it without creating an
 * instance.
 */
package kr.co.priretec.remonsdk.common;

import android.graphics.Point;

public class AdConstant {
	public static final String	SDK_VERSION				= "1.4.1";
	public static final String	SDK_BUILD_DATE			= "2015.12.09";

	public static final boolean	IS_TEST_URL				= false;
	public static final String	realClickMobilePage		= "http://m.adnetwork.example/";
	public static final String	USER_TERM_URL			= "http://www.adnetwork.example/remonsdk/info/agreement_txt.html";
	public static final String	PRIRETEC_DOMAIN			= "http://www.vendor.example";

	public static final String	CLOSE_IMAGE_NAME		= "remon_close.png";
	/**
	 * These Points are not final, and every reader gets the same object, so a change made through
	 * any reference alters the size that all later readers see.
	 */
	public static Point			AdSize_ETC				= new Point( 104, 77 );
	public static Point			AdSize_RECTANGLE_OLD	= new Point( 310, 300 );
	public static Point			AdSize_RECTANGLE		= new Point( 300, 250 );
	public static Point			AdSize_INLINE			= new Point( 320, 50 );
	public static Point			AdSize_SQUARE			= new Point( 150, 150 );
	public static Point			AdSize_INTERSTITIAL		= new Point( 320, 480 );
	public static Point			AdSize_INLINE_TEXT		= new Point( 320, 50 );
	public static Point			AdSize_FLOATING			= new Point( 104, 77 );
	/**
	 * The minimum and maximum are kept here as plain ints, and nothing in this class enforces
	 * them.
	 */
	public static final int		REFRESH_INTERVAL_MIN	= 30;
	public static final int		REFRESH_INTERVAL_MAX	= 300;
	public static final int		REFRESH_INTERVAL_ERROR	= 15;
	public static final String	ALLOWED_URI_CHARS		= "_:?/%";
	public static final String	SAMPLE_APP_PACKAGENAME	= "kr.co.priretec.remontest";
	public static final String	SDK_PACKAGENAME			= "kr.co.priretec.remonsdk.AdActivity";

	public static enum ADState {
		AdReady,
		AdError,
		AdValidCheck,
		AdWillLoaded,
		AdRequestSuccess,
		AdImageRequest,
		AdImageRequestSuccess,
		AdReLoaded,
		AdLoaded,
		AdHided,
		AdExpended,
		AdHideExpended,
		AdPause,
		AdResume,
		AdStop,
		AdDetroy
	}

	public static enum LandingType {
		TEL, ELSE
	}

	public static enum AnimationType {
		FADE, SLIDE_LTOR, SLIDE_RTOL, SLIDE_TTOB, SLIDE_BTOT
	}

	/**
	 * AdURL.getUrl chooses a host and path for each of these values, and returns null for NONE.
	 */
	public static enum AccountType {
		RSENSE_AD,
		ADV,
		ADE,
		ADS,
		CLICK,
		NONE
	}

	public static enum ADType {
		SQUARE, INTERSTITIAL, FLOATING, RECTANGLE, INLINE
	}

	public static enum ADErrorCode {
		NO_AD,
		PERMISSION_DENIED_ERROR,
		INVALID_AD_LAYOUT,
		INVALID_AD_LAYOUT_SMAILL,
		INVALID_CLIENT_ID,
		INVALID_CLIENT_ID_OR_PACKAGENAME,
		INVALID_PACKAGENAME,
		INVALID_AD_TYPE,
		INVALID_AD_URL,
		INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION,
		NETWORK_ERROR,
		CONNECTION_ERROR,
		LOAD_AD_ERROR,
		SHOW_AD_ERROR,
		ACTIVITIES_IS_NOT_VAILD,
		INVALID_ANDROID_VERSION,
		INVALID_CONTEXT
	}
}
