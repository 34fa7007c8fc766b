// Stand-in for the missing part of the bundled ad SDK (native_.util): entry point that asks for an interstitial ad.
package native_.util;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;

public class B {

    public static void a(Activity activity, int i) {
        InterstitialAd interstitialAd = new InterstitialAd(activity, "");
        interstitialAd.setAdListener(new InterstitialAdShowListener(interstitialAd));
        interstitialAd.loadAd();
    }
}
