/*
 * Shows a full-screen terms screen that can appear over the lock screen, with a web page from
 * AdConstant.USER_TERM_URL filling most of the height and a message line and two answer buttons
 * below it. The caller always gets RESULT_OK and must read the AgreeFlag extra: "Y" for agree, "N"
 * for disagree or back. MyWebViewClient keeps every in-page link on the agreement page by
 * reloading it. The view fields are built in onCreate, and onStop tears them down only when the
 * activity is finishing; the two layout builders repeat onCreate's view setup.
 */
package kr.co.priretec.remonsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.util.Log;

public class AgreeActivity extends Activity {

	/**
	 * Short class name used as the log tag in the lifecycle log lines.
	 */
	private static final String TAG = AgreeActivity.class.getSimpleName();

    /**
     * Views are held in fields so that onStop can detach and release them when the activity
     * finishes.
     */
    private LinearLayout rootLayout;
    private LinearLayout buttonLayout;
    private TextView messageView;
    private WebView webView;
    private Button agreeButton;
    private Button disagreeButton;

    /**
     * Page shown in the web view, and the target every intercepted navigation is sent back to;
     * onStop sets it to null.
     */
    private String agreementUrl = AdConstant.USER_TERM_URL;
	
	/**
	 * Views are not built here because they need the activity as an attached Context, which is
	 * ready only by onCreate.
	 */
	public AgreeActivity() {
		rootLayout = null;
		buttonLayout = null;
		messageView = null;
		webView = null;
		agreeButton = null;
		disagreeButton = null;
	}
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, since requesting a window feature after content has been
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Wakes the screen, keeps it on, and shows the activity over the lock screen, dismissing a
        // non-secure keyguard, so the terms can be answered without unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        // A fresh set of views is created on every onCreate; nothing is restored from
        // savedInstanceState.
        rootLayout = new LinearLayout(this);
        messageView = new TextView(this);
        buttonLayout = new LinearLayout(this);
        webView = new WebView(this);
        agreeButton = new Button(this);
        disagreeButton = new Button(this);
        
        // Both buttons share one params object with width FILL_PARENT and weight 1, so in the
        // horizontal buttonLayout each ends up with half the width: the overflow of one full width
        // is taken back equally from the two.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        
        agreeButton.setLayoutParams(buttonParam);
        disagreeButton.setLayoutParams(buttonParam);
        agreeButton.setText("동의");
        disagreeButton.setText("동의안함");
        agreeButton.setTextSize(12.0f);
        disagreeButton.setTextSize(12.0f);
        
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        messageView.setGravity(Gravity.CENTER);
        
        messageView.setText("약관 내용에 동의 합니다.");

        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(2, 0, 2, 0);
        buttonLayout.setBackgroundColor(Color.RED);
        
        LinearLayout.LayoutParams webviewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        webView.setLayoutParams(webviewParam);

        // In the vertical root all three children ask for FILL_PARENT height, so for height H the
        // layout overflows by 2H, and weights 1, 7, 7 take that back in proportion. The web view
        // keeps H - 2H/15 = 13H/15, while the message and the button row get H/15 each, so a
        // larger weight here means a smaller share.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 7.0f);
        
        messageView.setLayoutParams(layoutParam);
        buttonLayout.setLayoutParams(layoutParam);

        rootLayout.setBackgroundColor(Color.WHITE);
        buttonLayout.setBackgroundColor(Color.WHITE);

        buttonLayout.addView(agreeButton);
        buttonLayout.addView(disagreeButton);
        // The order of addView sets the order from top to bottom: page, message, buttons.
        rootLayout.addView(webView);
        rootLayout.addView(messageView);
        rootLayout.addView(buttonLayout);
        
        setContentView(rootLayout);
        
        
        webView.loadUrl(agreementUrl);

        webView.setWebViewClient(new MyWebViewClient());

        // Writes the answer onto the launching intent itself and hands it back as the result.
        // setResult must come before finish, because the result is delivered when the activity
        // finishes.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent _intent = getIntent();
                _intent.putExtra("AgreeFlag", "Y");
                setResult(RESULT_OK, _intent);
                finish();
            }
        });
        
        // Disagree returns the same RESULT_OK code, so only the "N" flag tells it apart from
        // agree.
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent _intent = getIntent();
                _intent.putExtra("AgreeFlag", "N");
                setResult(RESULT_OK, _intent);
                finish();
            }
        });
    	
    	return;
    }
    
    /**
     * Creates a new set of views and replaces the content view, so unlike buildLayoutWithParams it
     * does not depend on the old views being detached. The window feature and flags set in
     * onCreate are not applied again here.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(this);
        messageView = new TextView(this);
        buttonLayout = new LinearLayout(this);
        webView = new WebView(this);
        agreeButton = new Button(this);
        disagreeButton = new Button(this);
        
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        
        agreeButton.setLayoutParams(buttonParam);
        disagreeButton.setLayoutParams(buttonParam);
        agreeButton.setText("동의");
        disagreeButton.setText("동의안함");
        agreeButton.setTextSize(12.0f);
        disagreeButton.setTextSize(12.0f);
        
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        messageView.setGravity(Gravity.CENTER);
        
        messageView.setText("약관 내용에 동의 합니다.");
        
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(2, 0, 2, 0);
        buttonLayout.setBackgroundColor(Color.RED);

        LinearLayout.LayoutParams webviewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        webView.setLayoutParams(webviewParam);
        
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 7.0f);
        
        messageView.setLayoutParams(layoutParam);
        buttonLayout.setLayoutParams(layoutParam);
        
        rootLayout.setBackgroundColor(Color.WHITE);
        buttonLayout.setBackgroundColor(Color.WHITE);
        
        buttonLayout.addView(agreeButton);
        buttonLayout.addView(disagreeButton);
        rootLayout.addView(webView);
        rootLayout.addView(messageView);
        rootLayout.addView(buttonLayout);
        
        setContentView(rootLayout);
        
        
        webView.loadUrl(agreementUrl);
        
        webView.setWebViewClient(new MyWebViewClient());
        
        agreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent _intent = getIntent();
                _intent.putExtra("AgreeFlag", "Y");
                setResult(RESULT_OK, _intent);
                finish();
            }
        });
        
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent _intent = getIntent();
                _intent.putExtra("AgreeFlag", "N");
                setResult(RESULT_OK, _intent);
                finish();
            }
        });
    }

    /**
     * Unlike buildLayout, this reuses the existing view fields. Calling it when they are already
     * attached makes addView throw, because each child already has a parent; calling it after
     * the finishing onStop hits null fields.
     */
    private void buildLayoutWithParams() {
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        agreeButton.setLayoutParams(btnParam);
        disagreeButton.setLayoutParams(btnParam);
        agreeButton.setText("동의");
        disagreeButton.setText("동의안함");
        agreeButton.setTextSize(12.0f);
        disagreeButton.setTextSize(12.0f);
        
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        messageView.setGravity(Gravity.CENTER);
        
        messageView.setText("약관 내용에 동의 합니다.");
        
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(2, 0, 2, 0);
        buttonLayout.setBackgroundColor(Color.RED);

        LinearLayout.LayoutParams webviewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        webView.setLayoutParams(webviewParam);
        
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 7.0f);
        
        messageView.setLayoutParams(layoutParam);
        buttonLayout.setLayoutParams(layoutParam);
        
        rootLayout.setBackgroundColor(Color.WHITE);
        buttonLayout.setBackgroundColor(Color.WHITE);
        
        buttonLayout.addView(agreeButton);
        buttonLayout.addView(disagreeButton);
        rootLayout.addView(webView);
        rootLayout.addView(messageView);
        rootLayout.addView(buttonLayout);
        
        setContentView(rootLayout);
        
        
        webView.loadUrl(agreementUrl);
        

        webView.setWebViewClient(new MyWebViewClient());
        
        agreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent _intent = getIntent();
                _intent.putExtra("AgreeFlag", "Y");
                setResult(RESULT_OK, _intent);
                finish();
            }
        });
        
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent _intent = getIntent();
                _intent.putExtra("AgreeFlag", "N");
                setResult(RESULT_OK, _intent);
                finish();
            }
        });
    }
    
    
    
    /**
     * Inner, non-static class; the activity field holds the same outer instance that the class
     * already refers to.
     */
    public class MyWebViewClient extends WebViewClient {
        private AgreeActivity activity = null;

        
        public MyWebViewClient(){
                activity = AgreeActivity.this;
        }

        // Any navigation inside the page reloads the agreement text instead
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Relies on the activity's fields still being set; after the finishing onStop clears
            // webView and agreementUrl, this would throw a NullPointerException.
            activity.webView.loadUrl(activity.agreementUrl);
            // Returning true tells the WebView that the app handled the URL, so the clicked page
            // itself is never opened.
            return true;
        }
    }
    
    
    /**
     * Back counts as disagree. The flag and result are set before super.onBackPressed, which
     * finishes the activity and delivers them.
     */
    public void onBackPressed() {
        Intent _intent = getIntent();
    	_intent.putExtra("AgreeFlag", "N");
        setResult(RESULT_OK, _intent);
    	
    	super.onBackPressed();
    	
    	return;
    }
    
    
	/**
	 * Only logs; the views are released in onStop once the activity is finishing.
	 */
	protected void onDestroy() {
		Log.getInstance().i(TAG, "---------- AgreeActivity onDestroy ----------");
		
		super.onDestroy();
		
		return;
	}


	/**
	 * Once the activity is finishing, tears down the whole view tree and nulls the fields. A stop
	 * that the user can come back from keeps the screen as it is.
	 */
	protected void onStop() {
		Log.getInstance().i(TAG, "---------- AgreeActivity onStop ----------");

		if(!isFinishing()) {
			super.onStop();
			return;
		}

		// The buttons are cleared only inside this block, so their listeners and fields are
		// dropped only when buttonLayout is still set.
		if(buttonLayout != null) {
			// setBackground exists from API 16 (Jelly Bean); older releases use the deprecated
			// setBackgroundDrawable for the same effect.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				buttonLayout.setBackground(null);
			} else {
				buttonLayout.setBackgroundDrawable(null);
			}
			
			if(agreeButton != null) {
				// Clearing the listener drops the anonymous class that refers back to the
				// activity.
				agreeButton.setOnClickListener(null);
				agreeButton.setText(null);
				buttonLayout.removeView(agreeButton);
				agreeButton = null;
			}
			
			if(disagreeButton != null) {
				disagreeButton.setOnClickListener(null);
				disagreeButton.setText(null);
				buttonLayout.removeView(disagreeButton);
				disagreeButton = null;
			}
		}
		
		// The message view's text and background are cleared here, but it is detached from the
		// root only further down.
		if(messageView != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				messageView.setBackground(null);
			} else {
				messageView.setBackgroundDrawable(null);
			}
			messageView.setText(null);
		}
		
		if(rootLayout != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				rootLayout.setBackground(null);
			} else {
				rootLayout.setBackgroundDrawable(null);
			}

			// Children are detached from the root before their fields are nulled; buttonLayout was
			// already emptied of its buttons above.
			rootLayout.removeView(buttonLayout);
			buttonLayout = null;
			
			rootLayout.removeView(messageView);
			messageView = null;
			
			if(webView != null) {
				rootLayout.removeView(webView);
				// The WebView is taken out of the hierarchy before destroy, as the platform
				// expects, and the field is nulled because a destroyed WebView must not be used
				// again.
				webView.destroy();
				webView = null;
			}
		}

		// rootLayout is nulled whether or not it was set when onStop began.
		rootLayout = null;

		agreementUrl = null;
		
		super.onStop();
		
		return;
	}


	/**
	 * Logs when the garbage collector finalizes the instance, which shows in the log that the
	 * activity was reclaimed.
	 */
	protected void finalize() throws Throwable {
		Log.getInstance().i(TAG, "---------- AgreeActivity finalize ----------");
		super.finalize();
	}
}
