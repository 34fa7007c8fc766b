/*
 * Shows the StartApp ad as soon as it is received and does nothing when receiving fails.
 */
package native_.util;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

class StartAppAdListener implements AdEventListener {
    private final StartAppAd startAppAd;

    StartAppAdListener(StartAppAd startAppAd) {
        this.startAppAd = startAppAd;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Shows the StartAppAd given at construction rather than the Ad argument.
        startAppAd.showAd();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {

    }
}
