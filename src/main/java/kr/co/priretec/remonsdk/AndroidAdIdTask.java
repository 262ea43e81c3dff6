/*
 * Looks up the device's advertising id off the main thread for AdInterstitial, then resumes that
 * request. doInBackground asks Google Play services' AdvertisingIdClient. onPostExecute runs on
 * the main thread, stores the result with RemonUtil.setAndroidAdId and calls fetchAd with the URL
 * given at construction.
 */
package kr.co.priretec.remonsdk;

import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

class AndroidAdIdTask extends AsyncTask<Void, Void, String> {
    private String androidAdId;
    private AdInterstitial interstitial;
    private final String url;

    AndroidAdIdTask(AdInterstitial adinterstitial, final String url) {
        this.interstitial = adinterstitial;
        this.url = url;
        androidAdId = null;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * getAdvertisingIdInfo must not run on the main thread, which is why it sits here. Any
     * failure, including missing Play services, goes to the catch.
     */
    protected String doInBackground(Void... params) {
        Log.getInstance().e(interstitial.tag, "doInBackground");
        try {
            AdvertisingIdClient.Info info
                = AdvertisingIdClient.getAdvertisingIdInfo(interstitial.context);
            androidAdId = info.getId();
        } catch (Exception e) {
            // If the advertising id cannot be read, the Settings.Secure ANDROID_ID value is used
            // instead.
            androidAdId = Settings.Secure.getString(interstitial.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.getInstance().e(interstitial.tag, "Exception : " + e.toString());
        }
        return androidAdId;
    }

    protected void onPostExecute(String s) {
        RemonUtil.setAndroidAdId(interstitial.context, s);
        Log.getInstance().e(interstitial.tag, "onPostExecute id : " + s);
        interstitial.fetchAd(url, s);
        super.onPostExecute(s);
    }
}
