/*
 * Shows the theme grid and marks the theme saved under "theme". On a tap it makes that theme the
 * only chosen one, then writes the theme's style id together with a full set of look values for
 * it. initData must run before initView, because the grid adapter is built on the list initData
 * fills. Picking a theme does not rebuild the screen here: it sets a restart flag on MainActivity
 * and leaves the follow-up to the activity.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.adapter.AdapterGridTheme;
import com.zalrarex.applemessenger.pro.item.ItemTheme;

import java.util.ArrayList;

public class ThemeController {
    /**
     * Grid entries in display order. Each holds a preview drawable, a style resource id, a chosen
     * flag and a label.
     */
    private ArrayList<ItemTheme> arrTheme;
    private AdapterGridTheme adapterGridTheme;

    private Context context;
    private MainActivity activity;
    private SharedPreferences preferences;

    public ThemeController(Context context)
    {
        this.context = context;
        this.activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        initData();
        initView();
    }

    private void initView() {
        adapterGridTheme = new AdapterGridTheme(context, R.layout.item_grid_view,arrTheme);
        GridView gvTheme = (GridView) activity.findViewById(R.id.gvTheme);
        gvTheme.setAdapter(adapterGridTheme);
        gvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: the tapped cell becomes chosen and every other cell is
                // cleared.
                for(int i =0;i<arrTheme.size();i++)
                {
                    if(i == position)
                    {
                        arrTheme.get(position).setIsChoose(true);
                    } else arrTheme.get(i).setIsChoose(false);
                }
                adapterGridTheme.notifyDataSetChanged();

                SharedPreferences.Editor editor = preferences.edit();
                // The style resource id itself is stored, so readers compare against R.style
                // values, as initData does.
                editor.putInt("theme", arrTheme.get(position).getIdStyle());
                editor.putBoolean("change_setting", true);
                // setting adds the theme's background, panel and bubbles and resets text color,
                // font, size, alpha and blur, overwriting earlier custom choices.
                setting(editor,arrTheme.get(position).getIdStyle());

                // All keys go into one apply, so readers never see the new theme without its
                // matching background and bubbles.
                editor.apply();
                // This only sets a flag on the activity, unlike the reset in SettingController,
                // which calls recreate.
                activity.setFlagRestart(true);
            }
        });

    }

    /**
     * Switching on R.style values compiles because they are constants in this module. background
     * is stored as a string: "0" for Default and Black, and the drawable id as text otherwise. For
     * example, Cafe stores String.valueOf(R.drawable.bg_cafe) with panel 0 and the cafe bubbles.
     */
    private void setting(SharedPreferences.Editor editor, int theme) {
        switch (theme)
        {
            case R.style.AppThemeDefault:
                editor.putString("background", "0");
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_default);
                editor.putInt("bubble_me", R.drawable.bubble_me_default);
                break;
            case R.style.AppThemeCafe:
                editor.putString("background", String.valueOf(R.drawable.bg_cafe));
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_cafe);
                editor.putInt("bubble_me", R.drawable.bubble_me_cafe);
                break;
            case R.style.AppThemeBlue:
                editor.putString("background", String.valueOf(R.drawable.bg_blue));
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_blue);
                editor.putInt("bubble_me", R.drawable.bubble_me_blue);
                break;
            // Pink keeps the default bubbles and changes only the background.
            case R.style.AppThemePink:
                editor.putString("background", String.valueOf(R.drawable.bg_pink));
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_default);
                editor.putInt("bubble_me", R.drawable.bubble_me_default);
                break;
            case R.style.AppThemeBlack:
                editor.putString("background", "0");
                editor.putInt("panel", 0);
                editor.putInt("bubble_you", R.drawable.bubble_you_black);
                editor.putInt("bubble_me", R.drawable.bubble_me_black);
                break;
            // Doodle, Flower, Navy and Leave set a panel drawable. The other five themes write
            // panel 0.
            case R.style.AppThemeDoodle:
                editor.putString("background", String.valueOf(R.drawable.bg_doodle));
                editor.putInt("panel", R.drawable.panel_doodle);
                editor.putInt("bubble_you", R.drawable.bubble_you_doodle);
                editor.putInt("bubble_me", R.drawable.bubble_me_doodle);
                break;
            case R.style.AppThemeFlower:
                editor.putString("background", String.valueOf(R.drawable.bg_flower));
                editor.putInt("panel", R.drawable.panel_flower);
                editor.putInt("bubble_you", R.drawable.bubble_you_flower);
                editor.putInt("bubble_me", R.drawable.bubble_me_flower);
                break;
            case R.style.AppThemeNavy:
                editor.putString("background", String.valueOf(R.drawable.bg_navy));
                editor.putInt("panel", R.drawable.panel_navy);
                editor.putInt("bubble_you", R.drawable.bubble_you_navy);
                editor.putInt("bubble_me", R.drawable.bubble_me_navy);
                break;
            case R.style.AppThemeLeave:
                editor.putString("background", String.valueOf(R.drawable.bg_leave));
                editor.putInt("panel", R.drawable.panel_leave);
                editor.putInt("bubble_you", R.drawable.bubble_you_leave);
                editor.putInt("bubble_me", R.drawable.bubble_me_leave);
                break;
        }
        // Written for every theme. For a style id that matches no case, only these shared keys and
        // change_setting are set.
        editor.putInt("text_color_you", R.color.text_you_black);
        editor.putInt("text_color_me", R.color.text_me_while);

        editor.putString("text_font", "helvetica-neue-regular_0.ttf");
        editor.putInt("text_size", 13);
        // putFloat receives the int 1 as 1.0f.
        editor.putFloat("alpha", 1);
        editor.putInt("blur", 15);

        editor.putBoolean("change_setting", true);
    }

    private void initData() {
        arrTheme = new ArrayList<>();
        arrTheme.add(new ItemTheme(R.drawable.im_default,R.style.AppThemeDefault,false,"Default"));
        arrTheme.add(new ItemTheme(R.drawable.im_cafe,R.style.AppThemeCafe,false,"Cafe"));
        arrTheme.add(new ItemTheme(R.drawable.im_blue,R.style.AppThemeBlue,false,"Blue"));
        arrTheme.add(new ItemTheme(R.drawable.im_pink,R.style.AppThemePink,false,"Pink"));

        arrTheme.add(new ItemTheme(R.drawable.im_black,R.style.AppThemeBlack,false,"Black"));
        arrTheme.add(new ItemTheme(R.drawable.im_doodle,R.style.AppThemeDoodle,false,"Doodle"));
        arrTheme.add(new ItemTheme(R.drawable.im_flower,R.style.AppThemeFlower,false,"Flower"));
        arrTheme.add(new ItemTheme(R.drawable.im_leave,R.style.AppThemeLeave,false,"Leave"));

        arrTheme.add(new ItemTheme(R.drawable.im_navy,R.style.AppThemeNavy,false,"Navy"));

        // The saved theme is read with AppThemeDefault as its default, so Default is marked when
        // nothing is saved. The loop stops at the first match and marks nothing if the saved id is
        // not in the list.
        for(int i =0;i<arrTheme.size();i++) {
            if(preferences.getInt("theme",R.style.AppThemeDefault) == arrTheme.get(i).getIdStyle()) {
                arrTheme.get(i).setIsChoose(true);
                break;
            }
        }
    }
}
