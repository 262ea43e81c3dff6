/*
 * Listens for package-installed broadcasts and reports an install to a tracking server. It reports
 * only when the installed package equals the configured package name and its manifest meta-data
 * carries the configured app key. The setters must run before a broadcast arrives: onReceive
 * compares against pkgName and appKey, and copies adNum and sizeCode into the request. The report
 * is a hand-built JSON string with app, device and action sections, posted synchronously with
 * two-second timeouts, and the reply's ResultCode is only logged.
 */
package kr.co.priretec.remonsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonDeviceUtil;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class RemonInstallReceiver extends BroadcastReceiver {
	
	private static final String TAG = RemonInstallReceiver.class.getSimpleName();
	
	/**
	 * Manifest meta-data keys read from the installed package: one holds its app key, the other a
	 * free-form market name that marketCodeOf turns into a code.
	 */
	private static final String appKeyMetaName = "remontracker_app_key";
	private static final String marketInfoMetaName = "remontracker_market_info";
	
	/**
	 * While pkgName is null every broadcast is ignored, because the installed name is compared
	 * with equals against it.
	 */
	private String pkgName = null;
	private String appKey = null;
	/**
	 * adNum and sizeCode are concatenated straight into the JSON, so an unset value is sent as the
	 * text null.
	 */
	private String adNum = null;
	private String sizeCode = null;
	
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	public void setAdNum(String adNum) {
		this.adNum = adNum;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
	
	/**
	 * Maps a market name to a code string by case-insensitive substring match, tested in the order
	 * google, tstore, olleh, uplus, samsung, pantech, so the first match wins. For example "
	 * Google Play " trims to "Google Play", matches .*google.* and gives "1"; an unrecognised name
	 * gives "7".
	 */
	private static String marketCodeOf(String marketInfo) {
		
		String market_code = "0"; // 마켓명이 없는 경우 기본 코드는 0
		
		if(marketInfo != null) {
			marketInfo = marketInfo.trim();			
		} else {
			return "0";
		}
		
		if(marketInfo.length() == 0) {
			market_code = "0";
		} else if("null".equals(marketInfo)) {
			market_code = "0";
		} else if(marketInfo.equalsIgnoreCase("google") || marketInfo.matches("(?i).*google.*")) {
			market_code = "1";
		} else if(marketInfo.equalsIgnoreCase("tstore") || marketInfo.matches("(?i).*tstore.*")) {
			market_code = "2";
		} else if(marketInfo.equalsIgnoreCase("olleh") || marketInfo.matches("(?i).*olleh.*")) {
			market_code = "3";
		} else if(marketInfo.equalsIgnoreCase("uplus") || marketInfo.matches("(?i).*uplus.*")) {
			market_code = "4";
		} else if(marketInfo.equalsIgnoreCase("samsung") || marketInfo.matches("(?i).*samsung.*")) {
			market_code = "5";
		} else if(marketInfo.equalsIgnoreCase("pantech") || marketInfo.matches("(?i).*pantech.*")) {
			market_code = "6";
		} else { // 그 외 마켓은 모두 기타
			market_code = "7";
		}
		
		return market_code;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null) return;
		if(context == null) return;
		
		String action = intent.getAction();		
		
		// Only ACTION_PACKAGE_ADDED is handled; any other action falls through and does nothing.
		if(Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {	// 앱 설치시 받는 구문
			String installPkgName = null;
			
			Log.getInstance().d(TAG, "ACTION_PACKAGE_ADDED");
			
			try {
				// The data is a package: URI whose scheme-specific part is the package name; a
				// missing URI throws and ends handling here.
				installPkgName = intent.getData().getSchemeSpecificPart();
			} catch(Exception e) {
				Log.getInstance().e(TAG, "Exception : " + e.toString());
				return;
			}
			
			if(installPkgName == null || ! installPkgName.equals(pkgName)) return;
			
			try {
				Log.getInstance().d(TAG, "installPkgName equals pkgName");
				
				// GET_META_DATA is needed so that ai.metaData holds the manifest entries read
				// below.
				ApplicationInfo ai = context.getPackageManager().
						getApplicationInfo(installPkgName, PackageManager.GET_META_DATA);
				
				if(ai == null) {
					Log.getInstance().e(TAG, "invalid ai");
					return;
				}
				
				// String.valueOf turns an absent entry into the text null and any other value into
				// its text form, so the check below compares strings.
				String key = String.valueOf(ai.metaData.get(appKeyMetaName));
				
				Log.getInstance().d(TAG, "appkey : " + appKey);
				Log.getInstance().d(TAG, "key : " + key);
				
				// Sent only when the installed app declares the same key this receiver was
				// configured with.
				if(appKey.equals(key)) {
					Log.getInstance().e(TAG, "key equals appkey");
					
					String marketinfo = String.valueOf(ai.metaData.get(marketInfoMetaName)); // Market Info get.
					
					PackageManager packageManager = context.getPackageManager();
					String version = null;
					
					// If the lookup fails, version stays null and goes into the JSON as the text
					// null.
					try {
						PackageInfo info = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
						
						version = info.versionName;
					} catch (Exception e) {
					}
					
					String uuid = RemonUtil.getAndroidAdId(context);
					// Without an advertising id nothing is sent.
					if(uuid == null) {
						return;
					}
					
					// The fixed action tag is Base64-encoded and then URL-encoded before going
					// into actioninfo.
					String type = RemonUtil.getURLEncode(RemonUtil.getBase64encode("remonsdk_appinstall"));
					String data = "";
					
					// Values are inserted without escaping, so the body stays valid JSON only
					// while none of them contains a double quote or backslash.
					data += "{\"appinfo\":{\"appkey\":\"" + key + "\", " +
							"\"appversion\":\"" + version + "\", " +
							"\"trackerversion\":\"0\", " +
							"\"marketinfo\":\"" + marketCodeOf(marketinfo) + "\", " +
							"\"uuid\":\"" + uuid + "\", " +
							"\"pkgname\":\"" + installPkgName +
							"\"},";
					data +=	"\"deviceinfo\":{\"res\":\"" + RemonDeviceUtil.getDeviceScreenSizeToString(context) + "\", " +
							"\"osver\":\"" + RemonDeviceUtil.getDeviceAndroidVersion() + "\", " +
							"\"carriercode\":\"" + RemonDeviceUtil.getNetworkOperator(context) + "\", " +
							"\"devicefactor\":\"" + RemonDeviceUtil.getDeviceManufacturer() + "\", " +
							"\"language\":\"" + Locale.getDefault().getLanguage() + "\", " +
							"\"contrycode\":\"" + RemonDeviceUtil.getNetworkCountryIso(context) + "\", " +
							"\"ostype\":\"" + RemonDeviceUtil.getDeviceOS() + 
							"\"},";
					data +=	"\"actioninfo\":{\"type\":\"" + type + "\", " +
							"\"adnum\":\"" + adNum + "\", " +
							"\"activityname\":\"" + context.getClass().getSimpleName() + "\", " +
							"\"testmode\":\"0\", " +
							"\"sizecode\":\"" + sizeCode + "\"" +
							"}}";
					
					Log.getInstance().d(TAG, "Request data : " + data);
					
					// Relaxes StrictMode for the current thread so the blocking HTTP request below
					// is not rejected; the relaxed policy stays in place on that thread
					// afterwards.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				        StrictMode.setThreadPolicy(policy);
				    }
					
					HttpClient client = new DefaultHttpClient();
					// Connect and read timeouts are both 2000 ms; a timeout throws, is only
					// logged, and nothing is retried.
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 2*1000);
					HttpConnectionParams.setSoTimeout(client.getParams(), 2*1000);
					
					try {
						HttpPost post = new HttpPost("https://adtracker.example/tracker/app_tracker.html");
					    StringEntity params = new StringEntity(data);
					        
					    post.setEntity(params);
					    HttpResponse response = client.execute(post);
					        
					    // The reply is decoded as UTF-8 and its lines are joined without
					    // separators before being parsed.
					    BufferedReader bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
					    String line = "";
					    String result = "";
					        
					    while((line = bufreader.readLine()) != null){
					    	result += line;
					    }
					    
					    result = result.trim();
					    
					    Log.getInstance().d(TAG, "Install Request result : " + result);
					    
					    JSONObject jObj = null;
					    String resultCode = null;
					    
					    try {
					        jObj = new JSONObject(result);	
					        // A reply that isn't JSON or lacks a ResultCode string is logged and
					        // the method returns, and the finally block still runs.
					        resultCode = jObj.getString("ResultCode");
					        
					        android.util.Log.d(TAG, "Install resultCode : " + resultCode);
						} catch (Exception e) {
							Log.getInstance().e(TAG, "Exception : " + e.toString());
							return;
						}
					    
					} catch (Exception e) {
						Log.getInstance().e(TAG, "Exception : " + e.toString());
					} finally {
						// Closes the client's connections on every path out of the try, including
						// the early return above.
						client.getConnectionManager().shutdown();
					}
				} else {
					Log.getInstance().e(TAG, "key != appkey");
				}
			} catch(Exception e) {
				Log.getInstance().e(TAG, "Exception : " + e.toString());
			}
		}
	}
}
