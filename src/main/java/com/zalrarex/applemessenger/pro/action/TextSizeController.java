/*
 * Lets the user pick one of four text sizes with a discrete seek bar and shows the result on a
 * sample TextView. Positions 1 to 4 map to 11, 13, 15 and 17 sp. The size is kept in a field as
 * the bar moves and is written to "text_size" only when a touch ends.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextSizeController {
    private MainActivity activity;
    private SharedPreferences preferences;

    private TextView tvTest;
    /**
     * Holds the sp value for the last position the listener reported. It is 0 until the first
     * report.
     */
    private int size;

    public TextSizeController(Context context)
    {
        activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        initView();
    }

    private void initView()
    {
        tvTest = (TextView) activity.findViewById(R.id.tvTextSize);
        DiscreteSeekBar seekBar = (DiscreteSeekBar) activity.findViewById(R.id.seekSize);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Values outside 1 to 4 match no case and leave both the preview and size
                // unchanged.
                switch (value){
                    case 1:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                        size =11;
                        break;
                    case 2:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                        size =13;
                        break;
                    case 3:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        size =15;
                        break;
                    case 4:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                        size =17;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("text_size",size);
                editor.apply();
            }
        });

        // The default 13 maps to position 2. A stored value other than 11, 13, 15 or 17 moves no
        // thumb, but the preview below is still set to that value.
        int textSize = preferences.getInt("text_size",13);
        switch (textSize)
        {
            case 11:
                seekBar.setProgress(1);
                break;
            case 13:
                seekBar.setProgress(2);
                break;
            case 15:
                seekBar.setProgress(3);
                break;
            case 17:
                seekBar.setProgress(4);
                break;
        }

        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    }
}
