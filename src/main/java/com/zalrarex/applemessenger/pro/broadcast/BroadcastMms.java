/*
 * Handles incoming MMS pushes. The PushReceiver base class sees every intent first. On the
 * "MMS_RECEIVED" action the newest MMS is read through ReadMessage, and a copy is stored in Realm
 * when the activity_run preference is not set. If the message has an MMS type, ServiceSms is
 * started with the message details, and a sound and vibration follow according to the sound and
 * vibrate preferences.
 */
package com.zalrarex.applemessenger.pro.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.android.mms.transaction.PushReceiver;
import com.zalrarex.applemessenger.pro.adapter.MediaPlaySms;
import com.zalrarex.applemessenger.pro.item.GetNewSms;
import com.zalrarex.applemessenger.pro.item.ItemRealm;
import com.zalrarex.applemessenger.pro.read.mesage.ReadMessage;
import com.zalrarex.applemessenger.pro.service.ServiceSms;

import io.realm.Realm;

public class BroadcastMms extends PushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class processes the intent before the action check, so it runs for every action
        // this receiver gets.
        super.onReceive(context, intent);
        if (intent.getAction().equals("MMS_RECEIVED")) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            ReadMessage readMessage = new ReadMessage(context);
            GetNewSms getNewSms = readMessage.getNewMms();
            String typeMMS = getNewSms.getTypeMMS();
            // activity_run defaults to false here, so a copy is saved when the preference was
            // never stored.
            if (!sharedPreferences.getBoolean("activity_run", false)) {
                Realm realm = Realm.getInstance(context);
                ItemRealm itemRealm = new ItemRealm();
                itemRealm.setBody(getNewSms.getBody());
                itemRealm.setDate(getNewSms.getDate());
                itemRealm.setId(getNewSms.getId());
                itemRealm.setThreadId(getNewSms.getThreadId());
                itemRealm.setType(getNewSms.getType());
                itemRealm.setTypeMMS(getNewSms.getTypeMMS());
                // The copy is written inside a transaction, and the Realm instance is closed
                // afterwards to release it.
                realm.beginTransaction();
                realm.copyToRealm(itemRealm);
                realm.commitTransaction();
                realm.close();
            }
            // A null MMS type skips the service start, the sound and the vibration entirely.
            if (typeMMS != null) {
                Intent intentService = new Intent(context, ServiceSms.class);
                String body = getNewSms.getBody();
                // A missing body becomes an empty string, so the service always receives a
                // non-null body extra.
                if (body == null) {
                    body = "";
                }
                intentService.putExtra("is_mms", true);
                intentService.putExtra("name", getNewSms.getName());
                intentService.putExtra("number", getNewSms.getNumber());
                intentService.putExtra("body", body);
                intentService.putExtra("_id", getNewSms.getId());
                intentService.putExtra("uri_photo", getNewSms.getUriPhoto());
                intentService.putExtra("thread_id", getNewSms.getThreadId());
                context.startService(intentService);
                if (sharedPreferences.getBoolean("sound", true)) {
                    // -1 means no custom sound was chosen, so the system default ringtone plays.
                    // Any other id goes to MediaPlaySms, which treats 0 as the default
                    // notification sound and here notifies no callback.
                    int idSound = sharedPreferences.getInt("key_id_sound", -1);
                    if (idSound == -1) {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(context, notification);
                        r.play();
                    } else {
                        MediaPlaySms mediaPlaySms = new MediaPlaySms(null);
                        mediaPlaySms.play(context, idSound);
                    }
                }
                if (sharedPreferences.getBoolean("vibrate", true)) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (v.hasVibrator()) {
                        // Starts with no delay, then alternates on and off times in milliseconds:
                        // four 100 ms pulses with 100 ms gaps, and a 200 ms pause between the two
                        // pairs. A repeat index of -1 plays the pattern once.
                        long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
                        v.vibrate(pattern, -1);
                    }
                }
            }
        }
    }
}
