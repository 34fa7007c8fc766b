/*
 * Copies the device's SMS and MMS messages into Realm as ItemRealm rows inside one transaction,
 * then calls LoadToRealmComplete.loadComplete on the UI thread. SMS rows come from the sms
 * provider with their own date. MMS rows come from the mms provider, with their body text and
 * content type read from the mms part table for each message. Rows are only added; nothing is
 * cleared first.
 */
package com.zalrarex.applemessenger.pro.read.realm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.zalrarex.applemessenger.pro.item.ItemRealm;

import io.realm.Realm;

public class AsyncTaskLoadMessage extends AsyncTask<Void, Void, Void> {
    private Context context;
    private LoadToRealmComplete complete;

    public AsyncTaskLoadMessage(Context context, LoadToRealmComplete complete) {
        this.complete = complete;
        this.context = context;
    }


    @Override
    protected Void doInBackground(Void... params) {
        Realm realm = Realm.getInstance(context);
        // Both imports share a single transaction, so if either throws, executeTransaction cancels
        // it and no rows are committed.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                //READ SMS
                String sms = "content://sms/";
                // Indices read below follow this order: 0 _id, 1 body, 2 type, 3 date, 4
                // thread_id.
                String[] COL_SMS = new String[]{"_id", "body", "type", "date", "thread_id"};
                Cursor cursorSms = context.getContentResolver().query(Uri.parse(sms), COL_SMS, null, null, null);
                if (cursorSms != null) {
                    while (cursorSms.moveToNext()) {
                        long id = cursorSms.getLong(0);
                        long threadId = cursorSms.getLong(4);
                        int type = cursorSms.getInt(2);
                        String body = cursorSms.getString(1);
                        long date = cursorSms.getLong(3);

                        // SMS rows without a positive thread id are skipped; MMS rows get no such
                        // check.
                        if (threadId > 0) {
                            ItemRealm itemRealm = new ItemRealm();

                            // An empty typeMMS marks a row as SMS.
                            itemRealm.setTypeMMS("");
                            itemRealm.setType(type);
                            itemRealm.setBody(body);
                            itemRealm.setDate(date);
                            itemRealm.setId(id);
                            itemRealm.setThreadId(threadId);
                            realm.copyToRealm(itemRealm);
                        }

                    }
                    cursorSms.close();
                }
                //END READ SMS

                //READ MMS
                String mms = "content://mms/";
                // Indices read below follow this order: 0 _id, 1 msg_box, 2 date, 3 thread_id.
                String[] COL_MMS = new String[]{"_id", "msg_box", "date", "thread_id"};
                Cursor cursorMMS = context.getContentResolver().query(Uri.parse(mms), COL_MMS, null, null, null);
                if (cursorMMS != null) {
                    while (cursorMMS.moveToNext()) {
                        long id = cursorMMS.getLong(0);
                        long threadId = cursorMMS.getLong(3);
                        // The MMS msg_box value goes into the same type field that holds the SMS
                        // type.
                        int type = cursorMMS.getInt(1);
                        // MMS dates are in seconds while SMS dates are in milliseconds.
                        // Multiplying puts both on one scale, so a stored 100 becomes 100000 and
                        // sorts correctly against SMS rows.
                        long date = cursorMMS.getLong(2)*1000;
                        // Each MMS costs two extra queries on the part table, one for the text and
                        // one for the type.
                        String body = getMmsText(id);
                        String typeMMS = getMmsType(id);

                        if (body == null) body = "";
                        if (typeMMS == null) typeMMS = "";

                        ItemRealm itemRealm = new ItemRealm();

                        itemRealm.setTypeMMS(typeMMS);
                        itemRealm.setType(type);
                        itemRealm.setBody(body);
                        itemRealm.setDate(date);
                        itemRealm.setId(id);
                        itemRealm.setThreadId(threadId);
                        realm.copyToRealm(itemRealm);
                    }
                    cursorMMS.close();
                }
            }
        });
        realm.close();
        // Adds a half-second delay after the Realm instance is closed, before onPostExecute
        // delivers the callback.
        SystemClock.sleep(500);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        complete.loadComplete();
    }

    /**
     * Scans this message's parts in provider order and returns the text of the first text/plain
     * part whose text is non-null, or null if there is none.
     */
    private String getMmsText(long id) {
        String selectionPart = "mid=" + id;
        Uri uri = Uri.parse("content://mms/part");
        Cursor cursor = context.getContentResolver().query(uri, null,
                selectionPart, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("ct"));
                if ("text/plain".equals(type)) {
                    String path = cursor.getString(cursor.getColumnIndex("text"));
                    if (path != null) {
                        cursor.close();
                        return path;
                    }
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the content type of the first part that is not the SMIL layout part, or null. For
     * example, parts smil, image/jpeg, text/plain give image/jpeg.
     */
    private String getMmsType(long id) {
        String selectionPart = "mid=" + id;
        Uri uri = Uri.parse("content://mms/part");
        Cursor cursor = context.getContentResolver().query(uri, null,
                selectionPart, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("ct"));
                if (type.equals("application/smil"))
                    continue;
                cursor.close();
                return type;
            }
            cursor.close();
        }
        return null;
    }
}
