/*
 * Fills a two-column grid of theme thumbnails, each with a title and a tick mark when the item is
 * the chosen one. Each cell's image size is worked out once from the screen width when the cell is
 * inflated. The thumbnail itself is loaded by Glide with a placeholder on each bind.
 */
package com.zalrarex.applemessenger.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.item.ItemTheme;

import java.util.List;

public class AdapterGridTheme extends ArrayAdapter<ItemTheme> {
    private Context context;

    public AdapterGridTheme(Context context, int resource, List<ItemTheme> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemTheme itemTheme = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_view, parent, false);
            viewHolder.imTheme = (ImageView) convertView.findViewById(R.id.imGridView);
            viewHolder.imChoose = (ImageView) convertView.findViewById(R.id.imChoose);
            // The screen width, minus three horizontal gaps (left edge, between the columns, right
            // edge), is split between two columns. A 1080px screen with a 20px gap gives (1080 -
            // 60) / 2 = 510px, so the height is 510 * 533 / 300 = 906px.
            int w = (int) (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.horizontalspacing_gridview) * 3) / 2;
            // thumbnails keep a 300x533 aspect ratio
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w * 533 / 300);
            viewHolder.imTheme.setLayoutParams(params);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvGridView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(itemTheme.getTitle());
        // Glide swaps in the placeholder and loads the new image into the reused ImageView, so a
        // recycled cell does not keep showing the previous theme's thumbnail.
        Glide.with(context)
                .load(itemTheme.getImTheme())
                .placeholder(R.drawable.im_place)
                .into(viewHolder.imTheme);

        // Visibility is set both ways because a recycled cell may still show the previous item's
        // tick.
        if (itemTheme.isChoose()) {
            viewHolder.imChoose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imChoose.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imTheme, imChoose;
        TextView tvTitle;
    }
}
