/*
 * Binds a conversation's messages to list rows, where each row carries both an incoming ("You")
 * and an outgoing ("Me") set of views and only one set is shown. For each row, getView looks up
 * the Message and loads any MMS image or audio into it once. It then shifts the row by the
 * message's layout offset and sets the time label and the day header. Last, it applies the text
 * colours, size and bubble backgrounds from SharedPreferences and fills the side that
 * getItemViewType picked. Tapping an audio attachment's icon hands the message's stored bytes to
 * playMp3.
 */
package com.zalrarex.applemessenger.pro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Telephony;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.item.Message;
import com.zalrarex.applemessenger.pro.read.mesage.ReadMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdapterContent extends ArrayAdapter<Message> {
    private Context context;
    /**
     * Holds the same value as Telephony.Sms.MESSAGE_TYPE_INBOX, the platform's type code for
     * received messages.
     */
    private final int TYPE_YOU = 1;
    private SharedPreferences preferences;

    public AdapterContent(Context context, int resource, ArrayList<Message> objects) {
        super(context, resource, objects);
        this.context = context;
        // Styling is read from this file on every getView call, so a changed preference shows the
        // next time a row is bound.
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than TYPE_YOU, including sent, queued and failed, falls to view type 0,
        // the outgoing layout.
        if (getItem(position).getType() == TYPE_YOU) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = getItem(position);
        final int type = getItemViewType(position);

        ViewHolder viewHolder;
        // Both sides share one inflated layout, so a recycled row can come from either side; every
        // branch below sets each view's visibility explicitly to clear the previous row's state.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_content, parent, false);
            viewHolder.tvContentMe = (TextView) convertView.findViewById(R.id.tvItemMessageMe);
            viewHolder.rlImageMe = (RelativeLayout) convertView.findViewById(R.id.rlImageMe);
            viewHolder.imMmsMe = (ImageView) convertView.findViewById(R.id.imItemMessageMe);
            viewHolder.imMmsYou = (ImageView) convertView.findViewById(R.id.imItemMessageYou);
            viewHolder.tvContentYou = (TextView) convertView.findViewById(R.id.tvItemMessageYou);
            viewHolder.rlImageYou = (RelativeLayout) convertView.findViewById(R.id.rlImageYou);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvItemMessageDate);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvItemMessageTime);
            viewHolder.rlChange = (RelativeLayout) convertView.findViewById(R.id.rlItemMessageChange);
            viewHolder.imLoading = (ImageView) convertView.findViewById(R.id.imContentStatus);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Attachment data is cached on the Message, so the read from the message store runs once
        // per item and not on every scroll past it; only the first five characters of the MIME
        // type ("image" or "audio") are tested.
        if (!message.getTypeMMS().isEmpty()) {
            if (message.getTypeMMS().substring(0, 5).equals("image") && message.getBitmap() == null) {
                message.setBitmap(ReadMessage.getMmsImg(context, message.getId()));
            } else if (message.getTypeMMS().substring(0, 5).equals("audio") && message.getAudio() == null) {
                message.setAudio(ReadMessage.LoadRaw(context, message.getId()));
            }
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.rlChange.getLayoutParams();
        // Slides the bubble container left by getChangeLayout() pixels. A value of 40 gives
        // margins (-40, 0, 40, 0); 0 leaves the row in place.
        params.setMargins(-message.getChangeLayout(), 0, message.getChangeLayout(), 0);
        viewHolder.rlChange.setLayoutParams(params);

        RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) viewHolder.tvTime.getLayoutParams();
        // Widens the time label's right margin by the same offset plus margin_text_date, so the
        // label moves in step with the bubble.
        paramsText.setMargins(0, 0, (int) (message.getChangeLayout() + context.getResources().getDimension(R.dimen.margin_text_date)), 0);
        viewHolder.tvTime.setLayoutParams(paramsText);

        viewHolder.tvTime.setText(hour(message.getDate()));
        // A day header is shown above the first row and above any row whose calendar day differs
        // from the row before it; otherwise it is hidden.
        if (position == 0) {
            viewHolder.tvDate.setText(timeAgo(message.getDate()));
            viewHolder.tvDate.setVisibility(View.VISIBLE);
        } else if (dateChange(message.getDate(), getItem(position - 1).getDate())) {
            viewHolder.tvDate.setText(timeAgo(message.getDate()));
            viewHolder.tvDate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDate.setVisibility(View.GONE);
        }

        // The preferences store colour resource IDs, not ARGB values, so each one is resolved
        // through getResources().getColor.
        viewHolder.tvContentMe.setTextColor(context.getResources().getColor(preferences.getInt("text_color_me", R.color.text_me_while)));
        viewHolder.tvContentYou.setTextColor(context.getResources().getColor(preferences.getInt("text_color_you", R.color.text_you_black)));

        // Both sides share one size in sp; 13 is used when nothing has been saved.
        int size = preferences.getInt("text_size", 13);
        viewHolder.tvContentYou.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        viewHolder.tvContentMe.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        if (type == TYPE_YOU) {
            viewHolder.tvContentMe.setVisibility(View.GONE);
            viewHolder.rlImageMe.setVisibility(View.GONE);
            viewHolder.imLoading.setVisibility(View.GONE);
            if (message.getTypeMMS().isEmpty()) {
                if (!message.getBody().isEmpty()) {
                    viewHolder.rlImageYou.setVisibility(View.GONE);
                    viewHolder.tvContentYou.setVisibility(View.VISIBLE);
                    viewHolder.tvContentYou.setText(message.getBody());
                    viewHolder.tvContentYou.setBackgroundResource(preferences.getInt("bubble_you", R.drawable.bubble_you_default));
                } else {
                    viewHolder.tvContentYou.setVisibility(View.GONE);
                }
            }
            else {
                // Audio attachments have no picture of their own, so a bundled sound icon is
                // decoded and shown in the image frame instead.
                if (message.getTypeMMS().substring(0, 5).equals("image") || message.getTypeMMS().substring(0, 5).equals("audio")) {
                    Bitmap bitmap;
                    if (message.getTypeMMS().substring(0, 5).equals("image")) {
                        bitmap = message.getBitmap();
                    } else {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sound);
                    }

                    if (bitmap != null) {
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();
                        int width = (int) context.getResources().getDimension(R.dimen.width_mms);
                        // The frame is width_mms wide and its height keeps the bitmap's aspect
                        // ratio. A 400x300 bitmap with a 200px width gives a height of 200*300/400
                        // = 150.
                        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(width, width * h / w);
                        viewHolder.rlImageYou.setVisibility(View.VISIBLE);
                        viewHolder.rlImageYou.setLayoutParams(paramsImage);
                        viewHolder.imMmsYou.setImageBitmap(bitmap);
                    } else {
                        viewHolder.rlImageYou.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.rlImageYou.setVisibility(View.GONE);
                }

                if (!message.getBody().isEmpty()) {
                    viewHolder.tvContentYou.setVisibility(View.VISIBLE);
                    viewHolder.tvContentYou.setText(message.getBody());
                    viewHolder.tvContentYou.setBackgroundResource(preferences.getInt("bubble_you", R.drawable.bubble_you_default));
                } else {
                    viewHolder.tvContentYou.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.tvContentYou.setVisibility(View.GONE);
            viewHolder.rlImageYou.setVisibility(View.GONE);

            // A failed message type takes precedence: it shows the error icon whatever its
            // delivery status is.
            if (message.getType() != Telephony.Sms.MESSAGE_TYPE_FAILED) {
                // pending: still sending; complete or none: nothing to show; anything else: error
                if (message.getStatus() == Telephony.Sms.STATUS_COMPLETE || message.getStatus() == Telephony.Sms.STATUS_NONE) {
                    viewHolder.imLoading.clearAnimation();
                    viewHolder.imLoading.setVisibility(View.GONE);
                } else if (message.getStatus() == Telephony.Sms.STATUS_PENDING) {
                    viewHolder.imLoading.setImageResource(R.drawable.ic_loading);
                    viewHolder.imLoading.setVisibility(View.VISIBLE);
                    viewHolder.imLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_loading_message));
                } else {
                    viewHolder.imLoading.clearAnimation();
                    viewHolder.imLoading.setVisibility(View.VISIBLE);
                    viewHolder.imLoading.setImageResource(R.drawable.ic_error);
                }
            }
            // sending failed
            else {
                viewHolder.imLoading.clearAnimation();
                viewHolder.imLoading.setVisibility(View.VISIBLE);
                viewHolder.imLoading.setImageResource(R.drawable.ic_error);
            }

            if (message.getTypeMMS().isEmpty()) {
                if (!message.getBody().isEmpty()) {
                    viewHolder.rlImageMe.setVisibility(View.GONE);
                    viewHolder.tvContentMe.setVisibility(View.VISIBLE);
                    viewHolder.tvContentMe.setText(message.getBody());
                    viewHolder.tvContentMe.setBackgroundResource(preferences.getInt("bubble_me", R.drawable.bubble_me_default));
                } else {
                    viewHolder.tvContentMe.setVisibility(View.GONE);
                }
            }
            else {
                // Mirrors the incoming branch, except that the image frame is pinned to the
                // parent's end edge.
                if (message.getTypeMMS().substring(0, 5).equals("image") || message.getTypeMMS().substring(0, 5).equals("audio")) {
                    Bitmap bitmap;
                    if (message.getTypeMMS().substring(0, 5).equals("image")) {
                        bitmap = message.getBitmap();
                    } else {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sound);
                    }

                    if (bitmap != null) {
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();
                        int width = (int) context.getResources().getDimension(R.dimen.width_mms);
                        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(width, width * h / w);
                        viewHolder.rlImageMe.setVisibility(View.VISIBLE);
                        // The new LayoutParams replace the ones inflated from XML, so the end
                        // alignment has to be added again here.
                        paramsImage.addRule(RelativeLayout.ALIGN_PARENT_END);
                        viewHolder.rlImageMe.setLayoutParams(paramsImage);
                        viewHolder.imMmsMe.setImageBitmap(bitmap);
                    } else {
                        viewHolder.rlImageMe.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.rlImageMe.setVisibility(View.GONE);
                }

                if (!message.getBody().isEmpty()) {
                    viewHolder.tvContentMe.setVisibility(View.VISIBLE);
                    viewHolder.tvContentMe.setText(message.getBody());
                    viewHolder.tvContentMe.setBackgroundResource(preferences.getInt("bubble_me", R.drawable.bubble_me_default));
                } else {
                    viewHolder.tvContentMe.setVisibility(View.GONE);
                }
            }
        }


        // Listeners are set again on every bind because the holder's views are recycled; each one
        // must capture this row's message. Image attachments do nothing when tapped; only audio
        // starts playback.
        viewHolder.imMmsMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!message.getTypeMMS().isEmpty()) {
                    if (message.getTypeMMS().substring(0, 5).equals("audio")) {
                        playMp3(message.getAudio());
                    }
                }
            }
        });

        viewHolder.imMmsYou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!message.getTypeMMS().isEmpty()) {
                    if (message.getTypeMMS().substring(0, 5).equals("audio")) {
                        playMp3(message.getAudio());
                    }
                }
            }
        });

        return convertView;
    }


    /**
     * Formats both dates as dd/MM/yyyy and checks whether the text from the first "/" onward
     * (month and year) matches. If it does, the day numbers are subtracted: day 15 against day 15
     * gives 0, "Today"; day 15 against day 14 gives 1, "Yesterday". Any other gap keeps the
     * dd/MM/yyyy text.
     */
    private String timeAgo(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateSms = dateFormat.format(date);
        String dateNow = dateFormat.format(System.currentTimeMillis());
        String dateReturn = dateSms;

        if (dateNow.substring(2).equals(dateSms.substring(2))) {
            int timer = Integer.parseInt(dateNow.substring(0, 2)) - Integer.parseInt(dateSms.substring(0, 2));
            switch (timer) {
                case 0:
                    dateReturn = "Today";
                    break;
                case 1:
                    dateReturn = "Yesterday";
                    break;
            }
        } else {
            // yesterday in the month or year before
            Calendar yesterday = Calendar.getInstance();
            // Builds the date one day before now, so a message from the last day of the previous
            // month still reads "Yesterday".
            yesterday.add(Calendar.DATE, -1);
            if (dateSms.equals(dateFormat.format(yesterday.getTime()))) {
                dateReturn = "Yesterday";
            }
        }

        return dateReturn;
    }

    /**
     * Uses a 24-hour clock in the device's default time zone, for example 14:05.
     */
    private String hour(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(time);
    }

    /**
     * Two timestamps count as a change when they fall on different calendar days, even if they are
     * only minutes apart across midnight.
     */
    private boolean dateChange(long date1, long date2) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        if (!dateFormat.format(date1).equals(dateFormat.format(date2))) {
            return true;
        }
        return false;
    }

    /**
     * Caches the row's child views at inflation so that recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView tvContentMe;
        TextView tvContentYou;
        TextView tvDate;
        TextView tvTime;
        RelativeLayout rlChange, rlImageMe, rlImageYou;
        ImageView imMmsMe, imMmsYou, imLoading;
    }

    /**
     * MediaPlayer is given a file descriptor, not the byte array, so the bytes are first written
     * to a file and then opened from it.
     */
    private void playMp3(byte[] mp3SoundByteArray) {
        try {
            // The path is the same on each call, so each playback overwrites the file from the
            // previous one.
            File tempMp3 = new File(Environment.getExternalStorageDirectory().toString() + "/message", "temp.mp3");
            FileOutputStream fos = new FileOutputStream(tempMp3);
            try {
                fos.write(mp3SoundByteArray);
            } finally {
                fos.close();
            }

            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(1, 1);

            FileInputStream fis = new FileInputStream(tempMp3);
            mediaPlayer.setDataSource(fis.getFD());
            // Closing the stream right after setDataSource is allowed, because MediaPlayer keeps
            // its own reference to the descriptor.
            fis.close();
            // Each call creates a new player and frees it only when playback completes.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException ex) {
            // On a write or prepare error the trace is printed and nothing plays.
            ex.printStackTrace();
        }
    }
}
