/*
 * Text field that, in each of its three constructors, applies the font named by the "text_font"
 * shared preference, loaded from the app's fonts asset folder.
 */
package com.zalrarex.applemessenger.pro.textcustom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EdtIOS extends EditText {
    public EdtIOS(Context context) {
        super(context);
        setTextFont(context);
    }

    public EdtIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextFont(context);
    }

    public EdtIOS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextFont(context);
    }


    private void setTextFont(Context context) {
        // Load font
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Falls back to the default font file when none has been chosen; the name is prefixed with
        // "fonts/" to form the asset path.
        String fontName = preferences.getString("text_font", "helvetica-neue-regular_0.ttf");
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        setTypeface(myTypeface);
    }

}
