/*
 * Runs the text color panel from one list of twelve color resource ids: six for the other side's
 * bubble text and six for the user's. Each item carries separate chosen flags for the two sides.
 * The adapter receives this object as its FontColor callback and calls chooseFontColor with a row
 * index and a side. That call updates the matching preview TextView, moves that side's chosen flag
 * and stores the color id under text_color_you or text_color_me.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.adapter.AdapterFontColor;
import com.zalrarex.applemessenger.pro.adapter.FontColor;
import com.zalrarex.applemessenger.pro.item.ItemFontColor;

import java.util.ArrayList;

public class TextColorController implements FontColor {

    private Context context;
    private MainActivity activity;
    private SharedPreferences preferences;

    private ArrayList<ItemFontColor> arrFontColor;
    private AdapterFontColor adapterFontColor;
    private TextView tvMe,tvYou;

    public TextColorController(Context context)
    {
        this.context = context;
        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        initView();
    }

    private void initView()
    {
        // Order matters: positions 0 to 5 hold the text_you colors and positions 6 to 11 hold the
        // text_me colors. chooseFontColor receives these positions.
        arrFontColor = new ArrayList<>();
        arrFontColor.add(new ItemFontColor(R.color.text_you_black,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_you_red,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_you_green,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_you_blue,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_you_purple,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_you_pink,false,false));

        arrFontColor.add(new ItemFontColor(R.color.text_me_while,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_me_red,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_me_green,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_me_purple,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_me_pink,false,false));
        arrFontColor.add(new ItemFontColor(R.color.text_me_blue,false,false));


        tvMe = (TextView) activity.findViewById(R.id.tvTextColorMe);
        tvYou = (TextView) activity.findViewById(R.id.tvTextColorYou);
        // These defaults match the reset values in SettingController. A stored id that is not in
        // the list marks no row, but the preview below still uses it.
        int colorYou = preferences.getInt("text_color_you",R.color.text_you_black);
        int colorMe = preferences.getInt("text_color_me",R.color.text_me_while);
        for(ItemFontColor itemFontColor : arrFontColor){
            if(itemFontColor.getIdColor() == colorYou)itemFontColor.setChooseYou(true);
            if(itemFontColor.getIdColor() == colorMe)itemFontColor.setChooseMe(true);
        }
        tvYou.setTextColor(context.getResources().getColor(colorYou));
        tvMe.setTextColor(context.getResources().getColor(colorMe));
        // The previews use the saved bubble drawables, so each color is shown on the current
        // bubbles.
        tvYou.setBackgroundResource(preferences.getInt("bubble_you",R.drawable.bubble_you_default));
        tvMe.setBackgroundResource(preferences.getInt("bubble_me",R.drawable.bubble_me_default));

        ListView lvFontColor =(ListView) activity.findViewById(R.id.lvFontColor);
        // Passing this lets the adapter call chooseFontColor. No item click listener is set on the
        // ListView.
        adapterFontColor = new AdapterFontColor(context,R.layout.item_font_color,arrFontColor,this);
        lvFontColor.setAdapter(adapterFontColor);
        lvFontColor.setDividerHeight(0);

    }

    @Override
    public void chooseFontColor(int pos, boolean me) {
        SharedPreferences.Editor editor = preferences.edit();
        // me false updates the other side's preview and key, and me true updates the user's. For
        // example, pos 7 with me true colors tvMe with text_me_red and stores that id under
        // text_color_me, leaving the text_color_you choice untouched.
        if(!me){
            tvYou.setTextColor(context.getResources().getColor(arrFontColor.get(pos).getIdColor()));
            for(ItemFontColor itemFontColor : arrFontColor)itemFontColor.setChooseYou(false);
            arrFontColor.get(pos).setChooseYou(true);
            editor.putInt("text_color_you",arrFontColor.get(pos).getIdColor());
        }
        else{
            tvMe.setTextColor(context.getResources().getColor(arrFontColor.get(pos).getIdColor()));
            for(ItemFontColor itemFontColor : arrFontColor)itemFontColor.setChooseMe(false);
            arrFontColor.get(pos).setChooseMe(true);
            editor.putInt("text_color_me",arrFontColor.get(pos).getIdColor());
        }
        // Redraws the rows so that the marks follow the moved flag.
        adapterFontColor.notifyDataSetChanged();
        editor.apply();
    }
}
