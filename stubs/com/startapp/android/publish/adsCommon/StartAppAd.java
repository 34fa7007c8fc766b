// Stand-in for the StartApp ad SDK (com.startapp.android.publish.adsCommon): an ad that is never received.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        listener.onFailedToReceiveAd(this);
    }

    public boolean showAd() {
        return false;
    }
}
