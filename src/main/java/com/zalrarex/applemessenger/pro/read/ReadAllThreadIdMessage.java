/*
 * Marks every SMS and MMS of one conversation read and seen, off the main thread; pass the thread
 * id as the first execute argument.
 */
package com.zalrarex.applemessenger.pro.read;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class ReadAllThreadIdMessage extends AsyncTask<Long, Void, Void> {
    private Context context;

    public ReadAllThreadIdMessage(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Long... params) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        values.put("seen", 1);
        // Only params[0] is used, so any further ids are ignored.
        String where = "thread_id=" + params[0];
        context.getContentResolver().update(Uri.parse("content://sms/"), values, where, null);
        context.getContentResolver().update(Uri.parse("content://mms/"), values, where, null);
        return null;
    }
}
