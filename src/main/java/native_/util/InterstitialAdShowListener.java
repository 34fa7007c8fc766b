/*
 * Shows the interstitial as soon as it finishes loading; display, dismiss, error and click events
 * are ignored, so a load failure reaches no caller.
 */
package native_.util;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class InterstitialAdShowListener implements InterstitialAdListener {
    private final InterstitialAd interstitialAd;

    InterstitialAdShowListener(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the instance given at construction, not the Ad argument.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }
}
