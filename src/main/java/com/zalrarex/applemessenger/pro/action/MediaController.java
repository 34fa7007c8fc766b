/*
 * Runs the message compose bar in MainActivity. It wires the text box, send button and media icons
 * from the activity's layout and holds at most one attachment: a bitmap or audio bytes, plus its
 * MIME type. The icons launch pickers, the camera or a recorder through startActivityForResult,
 * and updateMms loads a returned uri into the attachment. On send, onClick copies the text and
 * attachment into the send* fields and clears the bar. sendMessage then sends from those copies
 * through a klinker Transaction on a new thread, and reports the message to HasMessageSend at once
 * as pending.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.constant.Constant;
import com.zalrarex.applemessenger.pro.item.Message;
import com.zalrarex.applemessenger.pro.mms.Settings;
import com.zalrarex.applemessenger.pro.textcustom.EdtIOS;
import com.klinker.android.send_message.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * compose bar: text, attachments and sending.
 */
public class MediaController implements View.OnClickListener {
    /**
     * Also held as activity after a cast, so the context passed in must be a MainActivity or the
     * constructor throws ClassCastException.
     */
    private Context context;
    private MainActivity activity;
    private HasMessageSend hasMessageSend;
    private EdtIOS edtText;
    private TextView tvSend, tvCount;
    private ImageView imPreview;
    // attachment of the bar
    private Bitmap bitmap;
    private byte[] audio;
    /**
     * MIME type of the current attachment; updateMms sets it and clearMedia nulls it along with
     * bitmap and audio.
     */
    private String mimeType;
    // message being sent, kept for every recipient
    private String sendText;
    private Bitmap sendBitmap;
    private byte[] sendAudio;
    /**
     * Empty string for a text-only send, otherwise the attachment's mimeType at the moment send
     * was pressed.
     */
    private String sendType;

    public MediaController(Context context, HasMessageSend hasMessageSend) {
        this.context = context;
        activity = (MainActivity) context;
        this.hasMessageSend = hasMessageSend;
        initView();
    }

    private void initView() {
        LinearLayout tabMedia = (LinearLayout) activity.findViewById(R.id.tabMedia);
        // The "panel" preference holds a drawable resource id for the bar background; 0 means none
        // is stored, so the layout's own background stays.
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int panel = preferences.getInt("panel", 0);
        if (panel != 0) {
            tabMedia.setBackgroundResource(panel);
        }

        tvCount = (TextView) activity.findViewById(R.id.tvCountText);
        tvSend = (TextView) activity.findViewById(R.id.tvTabTextSend);
        // The send label starts gray because the box starts empty; the watcher below switches it
        // between gray and white as text comes and goes.
        tvSend.setTextColor(Color.GRAY);
        tvSend.setOnClickListener(this);
        imPreview = (ImageView) activity.findViewById(R.id.imTabMediaPreview);

        edtText = (EdtIOS) activity.findViewById(R.id.edtTabText);
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    tvSend.setTextColor(Color.GRAY);
                } else {
                    tvSend.setTextColor(Color.WHITE);
                }

                // The counter shows only from 80 characters on: 79 characters hide it, 80 shows
                // "80".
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

        activity.findViewById(R.id.imTabMediaImage).setOnClickListener(this);
        activity.findViewById(R.id.imTabMediaCamera).setOnClickListener(this);
        activity.findViewById(R.id.imTabMediaSound).setOnClickListener(this);
        activity.findViewById(R.id.imTabMediaGif).setOnClickListener(this);
        activity.findViewById(R.id.imTabMediaRecord).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imTabMediaImage:
                pick("image/*", Constant.SELECT_IMAGE);
                break;
            case R.id.imTabMediaCamera:
                // The photo goes to a timestamped file under a "message" folder on external
                // storage. The uri is stored on the activity before launch because, with
                // EXTRA_OUTPUT, the camera writes the picture to that file rather than returning
                // it in the result.
                File folder = new File(Environment.getExternalStorageDirectory(), "message");
                folder.mkdirs();
                File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
                Uri uri = Uri.fromFile(file);
                activity.setUriCamera(uri);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(intent, Constant.TAKE_PICTURE);
                break;
            case R.id.imTabMediaSound:
                pick("audio/*", Constant.SELECT_SOUND);
                break;
            case R.id.imTabMediaGif:
                pick("image/gif", Constant.SELECT_GIF);
                break;
            case R.id.imTabMediaRecord:
                intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                activity.startActivityForResult(intent, Constant.RECORD_SOUND);
                break;
            case R.id.tvTabTextSend:
                String text = edtText.getText().toString();
                // Nothing is sent without a recipient or with neither text nor an attachment; an
                // attachment with an empty box is still sent.
                if (activity.getNumber().isEmpty() || (text.isEmpty() && bitmap == null && audio == null)) {
                    return;
                }
                // The snapshot must come before clearing, because setText("") and clearMedia wipe
                // the live text and attachment, and sendMessage reads only these send* copies.
                sendText = text;
                sendBitmap = bitmap;
                sendAudio = audio;
                if (bitmap == null && audio == null) {
                    sendType = "";
                } else {
                    sendType = mimeType;
                }
                edtText.setText("");
                clearMedia();
                sendMessage();
                break;
        }
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Replaces any current attachment, so the bar holds one at a time. A null uri leaves the bar
     * empty. isImage chooses between decoding a bitmap and reading raw bytes. When the resolver
     * reports no type, the MIME type falls back to image/jpeg or audio/mpeg.
     */
    public void updateMms(Uri uri, boolean isImage) {
        clearMedia();
        if (uri == null) {
            return;
        }
        try {
            String type = context.getContentResolver().getType(uri);
            if (isImage) {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                imPreview.setImageBitmap(bitmap);
                mimeType = type != null ? type : "image/jpeg";
            } else {
                audio = readBytes(uri);
                imPreview.setImageResource(R.drawable.ic_sound);
                mimeType = type != null ? type : "audio/mpeg";
            }
            imPreview.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure leaves the bar with no attachment and the preview hidden.
            clearMedia();
        }
    }

    /**
     * Reads the whole stream into memory in 4096-byte chunks. A null stream becomes an
     * IOException, so updateMms's catch handles it like any other read failure.
     */
    private byte[] readBytes(Uri uri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("no stream for " + uri);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            // The finally block closes the input even when a read throws midway.
            inputStream.close();
        }
        return outputStream.toByteArray();
    }

    /**
     * Must follow a send from onClick, which fills the send* fields, and getNumber() must be
     * non-empty because only its first number is used. A thread id of 0 or less becomes
     * Transaction.NO_THREAD_ID. The values are copied into finals before the thread starts, so a
     * later send cannot change what this thread sends.
     */
    public void sendMessage() {
        final String text = sendText;
        final Bitmap image = sendBitmap;
        final byte[] sound = sendAudio;
        final String type = sendType;
        final String number = activity.getNumber().get(0);
        final long threadId = activity.getThreadId() > 0 ? activity.getThreadId() : Transaction.NO_THREAD_ID;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Settings settings = Settings.get(context);
                com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                sendSettings.setMmsc(settings.getMmsc());
                sendSettings.setProxy(settings.getMmsProxy());
                sendSettings.setPort(settings.getMmsPort());
                sendSettings.setUseSystemSending(true);
                Transaction transaction = new Transaction(context, sendSettings);
                com.klinker.android.send_message.Message message =
                        new com.klinker.android.send_message.Message(text, number);
                // An image takes precedence: when both were somehow set, only the bitmap is
                // attached. Text-only messages attach neither.
                if (image != null) {
                    message.setImage(image);
                } else if (sound != null) {
                    message.addMedia(sound, type);
                }
                transaction.sendNewMessage(message, threadId);
            }
        }).start();
        // The callback runs right away on the calling thread with STATUS_PENDING and the current
        // time; it does not wait for the sending thread.
        hasMessageSend.sentMessage(new Message(text, type, System.currentTimeMillis(), 0,
                Telephony.Sms.MESSAGE_TYPE_SENT, Telephony.Sms.STATUS_PENDING, 0, image, sound));
    }

    /**
     * Resets only the attachment and its preview; the text box is left as it is.
     */
    private void clearMedia() {
        bitmap = null;
        audio = null;
        mimeType = null;
        imPreview.setImageDrawable(null);
        imPreview.setVisibility(View.GONE);
    }

    /**
     * Discards both the typed text and any attachment.
     */
    public void onBack() {
        edtText.setText("");
        clearMedia();
    }
}
