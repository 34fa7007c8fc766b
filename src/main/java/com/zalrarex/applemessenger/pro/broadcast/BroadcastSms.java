/*
 * Handles incoming SMS. The PDU parts from the intent are joined into one body, which is written
 * to the system inbox only when this app is the default SMS app. A package-prefixed SMS_SENT
 * broadcast is then sent. Afterwards the newest SMS is read through ReadMessage, saved to Realm
 * when activity_run is stored as false, and passed to ServiceSms, followed by a sound and
 * vibration according to preferences.
 */
package com.zalrarex.applemessenger.pro.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.gsm.SmsMessage;

import com.zalrarex.applemessenger.pro.adapter.MediaPlaySms;
import com.zalrarex.applemessenger.pro.item.GetNewSms;
import com.zalrarex.applemessenger.pro.item.ItemRealm;
import com.zalrarex.applemessenger.pro.read.mesage.ReadMessage;
import com.zalrarex.applemessenger.pro.service.ServiceSms;

import io.realm.Realm;

public class BroadcastSms extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (bundle != null) {
            // Only the default SMS app writes received messages to the SMS provider, so the inbox
            // insert below is limited to that case.
            boolean flagSaveSms = false;
            String myPackageName = context.getPackageName();
            if (myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                flagSaveSms = true;
            }
            // Each entry in "pdus" is the byte array of one part of a possibly multipart message.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            String body = "";
            String number = "";
            // Parts are appended in order to form the full body. number ends as the last part's
            // originating address.
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                number = msgs[i].getOriginatingAddress();
                body = body + msgs[i].getDisplayMessageBody();
            }
            if (flagSaveSms) {
                ContentValues values = new ContentValues();
                values.put("address", number);
                values.put("body", body);
                // The stored date is the time of receipt on this device.
                values.put("date", System.currentTimeMillis());
                context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
            }
            // The action name is built from the package name, e.g. "<package>.SMS_SENT".
            Intent intentSms = new Intent(context.getPackageName() + ".SMS_SENT");
            context.sendBroadcast(intentSms);
        }
        // Runs even when the intent carried no extras, so the read, the service start and the
        // alerts happen in either case.
        ReadMessage readMessage = new ReadMessage(context);
        GetNewSms getNewSms = readMessage.getNewSms();
        // activity_run defaults to true here, unlike the MMS receiver, so no Realm copy is saved
        // when the preference was never stored.
        if (!sharedPreferences.getBoolean("activity_run", true)) {
            Realm realm = Realm.getInstance(context);
            ItemRealm itemRealm = new ItemRealm();
            itemRealm.setBody(getNewSms.getBody());
            itemRealm.setDate(getNewSms.getDate());
            itemRealm.setId(getNewSms.getId());
            itemRealm.setThreadId(getNewSms.getThreadId());
            itemRealm.setType(getNewSms.getType());
            itemRealm.setTypeMMS(getNewSms.getTypeMMS());
            realm.beginTransaction();
            realm.copyToRealm(itemRealm);
            realm.commitTransaction();
            realm.close();
        }
        // Unlike the MMS path, the service is started for every SMS, and the body is passed as
        // read, without replacing null with an empty string.
        Intent intentService = new Intent(context, ServiceSms.class);
        intentService.putExtra("is_mms", false);
        intentService.putExtra("name", getNewSms.getName());
        intentService.putExtra("number", getNewSms.getNumber());
        intentService.putExtra("body", getNewSms.getBody());
        intentService.putExtra("_id", getNewSms.getId());
        intentService.putExtra("uri_photo", getNewSms.getUriPhoto());
        intentService.putExtra("thread_id", getNewSms.getThreadId());
        context.startService(intentService);
        if (sharedPreferences.getBoolean("sound", true)) {
            int idSound = sharedPreferences.getInt("key_id_sound", -1);
            // -1 means no custom sound was chosen and the default ringtone plays. Any other id is
            // played through MediaPlaySms without a completion callback.
            if (idSound == -1) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                RingtoneManager.getRingtone(context, notification).play();
            } else {
                MediaPlaySms mediaPlaySms = new MediaPlaySms(null);
                mediaPlaySms.play(context, idSound);
            }
        }
        if (sharedPreferences.getBoolean("vibrate", true)) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                // Same pattern as for MMS: four 100 ms pulses, played once.
                long[] pattern = {0, 100, 100, 100, 200, 100, 100, 100};
                v.vibrate(pattern, -1);
            }
        }
    }
}
