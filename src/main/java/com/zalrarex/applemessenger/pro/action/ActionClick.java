/*
 * Coordinates the message screens. It builds the media and home controllers and creates
 * conversation, new-message and contact controllers on demand. It also registers a receiver for
 * SMS-sent and MMS broadcasts. For each broadcast it reads the newest message, updates the home
 * list, adds the message to an open screen and stores a copy in Realm. If more recipients remain
 * in the activity's list, it drops the first one and sends to the next. MMS status uses
 * flagStatusMms: it is set when an MMS is shown, cleared by an MMS broadcast and checked 20
 * seconds later. onDestroy must be called to unregister the receiver.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.item.GetNewSms;
import com.zalrarex.applemessenger.pro.item.ItemRealm;
import com.zalrarex.applemessenger.pro.item.ItemThreadMessage;
import com.zalrarex.applemessenger.pro.item.Message;
import com.zalrarex.applemessenger.pro.read.mesage.ReadMessage;

import io.realm.Realm;

public class ActionClick implements ClickItem, UpdateLayoutHome, HasMessageSend {
    private Context context;
    private Realm realm;
    private ActionLayout actionLayout;
    private MainActivity activity;
    private HomeController homeController;
    private ContentController contentController;
    private NewController newController;
    private MediaController mediaController;
    /**
     * Shared by every pending 20-second check and cleared by any MMS broadcast.
     */
    private boolean flagStatusMms;

    /**
     * Context must be the MainActivity, since it is cast and used for the thread id and the
     * recipient list.
     */
    public ActionClick(Context context, ActionLayout actionLayout, Realm realm) {
        this.context = context;
        this.activity = (MainActivity) context;
        this.realm = realm;
        this.actionLayout = actionLayout;
        mediaController = new MediaController(context, this);
        homeController = new HomeController(context, actionLayout, this);
        IntentFilter intentFilter = new IntentFilter(context.getPackageName() + ".SMS_SENT");
        intentFilter.addAction("com.klinker.android.messaging.MMS_SENT");
        intentFilter.addAction("MMS_RECEIVED");
        // RECEIVER_NOT_EXPORTED exists from Android 13 and stops other apps from delivering these
        // actions to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void clickItemMessage(String number, String uriPhoto, String name, long threadId, boolean isLayoutContent) {
        if (isLayoutContent) {
            activity.setThreadId(threadId);
            contentController = new ContentController(context, actionLayout, number, uriPhoto, name,
                    threadId, this, this);
        } else {
            new ContactController(context, number, name, uriPhoto);
        }
    }


    @Override
    public void clickNewSms() {
        newController = new NewController(context);
    }

    @Override
    public void update(ItemThreadMessage itemThreadMessages) {
        homeController.updateListView(itemThreadMessages);
    }

    /**
     * Adds the message to each open screen. Both the conversation and new-message controllers can
     * be open at once, and each gets its own status check.
     */
    @Override
    public void sentMessage(final Message message) {
        if (contentController != null) {
            contentController.addMessage(message);
            if (!message.getTypeMMS().isEmpty()) {
                flagStatusMms = true;
                // Mark the MMS as failed if no MMS broadcast has arrived after 20 seconds
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If no MMS broadcast has cleared the flag after 20000 ms, the status
                        // becomes FAILED, otherwise COMPLETE, and the updated message is passed to
                        // the screen again.
                        if (flagStatusMms) {
                            message.setStatus(Telephony.Sms.STATUS_FAILED);
                        } else {
                            message.setStatus(Telephony.Sms.STATUS_COMPLETE);
                        }
                        if (contentController != null) {
                            contentController.addMessage(message);
                        }
                        handler.removeCallbacks(this);
                    }
                }, 20000);
            }
        }
        if (newController != null) {
            newController.addMessage(message);
            if (!message.getTypeMMS().isEmpty()) {
                flagStatusMms = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (flagStatusMms) {
                            message.setStatus(Telephony.Sms.STATUS_FAILED);
                        } else {
                            message.setStatus(Telephony.Sms.STATUS_COMPLETE);
                        }
                        if (newController != null) {
                            newController.addMessage(message);
                        }
                        handler.removeCallbacks(this);
                    }
                }, 20000);
            }
        }
    }

    /**
     * Passes the picked attachment, which may be null, to MediaController.
     */
    public void activityResult(Uri uri, boolean isImage) {
        mediaController.updateMms(uri, isImage);
    }

    /**
     * Uses MainActivity's state numbers: 2 closes the conversation, 1 drops the new-message
     * screen, and 1, 2 and 4 reset the media state.
     */
    public void onBack(int backNumber) {
        if (backNumber == 2) {
            contentController.onDestroy();
            contentController = null;
        }
        if (backNumber == 1) {
            newController = null;
        }
        if (backNumber == 1 || backNumber == 2 || backNumber == 4) {
            mediaController.onBack();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context sContext, Intent sIntent) {
            if (sIntent != null) {
                final ReadMessage readMessage = new ReadMessage(sContext);
                // An SMS-sent broadcast reads the newest SMS from the provider and updates the
                // home list.
                if (sIntent.getAction().equals(sContext.getPackageName() + ".SMS_SENT")) {
                    GetNewSms getNewSms = readMessage.getNewSms();
                    if (getNewSms != null) {
                        homeController.hasMessageSent(getNewSms);
                        final Message message = new Message(getNewSms.getBody(), "", getNewSms.getDate(),
                                getNewSms.getId(), getNewSms.getType(), getNewSms.getStatus(), 0, null, null);
                        // With a conversation open, the message is shown only if it belongs to
                        // that thread. With -1, no conversation is open and the message goes to
                        // the new-message screen.
                        if (activity.getThreadId() != -1) {
                            if (activity.getThreadId() == getNewSms.getThreadId()) {
                                sentMessage(message);
                            }
                        } else {
                            if (newController != null) {
                                newController.addMessage(message);
                                if (!message.getTypeMMS().isEmpty()) {
                                    flagStatusMms = true;
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (flagStatusMms) {
                                                message.setStatus(Telephony.Sms.STATUS_FAILED);
                                            } else {
                                                message.setStatus(Telephony.Sms.STATUS_COMPLETE);
                                            }
                                            if (newController != null) {
                                                newController.addMessage(message);
                                            }
                                            handler.removeCallbacks(this);
                                        }
                                    }, 20000);
                                }
                            }
                        }
                        // Copies the provider fields into a new ItemRealm so the local store also
                        // holds the sent message.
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
                    }
                } else if (sIntent.getAction().equals("com.klinker.android.messaging.MMS_SENT") ||
                        sIntent.getAction().equals("MMS_RECEIVED")) {
                    // Any MMS broadcast clears the flag, so a pending 20-second check reports
                    // COMPLETE.
                    flagStatusMms = false;
                    GetNewSms getNewSms = readMessage.getNewMms();
                    if (getNewSms != null && getNewSms.getTypeMMS() != null) {
                        // Only a received MMS in the open thread is added to the screens, and the
                        // home list and Realm are updated for every MMS read here.
                        if (sIntent.getAction().equals("MMS_RECEIVED") &&
                                activity.getThreadId() == getNewSms.getThreadId()) {
                            final Message message = new Message(getNewSms.getBody(), getNewSms.getTypeMMS(),
                                    getNewSms.getDate(), getNewSms.getId(), getNewSms.getType(),
                                    getNewSms.getStatus(), 0, null, null);
                            if (contentController != null) {
                                contentController.addMessage(message);
                            }
                            if (newController != null) {
                                newController.addMessage(message);
                            }
                        }
                        homeController.hasMessageSent(getNewSms);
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

                    }
                }
                // Runs for each non-null broadcast. Example: with recipients [A, B, C], one
                // broadcast leaves [B, C] and sends again; the next leaves [C] and sends; then the
                // list size is 1 and sending stops.
                if (activity.getNumber().size() > 1) {
                    activity.getNumber().remove(0);
                    mediaController.sendMessage();
                }
            }
        }
    };

    /**
     * MainActivity calls this before closing the Realm that the receiver writes to.
     */
    public void onDestroy() {
        context.unregisterReceiver(receiver);
    }
}
