/*
 * On success it asks AdConfig to load ads for the placement and Activity captured at construction
 * and ignores the response text. On failure it reports a fixed message, built once at class
 * initialization, through the listener registered with AdConfig.
 */
package native_.util;

import android.app.Activity;

class AdLoadRequestListener implements RequestListener {
    private final String placement;
    private final Activity activity;
    private static final String message = decrypt("");

    // Reverses the XOR obfuscation of the embedded string
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Position modulo 7 picks one of seven keys, so index 7 reuses the case-0 key.
            switch (index % 7) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 48;
                    break;
                case 4:
                    key = 63;
                    break;
                case 5:
                    key = 53;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    AdLoadRequestListener(String placement, Activity activity) {
        this.placement = placement;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        AdConfig.loadAds(placement, activity);
    }

    @Override
    public void onError(String response) {
        if (AdConfig.getAdsListener() == null) return;
        // The placement is sent as an empty string and the response is dropped, so the receiver
        // sees only the fixed message; a null listener drops it.
        AdConfig.getAdsListener().onError("", message);
    }
}
