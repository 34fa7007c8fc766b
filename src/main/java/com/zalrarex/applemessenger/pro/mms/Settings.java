/*
 * Caches the MMSC url, proxy and port from the default shared preferences in one static instance.
 * get(context) builds it on the first call and returns that same object afterwards. Preference
 * changes are therefore seen only after get(context, true) reloads them, and absent keys read as
 * empty strings.
 */
package com.zalrarex.applemessenger.pro.mms;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// MMS APN settings, as saved by ApnUtils.initDefaultApns
public class Settings {
    private static Settings settings;
    private String mmsc;
    private String mmsProxy;
    private String mmsPort;

    private Settings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mmsc = preferences.getString("mmsc_url", "");
        mmsProxy = preferences.getString("mms_proxy", "");
        mmsPort = preferences.getString("mms_port", "");
    }

    public static Settings get(Context context) {
        return get(context, false);
    }

    public static Settings get(Context context, boolean forceReload) {
        if (settings == null || forceReload) {
            settings = new Settings(context);
        }
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
