/*
 * Runnable that shows a long toast in the given Activity, made of a fixed prefix followed by the
 * message. Creating a Toast needs a Looper thread, so it is meant to run on the UI thread, for
 * example through runOnUiThread.
 */
package native_.util;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    private final Activity activity;
    private final String message;
    private static final String prefix = decrypt("");

    // Reverses the XOR obfuscation of the embedded string
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Position modulo 7 picks one of seven keys, so index 13 uses the default key.
            switch (index % 7) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 70;
                    break;
                case 4:
                    key = 87;
                    break;
                case 5:
                    key = 86;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    ToastRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // The prefix always comes first; a null message is appended as the text "null".
        Toast.makeText(activity, new StringBuilder(prefix).append(message).toString(), Toast.LENGTH_LONG).show();
    }
}
