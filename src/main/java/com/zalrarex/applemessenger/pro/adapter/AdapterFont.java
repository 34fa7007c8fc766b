/*
 * Shows one row per font in the font picker. Each row's text uses the typeface file assets/fonts/
 * plus the item's font name, and the chosen item is highlighted with white text on a blue
 * background.
 */
package com.zalrarex.applemessenger.pro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.item.ItemFont;

import java.util.List;

public class AdapterFont extends ArrayAdapter<ItemFont> {
    private Context context;

    public AdapterFont(Context context, int resource, List<ItemFont> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemFont itemFont = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
            viewHolder.tvFont = (TextView) convertView.findViewById(R.id.tvItemFont);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set both colours, so a recycled row never keeps the highlight of a font it
        // showed before.
        if (itemFont.isChoose()) {
            viewHolder.tvFont.setBackgroundColor(Color.BLUE);
            viewHolder.tvFont.setTextColor(Color.WHITE);
        } else {
            viewHolder.tvFont.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.tvFont.setTextColor(Color.BLACK);
        }

        // The typeface is loaded from assets again on every bind, including when a recycled row
        // shows the same font.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/" + itemFont.getFontName());
        viewHolder.tvFont.setTypeface(typeface);
        return convertView;
    }

    class ViewHolder {
        TextView tvFont;
    }
}
