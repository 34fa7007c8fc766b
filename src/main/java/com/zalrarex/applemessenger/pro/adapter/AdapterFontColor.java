/*
 * Shows a list of colour swatches, each with two separate tap areas that set the colour for sent
 * ("Me") or received ("You") text. The adapter listens for taps on both areas itself. Each bind
 * stores the row position in the areas' tags, and onClick reads it back and passes it, with a flag
 * for the side, to the FontColor callback given to the constructor. The tick marks come only from
 * each item's isChooseMe and isChooseYou flags.
 */
package com.zalrarex.applemessenger.pro.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.item.ItemFontColor;

import java.util.ArrayList;

public class AdapterFontColor extends ArrayAdapter<ItemFontColor> implements View.OnClickListener {
    private Context context;
    private FontColor fontColor;

    public AdapterFontColor(Context context, int resource, ArrayList<ItemFontColor> arrFontColor, FontColor fontColor) {
        super(context, resource, arrFontColor);
        this.context = context;
        this.fontColor = fontColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemFontColor item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_font_color, parent, false);
            viewHolder.imColor = (ImageView) convertView.findViewById(R.id.imFontcolor);
            viewHolder.imChooseMe = (ImageView) convertView.findViewById(R.id.imChooseFontColorMe);
            viewHolder.imChooseYou = (ImageView) convertView.findViewById(R.id.imChooseFontColorYou);
            viewHolder.rlChooseMe = (RelativeLayout) convertView.findViewById(R.id.rlItemFontColorMe);
            viewHolder.rlChooseYou = (RelativeLayout) convertView.findViewById(R.id.rlItemFontColorYou);

            // Listeners are attached once at inflation; a recycled view keeps them, and the tags
            // set below say which row it currently shows.
            viewHolder.rlChooseYou.setOnClickListener(this);
            viewHolder.rlChooseMe.setOnClickListener(this);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item.isChooseMe()) {
            viewHolder.imChooseMe.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imChooseMe.setVisibility(View.GONE);
        }

        if (item.isChooseYou()) {
            viewHolder.imChooseYou.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imChooseYou.setVisibility(View.GONE);
        }

        // The tags must be refreshed on every bind, or a tap on a recycled row would report the
        // position of the row it showed earlier.
        viewHolder.rlChooseYou.setTag(position);
        viewHolder.rlChooseMe.setTag(position);

        // Draws the swatch as a circle R.dimen.size wide and high. getIdColor holds a colour
        // resource ID, so it is resolved through resources.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(context.getResources().getColor(item.getIdColor()));
        gd.setShape(GradientDrawable.OVAL);
        gd.setSize((int) context.getResources().getDimension(R.dimen.size), (int) context.getResources().getDimension(R.dimen.size));
        viewHolder.imColor.setImageDrawable(gd);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored in getView, unboxed here; the view ID then picks which
        // side the colour applies to.
        int pos = (int) v.getTag();

        switch (v.getId()) {
            case R.id.rlItemFontColorYou:
                // false selects received-message text, true below selects sent-message text.
                fontColor.chooseFontColor(pos, false);
                break;
            case R.id.rlItemFontColorMe:
                fontColor.chooseFontColor(pos, true);
                break;
        }
    }

    class ViewHolder {
        ImageView imColor, imChooseMe, imChooseYou;
        RelativeLayout rlChooseMe, rlChooseYou;
    }
}
