/*
 * Gives a ListView a short bounce when a vertical drag reaches the top or bottom, and asks for
 * more messages near the end of the list. Touches go to onTouch, which passes them to a
 * GestureDetector that calls back into this same object. The gesture onScroll records the drag
 * direction in flingTop or flingBottom and a damped size in overY. The list's onScroll then plays
 * a translation animation at the matching edge. Leaving the scroll idle clears both flags.
 */
package com.zalrarex.applemessenger.pro.customlistview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.action.LoadMoreFistMessage;
import com.zalrarex.applemessenger.pro.animview.Glider;
import com.zalrarex.applemessenger.pro.animview.skill.QuintEaseInOut;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements
        View.OnTouchListener, AbsListView.OnScrollListener {

    /**
     * Turns a dp value into pixels from the display density; at density 2.0, 10 dp becomes 20 px.
     */
    private static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Set by the gesture onScroll and cleared once the bounce starts or the scroll goes idle, so
     * each drag bounces at most once.
     */
    private boolean flingBottom;

    private boolean flingTop;

    private GestureDetector gDetector;
    private Context context;

    private ListView listView;

    /**
     * Bounce size in dp, taken from the last vertical gesture step.
     */
    private int overY;

    private LoadMoreFistMessage loadMoreFistMessage;

    public SwipeGestureListener(Context context, ListView listView, LoadMoreFistMessage loadMoreFistMessage) {

        this(context, null, listView, loadMoreFistMessage);

    }

    public SwipeGestureListener(Context context, GestureDetector gDetector , ListView listView, LoadMoreFistMessage loadMoreFistMessage) {

        // With no detector passed in, one is built that reports back to this listener, so onTouch
        // and the gesture callbacks run through this one object.
        if (gDetector == null)
            gDetector = new GestureDetector(context, this);

        this.loadMoreFistMessage = loadMoreFistMessage;
        this.context = context;
        this.gDetector = gDetector;
        this.listView = listView;



    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Bounces downward by overY dp when the first row is visible after a downward drag. The
        // animation length comes from the anim_list_view integer resource.
        if (firstVisibleItem == 0 && flingTop) {
            QuintEaseInOut quintEaseInOut = new QuintEaseInOut(context.getResources().getInteger(R.integer.anim_list_view));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    Glider.glide(quintEaseInOut,context.getResources().getInteger(R.integer.anim_list_view),
                    ObjectAnimator.ofFloat(listView, "translationY", 0,dipToPixels(context, overY)), null));

            animatorSet.setDuration(context.getResources().getInteger(R.integer.anim_list_view));
            animatorSet.start();
            // Clearing the flag here stops later scroll callbacks from restarting the bounce while
            // the list stays at the top.
            flingTop = false;
        } else if (firstVisibleItem == (totalItemCount - visibleItemCount)
                && flingBottom) {
            QuintEaseInOut quintEaseInOut = new QuintEaseInOut(context.getResources().getInteger(R.integer.anim_list_view));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(

                    Glider.glide(quintEaseInOut,context.getResources().getInteger(R.integer.anim_list_view),
                    ObjectAnimator.ofFloat(listView, "translationY", 0, dipToPixels(context, -overY)), null));

            animatorSet.setDuration(context.getResources().getInteger(R.integer.anim_list_view));
            animatorSet.start();
            flingBottom = false;
        }

        // The load runs on every scroll callback inside this range. With 50 rows and 8 visible,
        // the limit is 32, so any first visible index of 32 or more calls load(). If the list
        // holds fewer than visible + 10 rows, the limit is below zero and every callback loads.
        if((firstVisibleItem >= (totalItemCount - visibleItemCount - 10))) {
            // close to the end of the list: load more messages
           if (this.loadMoreFistMessage != null){
               loadMoreFistMessage.load();
           }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {



        // Going idle drops any pending bounce, so an old drag cannot set off a bounce on a later
        // scroll.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            flingBottom = false;
            flingTop = false;
        }
    }

    /*
     *
     * When a swipe takes place, the detector will pass that event in here.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Only gestures that are mostly vertical set a flag. A negative distanceY means the finger
        // moved down, which pulls toward the top.
        if (Math.abs(distanceY) > Math.abs(distanceX)) {
            if (distanceY < 0) {
                flingTop = true;
            } else {
                flingBottom = true;
            }

            // damp the overscroll to a quarter of the scrolled distance
            float overscrollY = (Math.abs(distanceY)) / 2;

            overscrollY /= 2;

            // For example, a step of distanceY = -40 gives 40 / 2 / 2 = 10, so the top bounce
            // moves the list 10 dp.
            overY = (int) overscrollY;

        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /*
     * Basic gesture detection, uses child object for actual interpretation
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {



        // If the detector reports false, the ListView still handles the touch itself, so normal
        // scrolling continues alongside the gesture tracking.
        return gDetector.onTouchEvent(event);
    }


}
