/*
 * Animates fifteen snowflake images drifting over the view. initView places each image at a random
 * position and rotation, adds it as a child, then starts the loop. Every 50 ms the runnable moves
 * each image 6 px right and 5 px down and fades its alpha down to 0 and back up to 1. An image
 * that passes the screen edge jumps to a new random spot. startView and stopView post or remove
 * that runnable on the shared Handler.
 */
package com.zalrarex.applemessenger.pro.myview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrarex.applemessenger.pro.R;

import java.util.Random;

public class MyView extends RelativeLayout {
    private ImageView[] imageView = new ImageView[15];
    private int[] y = new int[15];
    private int[] x = new int[15];
    private float[] alpha = new float[15];
    private int rotate;
    private boolean[] flagAlpha = new boolean[15];
    private RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[15];
    private Random random;
    private Handler handler;
    /**
     * Bounds are the full screen size in pixels, not the view's size. nextInt needs a positive
     * bound, so the screen must be larger than size_image in both directions.
     */
    private int w = getResources().getDisplayMetrics().widthPixels;
    private int h = getResources().getDisplayMetrics().heightPixels;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < (imageView.length); i++) {
                // Each tick moves 5 px down and 6 px right; at 50 ms per tick that is 100 px/s
                // down and 120 px/s right.
                y[i] = y[i] + 5;
                x[i] = x[i] + 6;
                // flagAlpha false means fading out. Starting from 1, alpha reaches 0 after about
                // 50 ticks (2.5 s), then climbs back to 1 over another 50.
                if (!flagAlpha[i]) {
                    alpha[i] -= 0.02;
                    if (alpha[i] <= 0) {
                        flagAlpha[i] = true;
                    }
                } else {
                    alpha[i] += 0.02;
                    if (alpha[i] >= 1) {
                        flagAlpha[i] = false;
                    }
                }
                // Leaving either the bottom or the right edge respawns the image fully opaque at a
                // random spot. Its rotation is redrawn from -20..19 degrees, wider than the
                // -15..14 used at creation.
                if (y[i] >= h || x[i] >= w) {
                    y[i] = random.nextInt((int) (h - getResources().getDimension(R.dimen.size_image)));
                    alpha[i] = 1f;
                    x[i] = random.nextInt((int) (w - getResources().getDimension(R.dimen.size_image)));
                    rotate = random.nextInt(40) - 20;
                    imageView[i].setRotation(rotate);
                }
                // Children are positioned only by top and left margins. Reapplying the params
                // makes the layout move and redraw the image.
                params[i].setMargins(x[i], y[i], 0, 0);
                imageView[i].setAlpha(alpha[i]);
                imageView[i].setLayoutParams(params[i]);
            }
            // Reschedules itself, so the loop continues until stopView removes the pending
            // callback.
            handler.postDelayed(this, 50);
        }
    };

    public MyView(Context context) {
        super(context);
        initView(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        handler = new Handler();
        random = new Random();
        for (int i = 0; i < imageView.length; i++) {
            alpha[i] = 1;
            params[i] = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.size_image),
                    (int) getResources().getDimension(R.dimen.size_image));
            // Initial tilt is a random whole number of degrees from -15 to 14.
            rotate = random.nextInt(30) - 15;
            x[i] = random.nextInt((int) (w - getResources().getDimension(R.dimen.size_image)));
            y[i] = random.nextInt((int) (h - getResources().getDimension(R.dimen.size_image)));

            imageView[i] = new ImageView(context);
            imageView[i].setImageResource(R.drawable.icon_snowflake);

            params[i].setMargins(x[i], y[i], 0, 0);
            imageView[i].setLayoutParams(params[i]);
            imageView[i].setRotation(rotate);
            addView(imageView[i]);
        }
        // Animation starts as soon as the view is built, with no separate call needed.
        startView();
    }

    public void startView() {
        // Removing first means repeated startView calls leave only one pending loop instead of
        // stacking extra ones.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    public void stopView() {
        handler.removeCallbacks(runnable);
    }
}
