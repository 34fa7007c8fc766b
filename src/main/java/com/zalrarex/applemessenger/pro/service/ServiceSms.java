/*
 * Shows an incoming message as a quick-reply popup drawn over other apps, and can also post a
 * notification for it. Each start command fills the popup from the intent extras and attaches it
 * to the window manager once. A runnable detaches it ten seconds later. Tapping the reply field
 * cancels that timer, raises the keyboard and hands the thread id to ReadAllThreadIdMessage.
 * Tapping send sends the text on a background thread and may record it in Realm. Replying and
 * saving rely on the sender number, thread id and message id from the latest start.
 */
package com.zalrarex.applemessenger.pro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.item.ItemRealm;
import com.zalrarex.applemessenger.pro.mms.Settings;
import com.zalrarex.applemessenger.pro.read.ReadAllThreadIdMessage;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Transaction;

import io.realm.Realm;

import java.io.IOException;

public class ServiceSms extends Service implements View.OnClickListener {
    private WindowManager manager;
    private WindowManager.LayoutParams params;
    private View mView;
    /**
     * Auto-hide step posted by onStartCommand: detaches the popup, then drops any other pending
     * copy of itself from the handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            removeView();
            handler.removeCallbacks(this);
        }
    };
    private Handler handler;
    /**
     * True while mView is attached to the window manager; it guards addView so a second message
     * cannot attach the same view twice, and removeView resets it.
     */
    private boolean viewHasShow;
    private SharedPreferences preferences;
    private EditText edtText;
    private TextView tvSend, tvName, tvContent, tvCount;
    private NotificationManager mNotificationManager;
    private ImageView imTitle;
    /**
     * Copied from the most recent start intent, with -1 when the extra is absent, and read by the
     * send, save and mark-read paths.
     */
    private long threadId, id;
    private String num;
    private Settings settings;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        mView = layoutInflater.inflate(R.layout.layout_popup, null);
        mView.setOnClickListener(this);
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // System-level window type so the popup draws above other apps; with TOP gravity, full
        // width and wrapped height it sits as a banner at the top of the screen.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Wakes the screen and keeps it on while the popup is attached.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        initView();
        settings = Settings.get(ServiceSms.this);

        // With no stored MMSC the default APNs are loaded asynchronously; until the listener
        // fires, settings keeps the values read just above.
        if (TextUtils.isEmpty(settings.getMmsc()))
            initApns();
    }

    private void initApns() {
        ApnUtils.initDefaultApns(this, new ApnUtils.OnApnFinishedListener() {
            @Override
            public void onFinished() {
                // Re-reads the settings once the default APNs are stored, so later sends pick up
                // the new MMSC, proxy and port.
                settings = Settings.get(ServiceSms.this, true);
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initView() {
        ImageView imClose = (ImageView) mView.findViewById(R.id.imLayoutClose);
        imClose.setOnClickListener(this);
        tvName = (TextView) mView.findViewById(R.id.tvLayoutName);
        tvContent = (TextView) mView.findViewById(R.id.tvLayoutContent);
        tvCount = (TextView) mView.findViewById(R.id.tvCountText);
        tvSend = (TextView) mView.findViewById(R.id.tvTabTextSend);
        tvSend.setOnClickListener(this);
        imTitle = (ImageView) mView.findViewById(R.id.imLayoutNewSms);
        edtText = (EditText) mView.findViewById(R.id.edtTabText);
        edtText.setOnClickListener(this);
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send label is gray while the field is empty and white once it holds any
                // text.
                if (s.toString().isEmpty()) {
                    tvSend.setTextColor(Color.GRAY);
                } else {
                    tvSend.setTextColor(Color.WHITE);
                }

                // The counter appears only from 80 characters on: at 79 it is hidden, at 80 it
                // shows "80" and then follows the length.
                if (s.toString().length() >= 80) {
                    tvCount.setText(s.toString().length() + "");
                    tvCount.setVisibility(View.VISIBLE);
                } else {
                    tvCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the popup and the stored reply state unchanged.
        if (intent != null) {
            String name = intent.getStringExtra("name");
            num = intent.getStringExtra("number");
            String body = intent.getStringExtra("body");
            id = intent.getLongExtra("_id", -1);
            String uriPhoto = intent.getStringExtra("uri_photo");
            threadId = intent.getLongExtra("thread_id", -1);
            boolean isMMS = intent.getBooleanExtra("is_mms", false);

            // An empty contact name falls back to the raw number, for both the notification title
            // and the popup title.
            if (name.isEmpty()) {
                name = num;
            }


            if (!isMMS) {
                // The notification is posted only while the "activity_run" preference is false,
                // but the popup text is set either way; MMS messages show a fixed placeholder
                // instead of their body.
                if (!preferences.getBoolean("activity_run", false)) {
                    initNoti(name, body, uriPhoto);
                }
                tvContent.setText(body);
            } else {

                if (!preferences.getBoolean("activity_run", false)) {
                    initNoti(name, "This is a message mms", uriPhoto);
                }
                tvContent.setText("This is a message mms");
            }

            // Name and photo are set only when the popup is not already showing, while the body
            // and reply state above are always updated. So a second message arriving within the
            // ten seconds replaces the body and reply number, but keeps the first sender's name
            // and photo and does not restart the timer.
            if (!viewHasShow) {
                tvName.setText(name);
                if (uriPhoto.isEmpty()) {
                    imTitle.setImageResource(R.drawable.ic_contact);
                } else {
                    Glide.with(this).load(Uri.parse(uriPhoto)).into(imTitle);
                }
                manager.addView(mView, params);
                viewHasShow = true;
                // Auto-hide after 10000 ms; onClick removes this callback when the user closes,
                // sends or taps the reply field.
                handler.postDelayed(runnable, 10000);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imLayoutClose:
                removeView();
                handler.removeCallbacks(runnable);
                break;
            case R.id.tvTabTextSend:
                String body = edtText.getText().toString();
                // An empty body is neither sent nor saved, but the field is still cleared and the
                // popup closed below.
                if (!body.isEmpty()) {
                    sendMessage(body);
                    // The sent message goes to Realm only while "activity_run" is false. It reuses
                    // the incoming message's id and thread id, with the current time and
                    // Telephony's sent type.
                    if (!preferences.getBoolean("activity_run", false)) {
                                Realm realm = Realm.getInstance(this);
                                ItemRealm item = new ItemRealm();
                                item.setBody(body);
                                item.setDate(System.currentTimeMillis());
                                item.setId(id);
                                item.setThreadId(threadId);
                                item.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
                                item.setTypeMMS("");
                                // copyToRealm has to run between begin and commit; the instance is
                                // opened per send and closed right after.
                                realm.beginTransaction();
                                realm.copyToRealm(item);
                                realm.commitTransaction();
                                realm.close();
                    }
                }
                edtText.setText("");
                removeView();
                handler.removeCallbacks(runnable);
                break;
            case R.id.edtTabText:
                // Focus and the soft keyboard are requested 300 ms later, after the flag update
                // below has been applied to the view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edtText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);
                // Replaces the flags, dropping turn-screen-on and adding outside-touch reporting,
                // then applies them to the attached view.
                params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                manager.updateViewLayout(mView, params);
                // Once the user starts replying, the popup no longer auto-hides.
                handler.removeCallbacks(runnable);
                ReadAllThreadIdMessage readAllThreadIdMessage = new ReadAllThreadIdMessage(this);
                readAllThreadIdMessage.execute(threadId);
                // mNotificationManager is assigned only in initNoti, so if this service never
                // posted a notification it is null; the catch then turns the cancel into a no-op.
                try {
                    mNotificationManager.cancel(2419);
                } catch (NullPointerException e) {
                }

                break;
        }
    }

    /**
     * Detaches the popup and clears viewHasShow so the next start command attaches it again;
     * callers also remove the pending auto-hide runnable.
     */
    private void removeView() {
        params.flags = 1000;
        manager.removeView(mView);
        viewHasShow = false;
    }

    private void initNoti(String name, String body, String uri) {
        Bitmap bitmap;
        // Falls back to the bundled contact icon when the photo URI is null or reading it throws
        // IOException.
        if (uri != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uri));
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setContentTitle(name)
                        .setSmallIcon(R.drawable.message)
                        .setLargeIcon(bitmap)
                        .setContentText(body);
        // Inbox style uses the name as the expanded title and the body as its single line.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(name);
        inboxStyle.addLine(body);
        mBuilder.setStyle(inboxStyle);
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("thread_id", threadId);
        // Opens MainActivity for this thread and reuses an existing top instance. With the fixed
        // request code 0, FLAG_UPDATE_CURRENT makes the pending intent carry the latest thread_id.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 2419 makes each new notification replace the previous one; the reply-field
        // tap cancels by the same id.
        mNotificationManager.notify(2419, mBuilder.build());
    }

    /**
     * Sends off the main thread. It builds the library's send settings from the stored MMSC, proxy
     * and port, turns on system sending, and addresses the text to num, the number from the latest
     * onStartCommand.
     */
    public void sendMessage(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                sendSettings.setMmsc(settings.getMmsc());
                sendSettings.setProxy(settings.getMmsProxy());
                sendSettings.setPort(settings.getMmsPort());
                sendSettings.setUseSystemSending(true);
                Transaction transaction = new Transaction(ServiceSms.this, sendSettings);
                Message message = new Message(text, num);
                transaction.sendNewMessage(message, 0L);
            }
        }).start();
    }
}
