/*
 * A WebView that always builds itself on the application context rather than the one given. On
 * destroy, it sets the static sConfigCallback field of android.webkit.BrowserFrame to null through
 * reflection.
 */
package kr.co.priretec.remonsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class AdWebView extends WebView {

	private static String browserFrameClassName = "android.webkit.BrowserFrame";
	private static Field configCallbackField;

	static {
		// If the class or field is missing, the failure is ignored and configCallbackField stays
		// null, so destroy skips the reset.
		try {
			Class browserFrameClass = Class.forName(browserFrameClassName);
			configCallbackField = browserFrameClass
					.getDeclaredField("sConfigCallback");
			configCallbackField.setAccessible(true);
		} catch (Exception ignored) {
		}
	}

	public AdWebView(Context context) {
		super(context.getApplicationContext());
	}

	public AdWebView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);

	}

	public AdWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
	}

	@Override
	public void destroy() {
		super.destroy();
		try {
			if (configCallbackField != null) {
				configCallbackField.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
