/*
 * Lists selectable notification sounds, marking the chosen one and showing a play or pause button
 * on each row. Tapping play clears the play flag on every item, sets it on the tapped one, redraws
 * the list and hands the sound id to the adapter's own MediaPlaySms. That player calls complete()
 * on this adapter when playback ends, and complete() clears all flags so every row shows play
 * again. At most one item is flagged as playing at a time.
 */
package com.zalrarex.applemessenger.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.item.ItemSound;

import java.util.ArrayList;

public class AdapterSound extends ArrayAdapter<ItemSound> implements PlayComplete {
    private Context mContext;
    private ArrayList<ItemSound> arrSound;
    private MediaPlaySms mediaPlaySms;

    public AdapterSound(Context context, int resource, ArrayList<ItemSound> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.arrSound = objects;
        // The adapter registers itself as the completion callback, which links the end of playback
        // back to the row icons.
        mediaPlaySms = new MediaPlaySms(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_sound, parent, false);
            viewHolder.imChoose = convertView.findViewById(R.id.imChooseSound);
            viewHolder.imPlay = convertView.findViewById(R.id.imPlay);
            viewHolder.tvName = convertView.findViewById(R.id.tvItemSound);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (arrSound.get(position).isChoose()) {
            viewHolder.imChoose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imChoose.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(arrSound.get(position).getName());

        if (arrSound.get(position).isPlay()) {
            viewHolder.imPlay.setImageResource(R.drawable.pause);
        } else {
            viewHolder.imPlay.setImageResource(R.drawable.play);
        }
        // A new listener is set on every bind, capturing the current position. A recycled row
        // therefore always acts on the item it now shows.
        viewHolder.imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ItemSound object : arrSound) {
                    object.setPlay(false);
                }
                // The flag is set and the list redrawn before playback starts, so the pause icon
                // appears at once. play() stops any earlier sound first.
                arrSound.get(position).setPlay(true);
                notifyDataSetChanged();
                mediaPlaySms.play(mContext, arrSound.get(position).getId());
            }
        });
        return convertView;
    }

    @Override
    public void complete() {
        for (ItemSound object : arrSound) {
            object.setPlay(false);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView imChoose;
        ImageView imPlay;
        TextView tvName;
    }
}
