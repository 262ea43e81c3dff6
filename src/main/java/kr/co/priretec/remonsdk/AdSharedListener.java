/*
 * Keeps one AdListener in a lazily created process-wide singleton; each AdInterstitial constructor
 * replaces it, and releaseListener clears it and discards the instance.
 */
package kr.co.priretec.remonsdk;

public class AdSharedListener {
	
	private static AdSharedListener instance = null;
	private AdListener listener = null;
	
	public static AdSharedListener sharedListener() {
		if (instance == null) {
			instance = new AdSharedListener();
		}
		return instance;
	}
	
	public static void releaseListener() {
		if (instance != null) {
			instance.setListener(null);
		}
		
		instance = null;
	}

	public AdListener getListener() {
		return listener;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}
}
