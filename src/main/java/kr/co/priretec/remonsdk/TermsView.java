/*
 * Shows one logo image, read from the app's assets and decoded into a bitmap, as the background of
 * a single child view sized for the screen density. The constructor and loadLogo do the same work,
 * so a call to loadLogo adds another logo child. onDetachedFromWindow removes that child and drops
 * every held reference, including the context; onStop drops the same references but leaves the
 * child in the layout.
 */
package kr.co.priretec.remonsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.InputStream;

import kr.co.priretec.remonsdk.util.Log;

public class TermsView extends RelativeLayout {

	private final static String logoAssetName = "rclogo_sm.png";
	private static final String TAG = TermsView.class.getName();

	private View logoView;
	/**
	 * Kept so that loadLogo can build the logo again; nulled on detach and in onStop.
	 */
	private Context context;
	private Bitmap logoBitmap;
	private Drawable logoDrawable;
	
	public TermsView(Context context) {
		super(context);
		
		logoView = null;
		this.context = null;
		logoBitmap = null;
		logoDrawable = null;

		this.context = context;

		Resources resources = getResources();
		final AssetManager mngr = resources.getAssets();
		logoView = new View(this.context);

		// Any exception from opening the asset through to addView lands in the empty catch, so the
		// view then simply stays without a logo.
		try {
			InputStream is =  mngr.open(logoAssetName);
			logoBitmap = BitmapFactory.decodeStream(is);
			logoDrawable = new BitmapDrawable(getResources(), logoBitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                logoView.setBackground(logoDrawable);
            } else {
                logoView.setBackgroundDrawable(logoDrawable);
            }
			// The float density is truncated, so 1.5 becomes 1 and 2.625 becomes 2. At 3 or more
			// the minimum size is multiplied by density/2 (100 px becomes 150 at density 3). At 1
			// it drops to two thirds with integer division (100 becomes 66), and at 2 it stays as
			// it is.
			int density = (int)(this.context.getResources().getDisplayMetrics().density);
			int width = logoDrawable.getMinimumWidth();
			int height = logoDrawable.getMinimumHeight();
			
			if(density >= 3) {
				width = (width * density) / 2;
				height = (height * density) / 2;
			}
			else if(density == 1) {
				width = (width << 1) / 3;
				height = (height << 1) / 3;
			}
			
			RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(width, height);
			logoView.setLayoutParams(rlparam);
			
			is.close();
			addView(logoView);
			
		} catch (Exception e) {
		}
	}

	private void loadLogo() {
		Resources resources = getResources();
		final AssetManager mngr = resources.getAssets();
		// Creates a fresh child on each call, so the earlier logoView stays in the layout but is
		// no longer held by the field.
		logoView = new View(context);

		try {
			InputStream is =  mngr.open(logoAssetName);
			logoBitmap = BitmapFactory.decodeStream(is);
			logoDrawable = new BitmapDrawable(getResources(), logoBitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                logoView.setBackground(logoDrawable);
            } else {
                logoView.setBackgroundDrawable(logoDrawable);
            }
			int density = (int)(context.getResources().getDisplayMetrics().density);
			int width = logoDrawable.getMinimumWidth();
			int height = logoDrawable.getMinimumHeight();
			
			if(density >= 3) {
				width = (width * density) / 2;
				height = (height * density) / 2;
			}
			else if(density == 1) {
				width = (width << 1) / 3;
				height = (height << 1) / 3;
			}
			
			RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(width, height);
			logoView.setLayoutParams(rlparam);
			
			is.close();
			addView(logoView);
			
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	protected void onDetachedFromWindow() {
		// The background is cleared before removal, so the child no longer points at the logo
		// drawable.
		if(logoView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                logoView.setBackground(null);
            } else {
                logoView.setBackgroundDrawable(null);
            }
			
			removeView(logoView);
			logoView = null;
		}
		
		if(logoDrawable != null) {
			logoDrawable = null;
		}
		
		if(logoBitmap != null) {
			logoBitmap = null;
		}

		if(context != null) {
			context = null;
		}
		
		super.onDetachedFromWindow();
		
		return;
	}

	
	@SuppressWarnings("deprecation")
	public void onStop() {
		// Unlike onDetachedFromWindow, this does not remove the child, which stays in the layout
		// with an empty background.
		if(logoView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                logoView.setBackground(null);
            } else {
                logoView.setBackgroundDrawable(null);
            }
			logoView = null;
		}
		
		if(logoDrawable != null) {
			logoDrawable = null;
		}
		
		if(logoBitmap != null) {
			logoBitmap = null;
		}
		
		if(context != null) {
			context = null;
		}
		
		return;
	}

	/**
	 * Logs when the garbage collector finalizes the view.
	 */
	protected void finalize() throws Throwable {
		Log.getInstance().i(TAG, "---------- TermsView finalize ----------");
		super.finalize();
	}
}
