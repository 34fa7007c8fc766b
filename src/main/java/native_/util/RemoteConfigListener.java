/*
 * Reads a Firebase value snapshot, pulls a config entry from it, saves the raw entry in private
 * shared preferences and passes the Base64-decoded text to a RequestListener. A missing snapshot,
 * a missing or empty entry, and cancellation each end in listener.onError instead. The static
 * block fills the four strings used for the preference file, key and messages once, before any
 * instance runs.
 */
package native_.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;

class RemoteConfigListener implements ValueEventListener {
    private static final String[] strings = new String[4];
    private final RequestListener listener;
    private final Context context;

    static {
        // The first call fills slots from 0 and returns the next free slot, so the second call
        // continues there; together they must fill no more than four entries.
        int count = unpack("", 5, 0);
        unpack("", 13, count);
    }

    // Splits a packed string into chunks, each preceded by a char holding its length, and decrypts them
    private static int unpack(String packed, int firstLength, int index) {
        int start = 0;
        int length = firstLength;
        while (true) {
            // index advances once per chunk and is returned so callers can chain fills into the
            // shared array.
            strings[index++] = decrypt(packed.substring(start, start + length));
            int end = start + length;
            if (end >= packed.length()) {
                return index;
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
            switch (index % 7) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 125;
                    break;
                case 4:
                    key = 20;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    RemoteConfigListener(RequestListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (!snapshot.exists()) {
            if (listener == null) return;
            listener.onError(StringDecoder.decode(StringDecoder.NO_DATA_ERROR));
            return;
        }
        // The snapshot value must be a map, or the cast fails; a null entry becomes an empty
        // string so it takes the empty-data path below.
        Object value = ((HashMap) snapshot.getValue()).get(StringDecoder.decode(StringDecoder.CONFIG_KEY));
        String response = value == null ? "" : String.valueOf(value);
        if (TextUtils.isEmpty(response)) {
            if (listener == null) return;
            listener.onError(StringDecoder.decode(StringDecoder.EMPTY_DATA_ERROR));
            return;
        }
        // Decoding runs before saving, so malformed Base64 throws before anything is stored; the
        // bytes become text through the platform default charset.
        String data = new String(Base64.decode(response.getBytes(), Base64.CRLF));
        // The encoded entry is saved, not the decoded text; commit writes synchronously, and
        // saving happens even when listener is null.
        context.getSharedPreferences(strings[2], Context.MODE_PRIVATE).edit().putString(strings[0], response).commit();
        if (listener == null) return;
        listener.onSuccess(data);
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
        System.out.println(strings[3]);
        if (listener == null) return;
        // Cancellation prints one fixed string and reports another, discarding the FirebaseError
        // details.
        listener.onError(strings[1]);
    }
}
