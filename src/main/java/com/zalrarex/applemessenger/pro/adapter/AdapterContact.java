/*
 * Fills each list row with one ItemContact's name and number. getView inflates item_contact only
 * when the list offers no recycled view. It keeps that view's two TextViews in a ViewHolder set as
 * the view's tag, and on reuse reads them back from the tag instead of calling findViewById again.
 */
package com.zalrarex.applemessenger.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.item.ItemContact;

import java.util.ArrayList;

public class AdapterContact extends ArrayAdapter<ItemContact> {
    private Context context;

    public AdapterContact(Context context, int resource, ArrayList<ItemContact> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemContact itemContact = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false applies the row layout's params while leaving
            // the ListView to add the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvItemContactName);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvItemContactNumber);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(itemContact.getName());
        viewHolder.tvNumber.setText(itemContact.getNumber());
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvNumber;
    }
}
