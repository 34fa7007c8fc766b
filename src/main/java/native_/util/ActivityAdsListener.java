/*
 * Forwards ad load, error and dismiss events to the listener registered with AdConfig. On an error
 * for any placement other than messages[1], when AdConfig.fallbackEnabled is set, it loads ads for
 * messages[1] with the stored Activity and sets AdConfig.fallbackUsed instead of reporting the
 * error. Its two strings are built once at class initialization by unpack and decrypt.
 */
package native_.util;

import android.app.Activity;

class ActivityAdsListener implements AdsListener {
    private final Activity activity;
    /**
     * Index 0 is printed when the fallback runs, and index 1 names the fallback placement; 39 is
     * the length of the first chunk.
     */
    private static final String[] messages = unpack("", 39);

    // Splits a packed string into chunks, each preceded by a char holding its length, and decrypts them
    private static String[] unpack(String packed, int firstLength) {
        String[] result = new String[2];
        int count = 0;
        int start = 0;
        int length = firstLength;
        // Reads chunks until one ends at or past the end of packed. Because result holds two
        // entries, packed may hold at most two chunks. Example: with firstLength 3, chars 0 to 2
        // form the first chunk, the char at 3 gives the next length, say 2, and chars 4 to 5 form
        // the second.
        while (true) {
            result[count++] = decrypt(packed.substring(start, start + length));
            int end = start + length;
            if (end >= packed.length()) {
                return result;
            }
            length = packed.charAt(end);
            start = end + 1;
        }
    }

    // Reverses the XOR obfuscation of the embedded strings
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Position modulo 7 picks one of seven keys, so index 9 uses the case-2 key; XOR with
            // the same key undoes itself.
            switch (index % 7) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 123;
                    break;
                case 4:
                    key = 28;
                    break;
                case 5:
                    key = 110;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    ActivityAdsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(String placement) {
        // A null registered listener drops the event instead of failing.
        if (AdConfig.getAdsListener() == null) return;
        AdConfig.getAdsListener().onLoaded(placement);
    }

    @Override
    public void onError(String placement, String error) {
        // Comparison ignores case, so a failure of the fallback placement itself is reported
        // instead of retried, which prevents repeated fallback loads.
        boolean useFallback = !placement.equalsIgnoreCase(messages[1]) && AdConfig.fallbackEnabled;
        if (useFallback) {
            AdConfig.loadAds(messages[1], activity);
            AdConfig.fallbackUsed = true;
            System.out.println(messages[0]);
        } else {
            if (AdConfig.getAdsListener() == null) return;
            AdConfig.getAdsListener().onError(placement, error);
        }
    }

    @Override
    public void onDismissed(String placement) {
        if (AdConfig.getAdsListener() == null) return;
        AdConfig.getAdsListener().onDismissed(placement);
    }
}
