/*
 * Loads one page of thread summaries through ReadMessage.arrThreadMessage, passing it the two
 * Integer arguments given to execute. The resulting list then goes to
 * LoadFirstMessage.loadComplete on the UI thread. A null final entry also triggers loadEnd, which
 * runs on the background thread before loadComplete.
 */
package com.zalrarex.applemessenger.pro.read.mesage;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrarex.applemessenger.pro.item.ItemThreadMessage;
import com.zalrarex.applemessenger.pro.read.LoadFirstMessage;

import java.util.ArrayList;

public class AsyncTackLoadFirstMessage extends AsyncTask<Integer, Void, ArrayList<ItemThreadMessage>> {
    private LoadFirstMessage loadFirstMessage;
    private ReadMessage readMessage;

    public AsyncTackLoadFirstMessage(Context context, LoadFirstMessage loadFirstMessage) {
        this.loadFirstMessage = loadFirstMessage;
        readMessage = new ReadMessage(context);
    }

    @Override
    protected ArrayList<ItemThreadMessage> doInBackground(Integer... params) {
        // execute must be given at least two Integer arguments.
        ArrayList<ItemThreadMessage> arr = readMessage.arrThreadMessage(params[0], params[1]);
        // The list must be non-empty for this check. A null final entry is left in the list passed
        // on to loadComplete.
        if(arr.get(arr.size() - 1) == null) loadFirstMessage.loadEnd();
        return arr;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemThreadMessage> itemThreadMessages) {
        super.onPostExecute(itemThreadMessages);
        loadFirstMessage.loadComplete(itemThreadMessages);
    }
}
