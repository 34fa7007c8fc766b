/*
 * Deletes whole conversations in the background. For each thread id in the first argument list, it
 * deletes that conversation from the mms-sms provider, then removes the thread's ItemRealm rows
 * from the local Realm cache.
 */
package com.zalrarex.applemessenger.pro.read;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zalrarex.applemessenger.pro.item.ItemRealm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class DelMessage extends AsyncTask<ArrayList<Long>, Void, Void> {
    private Context context;

    public DelMessage(Context context) {
        this.context = context;
    }

    @Override
    @SafeVarargs
    protected final Void doInBackground(ArrayList<Long>... params) {
        // One Realm instance is opened for the whole batch and closed after every id is handled.
        Realm realm = Realm.getInstance(context);
        for (long id : params[0]) {
            String strUriConversations = "content://mms-sms/conversations/" + id;
            context.getContentResolver().delete(Uri.parse(strUriConversations), null, null);
            RealmResults<ItemRealm> results = realm.where(ItemRealm.class).equalTo("threadId", id).findAll();
            // Walking from the last index down means each removal never shifts rows still to be
            // visited. Each row is removed in its own transaction.
            for (int i = results.size() - 1; i >= 0; i--) {
                realm.beginTransaction();
                results.remove(i);
                realm.commitTransaction();
            }
        }
        realm.close();
        return null;
    }
}
