/*
 * Lists the font files found in the assets fonts folder and marks the one saved in the
 * "preferences" store, or helvetica-neue-regular_0.ttf if none is saved. Tapping a row saves that
 * file name under text_font, sets change_setting, marks only that row as chosen and sets the
 * activity's restart flag.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.adapter.AdapterFont;
import com.zalrarex.applemessenger.pro.item.ItemFont;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Data is loaded from the font folder.
 */
public class FontController {
    private Context context;
    private MainActivity activity;
    private ArrayList<ItemFont> itemFonts;
    private SharedPreferences preferences;

    /**
     * The context must be a MainActivity, because it is cast and used to find lvFont.
     */
    public FontController(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        itemFonts = new ArrayList<>();
        initView();
    }

    private void initView() {
        // The entries are bare file names, which is the form compared with the saved text_font
        // value.
        ArrayList<String> nameFonts = prepareFont(context, "fonts");

        for (String nameFont : nameFonts) {
            ItemFont itemFont = new ItemFont(nameFont, false);
            itemFonts.add(itemFont);
        }

        final AdapterFont adapterFont = new AdapterFont(context, R.layout.item_font, itemFonts);
        ListView listView = (ListView) activity.findViewById(R.id.lvFont);
        listView.setAdapter(adapterFont);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // apply stores the values asynchronously.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("text_font", itemFonts.get(position).getFontName());
                editor.putBoolean("change_setting", true);
                editor.apply();

                // Exactly one row, the tapped one, ends up chosen.
                for (int i = 0; i < itemFonts.size(); i++) {
                    if (i == position) {
                        itemFonts.get(i).setChoose(true);
                    } else {
                        itemFonts.get(i).setChoose(false);
                    }
                }
                adapterFont.notifyDataSetChanged();
                activity.setFlagRestart(true);
            }
        });

        // Marks the saved font. If no entry matches the saved name, no row is marked.
        String font = preferences.getString("text_font", "helvetica-neue-regular_0.ttf");
        for (int i = 0; i < itemFonts.size(); i++) {
            if (itemFonts.get(i).getFontName().equals(font)) {
                itemFonts.get(i).setChoose(true);
            } else {
                itemFonts.get(i).setChoose(false);
            }
        }
        adapterFont.notifyDataSetChanged();
    }

    /**
     * Returns the asset file names under path in the order AssetManager gives them, an empty list
     * for an empty folder, and null when listing throws IOException.
     */
    private ArrayList<String> prepareFont(Context context, String path) {
        ArrayList<String> listFont = new ArrayList<>();
        try {
            String[] list = context.getAssets().list(path);
            if (list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    listFont.add(list[i]);
                }
            }

        } catch (IOException e) {
            listFont = null;
        }
        return listFont;
    }
}
