/*
 * Keeps one interstitial ad in static state. createAd builds the ad for a context and starts
 * loading it, and getAd hands that ad to screens. The public Count lets callers limit how often
 * the ad is shown. getAd returns null until createAd has run.
 */
package egypt.trains;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private static AdManager singleton = null;
    private static InterstitialAd interstitialAd;
    public static int Count = 0;
    
    /**
     * Lazily creates a single instance, but the ad and Count are static fields, so they don't
     * depend on this object.
     */
    public static AdManager getInstance() {
            if (singleton == null) {
                singleton = new AdManager();
            }

            return singleton;
    }
    
    
    public static void createAd(Context context){
    	interstitialAd = new InterstitialAd(context);
        // Insert the unit ID 
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        // Begin loading your interstitial
        interstitialAd.loadAd(adRequest);
    }
    
    public static InterstitialAd getAd(){
    	return interstitialAd;
    }
}
