// Stand-in for the missing part of the bundled ad SDK (native_.util): ad settings; no ad is ever available.
package native_.util;

import android.app.Activity;

public class AdConfig {

    public static boolean fallbackEnabled;
    public static boolean fallbackUsed;

    private static AdsListener adsListener;

    public static AdsListener getAdsListener() {
        return adsListener;
    }

    public static void loadAds(String placement, Activity activity) {
        if (adsListener != null) adsListener.onError(placement, "No fill");
    }

    public static void loadAndShowAds(String placement, Activity activity) {
        if (adsListener != null) adsListener.onError(placement, "No fill");
    }
}
