/*
 * Binds message threads to the rows of the home list. Each row shows the sender's name or number,
 * a preview of the body, a relative date and the contact photo, plus either an unread dot or a
 * delete marker. getView reuses recycled rows through a ViewHolder kept as the row's tag, and it
 * resets every child's state on each call so a recycled row keeps nothing from its previous
 * thread. The flagDel field switches all rows at once between normal mode and delete-selection
 * mode, and setFlagDel redraws the list when it changes.
 */
package com.zalrarex.applemessenger.pro.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.item.ItemThreadMessage;
import com.zalrarex.applemessenger.pro.textcustom.TextIOS;
import com.zalrarex.applemessenger.pro.textcustom.TextName;
import com.joooonho.SelectableRoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AdapterMessageHome extends ArrayAdapter<ItemThreadMessage> {
    private Context context;
    /**
     * When true, rows show the delete marker instead of the unread dot. Change it through
     * setFlagDel so the visible rows are rebound.
     */
    private boolean flagDel;

    public AdapterMessageHome(Context context, int resource, ArrayList<ItemThreadMessage> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // attachToRoot is false because the ListView attaches returned rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fragment_home_listview, parent, false);
            viewHolder.imAttach = convertView.findViewById(R.id.imHomeAttach);
            viewHolder.imNew = convertView.findViewById(R.id.imHomeNewMessage);
            viewHolder.imDel = convertView.findViewById(R.id.imHomeDelMessage);
            viewHolder.imTitle = convertView.findViewById(R.id.imHomeMessage);
            viewHolder.tvName = convertView.findViewById(R.id.tvHomeName);
            viewHolder.tvContent = convertView.findViewById(R.id.tvHomeContent);
            viewHolder.tvDate = convertView.findViewById(R.id.tvHomeDate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ItemThreadMessage item = getItem(position);
        // A hasAttach value of 0 means there is no attachment. INVISIBLE keeps the icon's space,
        // so the row layout does not shift.
        if (item.getHasAttach() == 0) {
            viewHolder.imAttach.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.imAttach.setVisibility(View.VISIBLE);
        }
        // In delete mode the unread dot is hidden. Rows marked for deletion show ic_success and
        // the others show the empty shape_del.
        if (flagDel) {
            viewHolder.imDel.setVisibility(View.VISIBLE);
            viewHolder.imNew.setVisibility(View.INVISIBLE);
            if (item.isDel()) {
                viewHolder.imDel.setImageResource(R.drawable.ic_success);
            } else {
                viewHolder.imDel.setImageResource(R.drawable.shape_del);
            }
        } else {
            // GONE frees the delete icon's space outside delete mode. A read value of 0 marks an
            // unread thread.
            viewHolder.imDel.setVisibility(View.GONE);
            if (item.getRead() == 0) {
                viewHolder.imNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imNew.setVisibility(View.INVISIBLE);
            }
        }
        // An empty photo URI falls back to the bundled contact drawable; otherwise Glide loads the
        // URI into the rounded image.
        if (item.getUriPhoto().isEmpty()) {
            viewHolder.imTitle.setImageResource(R.drawable.ic_contact);
        } else {
            Glide.with(context).load(Uri.parse(item.getUriPhoto())).into(viewHolder.imTitle);
        }
        if (item.getName().isEmpty()) {
            viewHolder.tvName.setText(item.getNumber());
        } else {
            viewHolder.tvName.setText(item.getName());
        }
        viewHolder.tvDate.setText(timeAgo(item.getDate()));
        // An empty body is shown as an MMS placeholder, since no text preview is available.
        if (item.getBody().isEmpty()) {
            viewHolder.tvContent.setText("<This is message MMS>");
        } else {
            viewHolder.tvContent.setText(item.getBody());
        }
        return convertView;
    }

    /**
     * Formats the date as dd/MM/yyyy and replaces it with "Today" or "Yesterday" where that
     * applies. substring(2) compares only the "/MM/yyyy" part. If month and year match, the day
     * difference decides: for example, day 15 now and day 14 in the message gives 1, which yields
     * "Yesterday". A difference of 2 or more keeps the formatted date.
     */
    private String timeAgo(long date) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateSms = simpleDateFormat.format(date);
        String dateNow = simpleDateFormat.format(System.currentTimeMillis());
        if (dateNow.substring(2).equals(dateSms.substring(2))) {
            int timer = Integer.parseInt(dateNow.substring(0, 2)) - Integer.parseInt(dateSms.substring(0, 2));
            switch (timer) {
                case 0:
                    dateSms = "Today";
                    break;
                case 1:
                    dateSms = "Yesterday";
                    break;
                default:
                    break;
            }
        } else {
            // yesterday in the month or year before
            Calendar yesterday = Calendar.getInstance();
            // The month or year differs, so only the last day of the previous month can be
            // yesterday. Calendar.add rolls back across month and year boundaries, and the full
            // formatted strings are then compared.
            yesterday.add(Calendar.DATE, -1);
            if (dateSms.equals(simpleDateFormat.format(yesterday.getTime()))) {
                dateSms = "Yesterday";
            }
        }
        return dateSms;
    }

    public void setFlagDel(boolean flagDel) {
        this.flagDel = flagDel;
        // Rebinds every visible row so the delete markers appear or disappear immediately.
        notifyDataSetChanged();
    }

    public boolean isFlagDel() {
        return flagDel;
    }

    /**
     * Caches the child views looked up once per inflated row, so rebinding needs no findViewById
     * calls.
     */
    class ViewHolder {
        ImageView imAttach;
        ImageView imNew;
        ImageView imDel;
        SelectableRoundedImageView imTitle;
        TextName tvName;
        TextIOS tvContent;
        TextIOS tvDate;

    }
}
