/*
 * Reads the InterstitialObject from the starting intent's "AdInterstitialObject" extra and builds
 * the whole screen in code, with no layout file. Clicks on the ad go to clickAd, which reports the
 * click and may register an install receiver before it opens a dial or link. The close button, the
 * back key and the auto-close timer all end in closeAd, which reports AdStop once and finishes.
 * AdTimer is a shared singleton that this activity starts, pauses, resumes and releases in step
 * with its lifecycle. State changes go through one AdStateUtil that carries the shared listener
 * and the ad's SDK log tag.
 */
package kr.co.priretec.remonsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.common.InterstitialObject;
import kr.co.priretec.remonsdk.receiver.RemonInstallReceiver;
import kr.co.priretec.remonsdk.util.AdStateUtil;
import kr.co.priretec.remonsdk.util.Log;

/**
 * Shows the interstitial that AdInterstitial loaded: the HTML ad in an AdWebView, else the image
 * saved to files/adimage, on the ad's background colour with a close button.
 */
public class AdActivity extends Activity {

	private static final String TAG = AdActivity.class.getSimpleName();

	private InterstitialObject adObject = null;
	private AdStateUtil stateUtil = null;
	private AdWebView webView = null;
	/**
	 * Set after the first click on an install ad, so repeated clicks on the same ad register only
	 * one receiver.
	 */
	private boolean installReceiverRegistered = false;

	/**
	 * Timer messages close the ad only when arg1 equals AdTimer.TIME_LIMIT. Any other message is
	 * ignored.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == AdTimer.SEND_TIMER_MESSAGE_ID && msg.arg1 == AdTimer.TIME_LIMIT) {
				closeAd();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Precondition: the intent must carry the ad under this key, because every later step
		// reads adObject directly.
		adObject = (InterstitialObject) getIntent().getSerializableExtra("AdInterstitialObject");

		stateUtil = new AdStateUtil();
		stateUtil.setSDKLog(adObject.getSdkLog());
		stateUtil.setAdListener(AdSharedListener.sharedListener().getListener());

		RelativeLayout rootLayout = new RelativeLayout(this);
		// Color.parseColor accepts text such as "#224466" and throws on text it cannot parse.
		rootLayout.setBackgroundColor(Color.parseColor(adObject.getBgcolor()));

		View adView;
		// When the ad has HTML, the web view is used and the image file is not read.
		if (adObject.getAdHtml() != null) {
			webView = new AdWebView(this);
			// A null base URL loads the markup exactly as served, decoded as UTF-8 HTML.
			webView.loadDataWithBaseURL(null, adObject.getAdHtml(), "text/html", "utf-8", null);
			adView = webView;
		} else {
			ImageView imageView = new ImageView(this);
			// The file is written before this activity starts. decodeFile returns null when the
			// file is absent or unreadable, which leaves the ImageView empty.
			imageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/adimage"));
			adView = imageView;
		}
		adView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clickAd();
			}
		});
		// The ad view is added first and fills the parent, so the close button added later is
		// drawn over it.
		rootLayout.addView(adView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		Button closeButton = new Button(this);
		closeButton.setText("닫기");
		closeButton.setTextColor(Color.WHITE);
		// A missing or unreadable close image is only logged. The button then keeps its default
		// background along with its text.
		try {
			BitmapDrawable closeImage = new BitmapDrawable(getResources(),
					getAssets().open(AdConstant.CLOSE_IMAGE_NAME));
			// setBackground exists only from API 16 on, so older releases use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				closeButton.setBackground(closeImage);
			} else {
				closeButton.setBackgroundDrawable(closeImage);
			}
		} catch (Exception e) {
			Log.getInstance().e(TAG, "close image : " + e.toString());
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closeAd();
			}
		});
		RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rootLayout.addView(closeButton, closeParam);

		setContentView(rootLayout);

		// Only auto-close ads start the shared timer, and its messages come back to timerHandler.
		if (adObject.isAutoClose()) {
			AdTimer.getInstance().start(adObject.getAutoCloseTime(), timerHandler, true);
		}

		// AdLoaded is reported only after the full layout is built and set.
		stateUtil.setState(AdConstant.ADState.AdLoaded);
	}

	/**
	 * Dials the tel when there is one, else opens the link. An install ad registers its receiver on
	 * the application context, so it still hears the install after the ad is gone.
	 */
	private void clickAd() {
		// The click is reported before any receiver is registered or any activity is started.
		AdListener listener = AdSharedListener.sharedListener().getListener();
		if (listener != null && listener.OnAdClickedListener != null) {
			listener.OnAdClickedListener.OnClickedAd();
		}

		// The receiver is registered on the application context, not this activity. That keeps it
		// from being tied to this activity's lifetime.
		if (adObject.getInstallAppPkgName() != null && !installReceiverRegistered) {
			RemonInstallReceiver receiver = new RemonInstallReceiver();
			receiver.setPkgName(adObject.getInstallAppPkgName());
			receiver.setAppKey(adObject.getInstallAppKey());
			receiver.setAdNum(adObject.getAdNum());
			receiver.setSizeCode(adObject.getSizeCode());
			// ACTION_PACKAGE_ADDED broadcasts carry the package as a "package:" URI. The filter
			// must declare that scheme or it matches nothing.
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			getApplicationContext().registerReceiver(receiver, filter);
			installReceiverRegistered = true;
		}

		Intent intent = null;
		// tel takes precedence over link. With neither set, a click only reports and possibly
		// registers the receiver.
		if (adObject.getTel() != null) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + adObject.getTel()));
		} else if (adObject.getLink() != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adObject.getLink()));
		}
		if (intent != null) {
			// NEW_TASK lets the dialer or browser open in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void closeAd() {
		// This guard makes closing idempotent. A timer firing after the button, or a second back
		// press, does not report AdStop again.
		if (isFinishing()) {
			return;
		}
		stateUtil.setState(AdConstant.ADState.AdStop);
		finish();
	}

	public void onBackPressed() {
		closeAd();
	}

	/**
	 * The timer is told to pause here and to resume in onResume, so it is driven only while the
	 * activity is in front.
	 */
	protected void onPause() {
		AdTimer.getInstance().pause();
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		AdTimer.getInstance().resume();
	}

	protected void onDestroy() {
		// The timer is released on every destroy, whether or not auto-close started it. The web
		// view is destroyed and the field cleared.
		AdTimer.releaseInstance();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
