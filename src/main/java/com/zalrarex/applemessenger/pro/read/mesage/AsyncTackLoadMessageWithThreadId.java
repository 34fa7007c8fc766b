/*
 * Reads every cached ItemRealm row for one thread id, turns each into a Message, and sorts them by
 * date on the UI thread. The sorted list goes to LoadAllMessage.loadSmsMms. setFlagCancel may be
 * called from another thread to stop copying early; the partial list is still delivered.
 */
package com.zalrarex.applemessenger.pro.read.mesage;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrarex.applemessenger.pro.item.ItemRealm;
import com.zalrarex.applemessenger.pro.item.Message;
import com.zalrarex.applemessenger.pro.read.LoadAllMessage;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class AsyncTackLoadMessageWithThreadId extends AsyncTask<Long, Void, ArrayList<Message>> {
    private LoadAllMessage loadAllMessage;
    private Context context;
    /**
     * volatile so a change made on the UI thread is seen by the copy loop running on the
     * background thread.
     */
    private volatile boolean flagCancel;

    public AsyncTackLoadMessageWithThreadId(Context context, LoadAllMessage loadAllMessage) {
        this.context = context;
        this.loadAllMessage = loadAllMessage;
        flagCancel = false;
    }

    @Override
    protected ArrayList<Message> doInBackground(final Long... params) {
        Realm realm = Realm.getInstance(context);
        final ArrayList<Message> arrMessage = new ArrayList<>();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ItemRealm> itemRealm = realm.where(ItemRealm.class).equalTo("threadId", params[0]).findAll();
                for (int i = 0; i < itemRealm.size(); i++) {
                    long id = itemRealm.get(i).getId();
                    long date = itemRealm.get(i).getDate();
                    String body = itemRealm.get(i).getBody();
                    // A null body becomes an empty string; the four trailing constructor arguments
                    // are always zero or null here.
                    if (body == null) body = "";
                    String typeMMS = itemRealm.get(i).getTypeMMS();
                    int type = itemRealm.get(i).getType();

                    Message message = new Message(body, typeMMS, date, id, type, 0, 0, null, null);
                    arrMessage.add(message);
                    // The flag is checked after adding, so the current row is kept before the loop
                    // stops.
                    if(flagCancel) break;
                }
            }
        });
        realm.close();
        return arrMessage;
    }

    @Override
    protected void onPostExecute(ArrayList<Message> messages) {
        super.onPostExecute(messages);
        // Sorts by ascending date: each entry is swapped with any earlier entry dated later.
        // Example [3,1,2]: i=1 swaps to [1,3,2], then i=2 with j=1 swaps to [1,2,3].
        for (int i = 1; i < messages.size(); i++) {
            for (int j = 0; j < i; j++) {
                if (messages.get(j).getDate() > messages.get(i).getDate()) {
                    Message m = messages.get(i);
                    // Since j < i, removing index i first leaves index j unchanged, so the two
                    // remove/add pairs exchange the entries in place.
                    messages.remove(i);
                    messages.add(i, messages.get(j));
                    messages.remove(j);
                    messages.add(j, m);
                }
            }
        }
        loadAllMessage.loadSmsMms(messages);
    }

    public void setFlagCancel(boolean flagCancel) {
        this.flagCancel = flagCancel;
    }
}
