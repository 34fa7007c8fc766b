package com.zalrarex.applemessenger.pro.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.MmsReceivedReceiver;

public class BroadcastMmsReceived extends MmsReceivedReceiver {

    @Override
    public void onMessageReceived(Context context, Uri messageUri) {
        // BroadcastMms only takes broadcasts from the phone, so it is called here
        Intent intent = new Intent("MMS_RECEIVED");
        new BroadcastMms().onReceive(context, intent);
        context.sendBroadcast(intent);
    }

    @Override
    public void onError(Context context, String error) {
    }
}
