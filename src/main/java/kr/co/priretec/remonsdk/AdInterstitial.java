/*
 * Requests one interstitial ad for an activity and opens AdActivity to show it. requestAd
 * validates the setup, builds the request URL from AdURL and AdUserData, and gets a device ad id
 * from RemonUtil or, failing that, from AndroidAdIdTask before fetchAd sends the GET. Replies come
 * back through three Handlers in turn: networkHandler parses the XML reply, imageUrlHandler starts
 * the bitmap download, and imageHandler saves the image before startAdActivity runs. HTML ads skip
 * the last two handlers. States and errors go to AdStateUtil, which holds the constructor's
 * listener.
 */
package kr.co.priretec.remonsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.AdContentData;
import kr.co.priretec.remonsdk.common.AdInfo;
import kr.co.priretec.remonsdk.common.AdURL;
import kr.co.priretec.remonsdk.common.AdUserData;
import kr.co.priretec.remonsdk.common.InterstitialObject;
import kr.co.priretec.remonsdk.network.RemonHttpConnection;
import kr.co.priretec.remonsdk.network.SaxParserHandler;
import kr.co.priretec.remonsdk.util.AdStateUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AdInterstitial {
	/**
	 * Package-private, like context, because AndroidAdIdTask reads both directly from this object.
	 */
	final String tag = AdInterstitial.class.getSimpleName();

	Context context = null;
	private Activity activity = null;

	private String clientId = null;
	private boolean terms = false;

	private AdInfo adInfo = null;
	private ArrayList<AdContentData> contentDataList = null;
	/**
	 * First record of the latest reply; startAdActivity reads its background color, so it must be
	 * set before the ad screen starts.
	 */
	private AdContentData contentData = null;

	private String userBgColor = null;

	private boolean useAutoClose = false;
	private int autoCloseTime = 10;

	private String linkTel = null;
	private String linkUrl = null;

	private String adHtml = null;
	private String sdkLog = null;
	private AdStateUtil stateUtil = null;

	private String installPkgName = null;
	private String installAppKey = null;
	private String adNum = null;
	private String sizeCode = null;

	private BroadcastReceiver receiver;

	public AdListener adListener = null;
	
	/**
	 * The listener goes to this object's AdStateUtil and to the process-wide AdSharedListener,
	 * where a later instance replaces it. The Handler fields are created before this body runs,
	 * using the current thread's Looper, so construct this on a thread that has one, such as the
	 * main thread.
	 */
	public AdInterstitial(Activity activity, AdListener listener) {
		this.activity = activity;
		context = activity;
		adListener = listener;
		getStateUtil().setAdListener(adListener);
		AdSharedListener.sharedListener().setListener(adListener);
	}
	
	/**
	 * Checks stop at the first failure, so only one error is reported; a missing client id is
	 * reported even if permissions are missing too.
	 */
	private boolean checkState() {
		boolean isValid = true;

		if (!hasClientId ()) {
			setStateAndError(AdConstant.ADState.AdError,
					AdConstant.ADErrorCode.INVALID_CLIENT_ID);
			isValid = false;			
		} else if (!RemonUtil.CheckValidPermission(context)) {
			setStateAndError(AdConstant.ADState.AdError,
					AdConstant.ADErrorCode.PERMISSION_DENIED_ERROR);
			isValid = false;
		}else if (!RemonUtil.CheckValidActivity(context)) {
			setStateAndError(AdConstant.ADState.AdError,
					AdConstant.ADErrorCode.ACTIVITIES_IS_NOT_VAILD);
			isValid = false;
		} 

		return isValid;
	}
	
	public void requestAd() {
		setState(AdConstant.ADState.AdValidCheck) ;
		if (checkState()) {
			loadAd();
		}
	}

	private void loadAd() {

		Log.getInstance().e(tag, "load");
		setState(AdConstant.ADState.AdWillLoaded) ;
		String requestAdURL = AdURL.getUrl(AdConstant.AccountType.RSENSE_AD);

		if (requestAdURL == null) {
			setStateAndError(AdConstant.ADState.AdError,
					AdConstant.ADErrorCode.INVALID_AD_URL);
			return;
		}

		AdUserData adUserData = new AdUserData();
		adUserData.setcId(clientId);
		adUserData.setTerms(terms);

		if (adInfo != null) {
			adUserData.setAdInfo(adInfo);				
		}

		requestAdURL = new StringBuilder(requestAdURL).append(
				AdURL.getParam(adUserData, context)).toString();

		if (context == null) {
			setStateAndError(AdConstant.ADState.AdError,
					AdConstant.ADErrorCode.INVALID_CONTEXT);
			return;
		}

		String uuid = RemonUtil.getAndroidAdId(context);
		Log.getInstance().e(tag, "getUUID uuid : " + uuid);

		// Without a stored ad id the request goes on asynchronously: AndroidAdIdTask finds the id
		// off the main thread and then calls fetchAd with this URL.
		if (uuid == null) {

			AndroidAdIdTask androidAdIdTask = new AndroidAdIdTask(this, requestAdURL);
			// Since Honeycomb, plain execute() runs tasks one by one on a shared serial executor,
			// so the thread pool is chosen explicitly.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				androidAdIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				androidAdIdTask.execute();
			}

		} else {

			fetchAd(requestAdURL, uuid);
		}
	}

	private void loadAdWithAdId(String url) {
		if (context == null) {
			setStateAndError(AdConstant.ADState.AdError,
					AdConstant.ADErrorCode.INVALID_CONTEXT);
			return;
		}

		String uuid = RemonUtil.getAndroidAdId(context);
		Log.getInstance().e(tag, "getUUID uuid : " + uuid);

		if (uuid == null) {

			AndroidAdIdTask androidAdIdTask = new AndroidAdIdTask(this, url);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				androidAdIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				androidAdIdTask.execute();
			}

		} else {

			fetchAd(url, uuid);
		}
	}

	/**
	 * Package-private so AndroidAdIdTask can call it. The uuid is added as the last parameter,
	 * e.g. base?a=1 becomes base?a=1&uuid=abc, and the GET reports back to networkHandler.
	 */
	void fetchAd(String url, String uuid) {

		if (networkHandler != null) {
			url = new StringBuilder(url).append("&uuid=").append(uuid)
					.toString();

			new RemonHttpConnection(networkHandler).get(url);
		}

		Log.getInstance().d(tag, "url : " + url);
	}

	private Handler networkHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RemonHttpConnection.DID_START:
				contentDataList = null;
				contentData = null;
				break;
			case RemonHttpConnection.DID_ERROR:
				Exception e = (Exception) msg.obj;
				Log.getInstance().e(tag,
						"networkHandler DID_ERROR : " + e.toString());
				setStateAndError(AdConstant.ADState.AdError,
						AdConstant.ADErrorCode.CONNECTION_ERROR);
				break;
			case RemonHttpConnection.DID_SUCCEED:
				String response = (String) msg.obj;
				XMLReader xr;
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// SaxParserHandler matches local names, which only a namespace-aware parser fills.
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					xr = sp.getXMLReader();
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
						// not every parser supports switching these off
					}
					SaxParserHandler xmlHandler = new SaxParserHandler();
					xr.setContentHandler(xmlHandler);

					InputStream inputStream;

					inputStream = new ByteArrayInputStream(
							response.getBytes("utf-8"));

					xr.parse(new InputSource(inputStream));

					contentDataList = xmlHandler.getData();

					// Only the first record is used; an empty list throws here and the catch below
					// reports LOAD_AD_ERROR.
					contentData = contentDataList.get(0);

					// Only "200" goes on to show an ad; "0" is NO_AD, "1", "2" and "4" map to
					// client-id errors, and any other code, such as "3", becomes CONNECTION_ERROR.
					if ("200".equals(contentData.getResultCode())) {

						linkTel = contentData.getLinkAdTel();
						linkUrl = contentData.getLinkAdURL();
						adHtml = contentData.getHtml();

						installPkgName = contentData.getInstallPkgName();
						installAppKey = contentData.getInstallAppKey();
						adNum = contentData.getAdnum();
						sizeCode = contentData.getSizeCode();

						// An image ad needs a link URL or phone number plus an image URL and size.
						// Otherwise an HTML body opens the ad screen with no download, and with
						// neither the reply counts as NO_AD.
						if ((linkUrl != null || linkTel != null)
								&& contentData.getImageAdURL() != null
								&& contentData.getImageAdSize() != null) {

							if(imageUrlHandler == null) return;

							Message message = imageUrlHandler.obtainMessage(
									1,
									contentData.getImageAdURL());
							imageUrlHandler.sendMessage(message);



						} else if (contentData.getHtml() != null) {
							startAdActivity();
						}

						else {
							setStateAndError(AdConstant.ADState.AdError,
									AdConstant.ADErrorCode.NO_AD);
						}

					} else if ("0".equals(contentData.getResultCode())) {
						setStateAndError(AdConstant.ADState.AdError,
								AdConstant.ADErrorCode.NO_AD);
					} else if ("1".equals(contentData.getResultCode())) {
						setStateAndError(AdConstant.ADState.AdError,
								AdConstant.ADErrorCode.INVALID_CLIENT_ID);
					} else if ("2".equals(contentData.getResultCode())) {
						setStateAndError(AdConstant.ADState.AdError,
								AdConstant.ADErrorCode.INVALID_CLIENT_ID_OR_PACKAGENAME);
					} else if ("4".equals(contentData.getResultCode())) {
						setStateAndError(AdConstant.ADState.AdError,
								AdConstant.ADErrorCode.INVALID_CLIENT_ID_OR_UNSERVICEABLE_SDK_VERSION);
					} else {
						setStateAndError(AdConstant.ADState.AdError,
								AdConstant.ADErrorCode.CONNECTION_ERROR);
					}

					inputStream.close();

					if (xr != null) {
						xr.setContentHandler(null);
					}

				} catch (Exception e1) {

					// A malformed reply or any parse failure ends as LOAD_AD_ERROR.
					setStateAndError(AdConstant.ADState.AdError,
							AdConstant.ADErrorCode.LOAD_AD_ERROR);
					Log.getInstance().e(tag, e1.toString());
				}
				break;
			}

		}
	};

	// 1: image URL to download
	Handler imageUrlHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String url = (String) msg.obj;

				if (imageHandler != null) {

					// AdRequestSuccess is set only on this image path; HTML ads never report it.
					setState(AdConstant.ADState.AdRequestSuccess);

					Log.getInstance().e(tag, "url : " + url);

					// Characters in the second argument stay as they are, while others outside
					// Uri's unreserved set are percent-encoded, so a space becomes %20 but
					// separators and existing escapes remain.
					String encoded = Uri.encode(url, "_:?/%&=");

					new RemonHttpConnection(imageHandler).bitmap(encoded);
				}
			}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * On DID_START only the list is cleared, so contentData survives for the background color that
	 * startAdActivity reads.
	 */
	Handler imageHandler = new Handler() {
		public void handleMessage(Message msg) {
			FileOutputStream fos = null;
			switch (msg.what) {
			case RemonHttpConnection.DID_START:
				Log.getInstance().d(tag, "imageHandler DID_START");
				contentDataList = null;
				break;
			case RemonHttpConnection.DID_ERROR:
				Log.getInstance().d(tag, "imageHandler DID_ERROR");
				Exception e = (Exception) msg.obj;
				String errorMsg = null;

				if (e != null) {
					errorMsg = e.toString();
				}
				Log.getInstance().e(tag, "imageHandler : " + errorMsg);
				setStateAndError(AdConstant.ADState.AdError,
						AdConstant.ADErrorCode.CONNECTION_ERROR);
				break;
			case RemonHttpConnection.DID_SUCCEED:
				Log.getInstance().d(tag, "imageHandler DID_SUCCEED");
				setState(AdConstant.ADState.AdImageRequestSuccess);
				if (msg.obj != null) {
					ContextWrapper cw = new ContextWrapper(context);
					Bitmap bmp = (Bitmap) msg.obj;

					try {
						// The image goes to a fixed file, adimage, in the app's internal files
						// directory and replaces the previous one; the activity starts only after
						// the write succeeds.
						fos = new FileOutputStream(new StringBuilder(cw
								.getFilesDir().getAbsolutePath()).append(
								"/adimage").toString());

						// Quality 100 is the highest value compress accepts.
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
					} catch (Exception e1) {
						Log.getInstance().e(tag,
								"IOException : " + e1.toString());
						setStateAndError(AdConstant.ADState.AdError,
								AdConstant.ADErrorCode.LOAD_AD_ERROR);
						try {
							if (fos != null) fos.close();
						} catch (Exception e2) {
						}
						// A failed write ends here, so AdError is not followed by the activity.
						break;
					}

					startAdActivity();
				} else {
					setStateAndError(AdConstant.ADState.AdError,
							AdConstant.ADErrorCode.LOAD_AD_ERROR);
				}

				break;
			}
		}
	};

	public void removeAd() {

	}

	private boolean hasClientId() {
		return clientId != null;
	}






	public String getcId() {
		return clientId;
	}

	public void setcId(String cId) {
		this.clientId = cId;
	}	

	public String getUserBGColor() {
		return userBgColor;
	}

	public void setUserBGColor(String userBGColor) {		
		userBgColor = userBGColor;
	}

	public boolean isTerms() {
		return terms;
	}

	public void setTerms(boolean terms) {
		this.terms = terms;
	}

	public boolean isUseAutoClose() {
		return useAutoClose;
	}

	public void setUseAutoClose(boolean useAutoClose) {
		this.useAutoClose = useAutoClose;
	}

	public int getAutoCloseTime() {
		return autoCloseTime;
	}

	public void setAutoCloseTime(int autoCloseTime) {
		this.autoCloseTime = autoCloseTime;
	}

	public AdInfo getAdinfo() {
		return adInfo;
	}

	public void setAdinfo(AdInfo adinfo) {
		this.adInfo = adinfo;
	}
	



	/**
	 * The tag goes to AdStateUtil and is also kept here, because startAdActivity passes it to the
	 * ad screen.
	 */
	public void setSDKLog(String tag) {
		getStateUtil().setSDKLog(tag);
		this.sdkLog = tag;
	}

	/**
	 * The constructor calls this first, so one AdStateUtil serves the object's whole life and
	 * keeps state and listener together.
	 */
	private AdStateUtil getStateUtil() {
		if (stateUtil == null) {
			stateUtil = new AdStateUtil();
		}

		return stateUtil;
	}

	private void setState(AdConstant.ADState state) {
		getStateUtil().setState(state);
	}

	private void setStateAndError(AdConstant.ADState state, AdConstant.ADErrorCode errorCode) {
		getStateUtil().setState(state, errorCode);
	}

	public AdConstant.ADState getState() {
		return getStateUtil().getState();
	}

	/**
	 * Copies the reply fields and the caller's settings into an InterstitialObject, sent as the
	 * AdInterstitialObject extra; null reply fields are left unset.
	 */
	private void startAdActivity() {

		Intent intent = new Intent(activity, AdActivity.class);

		InterstitialObject adInterstitialObject = new InterstitialObject();

		if (linkUrl != null) {
			adInterstitialObject.setLink(linkUrl);
		}
		if (linkTel != null) {
			adInterstitialObject.setTel(linkTel);
		}

		if (useAutoClose) {
			adInterstitialObject.setAutoCloseTime(autoCloseTime);
		}

		adInterstitialObject.setAutoClose(useAutoClose);

		adInterstitialObject.setSdkLog(sdkLog);

		if (adHtml != null) {
			adInterstitialObject.setAdHtml(adHtml);
		}

		// Precedence is the caller's color, then the reply's, then black; with no user color and a
		// reply color of #FFFFFF, the ad gets #FFFFFF.
		String bgcolor = "#000000";

		if (userBgColor != null) {
			bgcolor = userBgColor;
		} else if (contentData.getBackgroundColor() != null) {
			bgcolor = contentData.getBackgroundColor();
		} 

		adInterstitialObject.setBgcolor(bgcolor);

		if (installPkgName != null) {
			adInterstitialObject.setInstallAppPkgName(installPkgName);
		}

		if (installAppKey != null) {
			adInterstitialObject.setInstallAppKey(installAppKey);			
		}

		if (adNum != null) {
			adInterstitialObject.setAdNum(adNum);
		}

		if (sizeCode != null) {
			adInterstitialObject.setSizeCode(sizeCode);
		}

		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from any context type, not only an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(
				"AdInterstitialObject",adInterstitialObject );
		context.startActivity(intent);
	}
}
