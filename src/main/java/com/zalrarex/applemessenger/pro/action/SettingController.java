/*
 * Drives the settings screen of the hosting MainActivity. It sets click handling on each settings
 * row and on three switch icons, and it restores the switch states from the shared "preferences"
 * file. Rows for theme, blur, bubble, font, text size, text color and sound show a content panel
 * through ActionLayout and then build the matching controller, which binds itself to views in that
 * panel. Switch clicks and the reset row write straight to the same preferences file that the
 * other controllers read and write.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.constant.Constant;

public class SettingController implements View.OnClickListener {
    private Context context;
    private ActionLayout actionLayout;

    private ImageView imVibrate,imSound,imEffect;
    private RelativeLayout layoutBlur,layoutTextSize;
    private LinearLayout layoutBubble,layoutFont,layoutTextColor,layoutSound,layoutTheme;

    private MainActivity activity;
    private SharedPreferences preferences;

    /**
     * Kept in memory so that each toggle flips the current value without reading preferences
     * again. They mirror the keys vibrate, sound and effect.
     */
    private boolean flagVibrate,flagSound,flagEffect;


    /**
     * The context must be the MainActivity itself, because it is cast to that type and every view
     * is looked up through it. Any other Context fails with ClassCastException.
     */
    public SettingController(Context context,ActionLayout actionLayout)
    {
        this.context = context;
        this.actionLayout = actionLayout;

        activity = (MainActivity) context;
        // Uses the same file name and mode as every other controller here, so all of them read and
        // write one shared set of keys.
        preferences = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);

        // initView must run after preferences is set, because it reads the saved switch states.
        initView();
    }

    /**
     * Each id looked up here must exist in the activity's current layout. A missing one makes
     * findViewById return null, and the setOnClickListener call that follows then throws.
     */
    private void initView()
    {
        RelativeLayout rlTheme = (RelativeLayout) activity.findViewById(R.id.rlTheme);
        rlTheme.setOnClickListener(this);

        RelativeLayout rlBackground = (RelativeLayout) activity.findViewById(R.id.rlBackground);
        rlBackground.setOnClickListener(this);

        RelativeLayout rlBlur = (RelativeLayout) activity.findViewById(R.id.rlBlur);
        rlBlur.setOnClickListener(this);

        RelativeLayout rlBubble = (RelativeLayout) activity.findViewById(R.id.rlBubble);
        rlBubble.setOnClickListener(this);

        RelativeLayout rlFonts = (RelativeLayout) activity.findViewById(R.id.rlFont);

        rlFonts.setOnClickListener(this);
        RelativeLayout rlTextSize = (RelativeLayout) activity.findViewById(R.id.rlTextSize);
        rlTextSize.setOnClickListener(this);

        RelativeLayout rlTextColor = (RelativeLayout) activity.findViewById(R.id.rlTextColor);
        rlTextColor.setOnClickListener(this);

        RelativeLayout rlSound = (RelativeLayout) activity.findViewById(R.id.rlSound);
        rlSound.setOnClickListener(this);

        RelativeLayout rlDefault = (RelativeLayout) activity.findViewById(R.id.rlDefault);
        rlDefault.setOnClickListener(this);

        this.imEffect = (ImageView) activity.findViewById(R.id.imEnableEffect);
        imEffect.setOnClickListener(this);

        this.imSound = (ImageView)activity.findViewById(R.id.imEnableSound);
        imSound.setOnClickListener(this);

        this.imVibrate = (ImageView)activity.findViewById(R.id.imEnableVibrate);
        imVibrate.setOnClickListener(this);



        // These are the defaults when nothing has been saved yet: vibrate and sound on, effect
        // off.
        flagVibrate = preferences.getBoolean("vibrate",true);
        flagSound = preferences.getBoolean("sound",true);
        flagEffect = preferences.getBoolean("effect",false);

        // Sets the icons from the loaded flags, so the switches show the saved state before any
        // click.
        setVibrate(flagVibrate);setSound(flagSound);setEffect(flagEffect);

        // These panels are only kept to be passed to showLayoutSettingContent. No listener is
        // attached to them.
        layoutBlur = (RelativeLayout) activity.findViewById(R.id.layoutBlur);
        layoutBubble = (LinearLayout) activity.findViewById(R.id.layoutBubble);
        layoutFont = (LinearLayout) activity.findViewById(R.id.layoutFont);
        layoutTextSize = (RelativeLayout) activity.findViewById(R.id.layoutTextSize);
        layoutTextColor = (LinearLayout) activity.findViewById(R.id.layoutTextColor);
        layoutSound = (LinearLayout) activity.findViewById(R.id.layoutSound);
        layoutTheme = (LinearLayout) activity.findViewById(R.id.layoutTheme);
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor;
        // One listener serves every row and switch, so this switch dispatches on the view id.
        switch (v.getId()){
            case R.id.rlTheme:
                actionLayout.showLayoutSettingContent(layoutTheme,"Theme");
                // A new sub-controller is built on every click. It binds the views in that panel
                // again and reads preferences again, so its state starts fresh each time.
                new ThemeController(context);
                break;


            case R.id.rlBackground:
                // Opens the system document picker, limited to openable images. The chosen item
                // comes back to the activity's onActivityResult under request code
                // Constant.SELECT_BACKGROUND, not to this class.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, Constant.SELECT_BACKGROUND);
                break;
            case R.id.rlBlur:
                actionLayout.showLayoutSettingContent(layoutBlur,"Blur");
                new BlurController(context);
                break;
            case R.id.rlBubble:
                actionLayout.showLayoutSettingContent(layoutBubble,"Bubble");
                new BubbleController(context);
                break;
            case R.id.rlFont:
                actionLayout.showLayoutSettingContent(layoutFont,"Font");
                new FontController(context);
                break;
            case R.id.rlTextSize:
                actionLayout.showLayoutSettingContent(layoutTextSize,"Text Size");
                new TextSizeController(context);
                break;
            case R.id.rlTextColor:
                actionLayout.showLayoutSettingContent(layoutTextColor,"Text Color");
                new TextColorController(context);
                break;
            case R.id.imEnableEffect:
                editor = preferences.edit();
                // Flips the flag, redraws the icon, then saves. apply updates the in-memory
                // preferences at once and writes to disk in the background.
                flagEffect = !flagEffect;
                setEffect(flagEffect);
                editor.putBoolean("effect",flagEffect);
                editor.apply();
                // The effect switch is the only one that also passes its new state to the activity
                // directly.
                activity.viewEffect(flagEffect);
                break;
            case R.id.rlSound:
                actionLayout.showLayoutSettingContent(layoutSound,"Sound");
                new SoundController(context);
                break;
            case R.id.imEnableSound:
                editor = preferences.edit();
                flagSound = !flagSound;
                setSound(flagSound);
                editor.putBoolean("sound",flagSound);
                editor.apply();
                break;
            case R.id.imEnableVibrate:
                editor = preferences.edit();
                flagVibrate = !flagVibrate;
                setVibrate(flagVibrate);
                editor.putBoolean("vibrate",flagVibrate);
                editor.apply();
                break;
            case R.id.rlDefault:
                editor = preferences.edit();
                // Writes the same background, panel and bubble values that ThemeController.setting
                // writes for AppThemeDefault. It also writes text colors, font, size, alpha and
                // blur. Alpha here is 0.5f, where ThemeController writes 1.
                editor.putString("background", "0");
                editor.putInt("panel", 0);
                editor.putInt("theme", R.style.AppThemeDefault);
                editor.putInt("bubble_you", R.drawable.bubble_you_default);
                editor.putInt("bubble_me", R.drawable.bubble_me_default);
                editor.putInt("text_color_you", R.color.text_you_black);
                editor.putInt("text_color_me", R.color.text_me_while);

                editor.putString("text_font", "helvetica-neue-regular_0.ttf");
                editor.putInt("text_size", 13);
                editor.putFloat("alpha", 0.5f);
                editor.putInt("blur", 15);

                editor.putBoolean("change_setting", true);

                editor.apply();
                // apply has already updated the in-memory preferences, so the rebuilt activity
                // sees the reset values. The switch keys vibrate, sound and effect keep their
                // values.
                activity.recreate();
                break;
        }
    }

    /**
     * Shows switch_on for true and switch_off for false. setEffect and setSound do the same for
     * their own icons.
     */
    private void setVibrate(boolean flag) {
        if(flag) imVibrate.setImageResource(R.drawable.switch_on);
        else imVibrate.setImageResource(R.drawable.switch_off);
    }

    private void setEffect(boolean flag) {
        if(flag) imEffect.setImageResource(R.drawable.switch_on);
        else imEffect.setImageResource(R.drawable.switch_off);
    }

    private void setSound(boolean flag) {
        if(flag) imSound.setImageResource(R.drawable.switch_on);
        else imSound.setImageResource(R.drawable.switch_off);
    }
}
