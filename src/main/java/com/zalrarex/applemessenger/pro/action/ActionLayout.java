/*
 * Switches the messenger screen between the home panel and the panels opened from it by animating
 * one panel in, another out, and swapping their header tabs. Each show method runs animView
 * forward and records a state number from 1 to 5 on the activity through setStateLayout. onBack
 * takes that number and replays the same pair of panels in reverse with opposite slide animations.
 * All views are looked up once, in the constructor, from the activity's current layout. The
 * settings sub-page is supplied by the caller and kept in view, so that going back from state 5
 * can hide it.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.textcustom.TextIOS;

public class ActionLayout {

	private RelativeLayout layoutHome, layoutNewSms, layoutContent;
	private LinearLayout layoutContact, layoutSetting;
	private RelativeLayout tabHome, tabNewSms, tabContent, tabContact, tabSetting, tabSettingContent;
	private LinearLayout tabMedia;
	private TextIOS tvTitle;
	private Context context;
	private MainActivity activity;
	private View view;

	/**
	 * The context must be a MainActivity, because the cast throws otherwise; findViewById returns
	 * null for any view not yet in the activity's layout.
	 */
	public ActionLayout(Context context)
	{
		this.context = context;
		activity = (MainActivity) context;
		initTab();
		initLayout();
	}

	private void initTab()
	{
		tabHome = (RelativeLayout) activity.findViewById(R.id.tabHome);
		tabNewSms = (RelativeLayout) activity.findViewById(R.id.tabNewSms);
		tabContent = (RelativeLayout) activity.findViewById(R.id.tabContent);
		tabContact = (RelativeLayout) activity.findViewById(R.id.tabContact);
		tabSetting = (RelativeLayout) activity.findViewById(R.id.tabSetting);
		tabMedia = (LinearLayout) activity.findViewById(R.id.tabMedia);
		tabSettingContent = (RelativeLayout) activity.findViewById(R.id.tabSettingContent);
		tvTitle = (TextIOS) activity.findViewById(R.id.tvTabSettingTitleContent);
	}

	private void initLayout()
	{
		layoutHome = (RelativeLayout) activity.findViewById(R.id.layoutHome);
		layoutNewSms = (RelativeLayout) activity.findViewById(R.id.layoutNewSms);
		layoutContent = (RelativeLayout) activity.findViewById(R.id.layoutContent);
		layoutContact = (LinearLayout) activity.findViewById(R.id.layoutContact);
		layoutSetting = (LinearLayout) activity.findViewById(R.id.layoutSetting);
	}

	public void showLayoutNewSms()
	{
		animView(layoutNewSms, layoutHome, R.anim.up_bottom_to_top, R.anim.down_bottom_to_top, tabNewSms, tabHome, tabMedia, true, false);
		// State numbers 1 to 5 set by the show methods are the cases onBack switches on, so a new
		// panel needs both a number here and a matching case there.
		activity.setStateLayout(1);
	}

	public void showLayoutContent()
	{
		animView(layoutContent, layoutHome, R.anim.up_right_to_left, R.anim.down_right_to_left, tabContent, tabHome, tabMedia, true, false);
		activity.setStateLayout(2);
	}

	public void showLayoutContact()
	{
		// Contact opens over the content panel rather than home, and passes layoutContact true so
		// the media tab fades out instead of in.
		animView(layoutContact, layoutContent, R.anim.up_right_to_left, R.anim.down_right_to_left, tabContact, tabContent, tabMedia, true, true);
		activity.setStateLayout(3);
	}

	public void showLayoutSetting()
	{
		// A null media tab leaves its visibility untouched for both the settings panel and its
		// sub-page.
		animView(layoutSetting, layoutHome, R.anim.up_top_to_bottom_setting, R.anim.down_top_to_bottom_setting, tabSetting, tabHome, null, true, false);
		activity.setStateLayout(4);
	}

	public void showLayoutSettingContent(View layout, String s)
	{
		tvTitle.setText(s);
		// Stored because the sub-page differs per call and onBack case 5 has no other way to reach
		// it.
		this.view = layout;
		animView(layout, layoutSetting, R.anim.up_top_to_bottom_setting, R.anim.down_top_to_bottom_setting, tabSettingContent, tabSetting, null, true, false);
		activity.setStateLayout(5);
	}

	/**
	 * tab = true shows viewUp and tabUp, false goes back to viewDown and tabDown
	 * layoutContact = true hides tabMedia when showing and shows it when going back
     */
	private void animView(View viewUp, View viewDown, int animUp, int animDown, View tabUp, View tabDown, View tabMedia, boolean tab, boolean layoutContact)
	{
		// Both panels start animating together; visibility is only set afterwards, so the outgoing
		// panel animates out before it is hidden as GONE.
		viewUp.startAnimation(AnimationUtils.loadAnimation(context, animUp));
		viewDown.startAnimation(AnimationUtils.loadAnimation(context, animDown));
		if (tab) {
            tabUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
            tabDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
            // Worked pairs: showLayoutContent (tab true, layoutContact false) shows the media tab
            // and onBack(2) hides it again, while showLayoutContact (true, true) hides it and
            // onBack(3) (false, true) shows it again.
            if (tabMedia != null) {
                if (!layoutContact) {
                    tabMedia.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
                    tabMedia.setVisibility(View.VISIBLE);
                } else {
                    tabMedia.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
                    tabMedia.setVisibility(View.GONE);
                }
            }
            tabUp.setVisibility(View.VISIBLE);
            tabDown.setVisibility(View.GONE);
            viewUp.setVisibility(View.VISIBLE);
            viewDown.setVisibility(View.GONE);
        } else {
            // Going back mirrors the forward rule, so each forward call and its onBack counterpart
            // leave the media tab as they found it.
            if (tabMedia != null) {
                if (layoutContact) {
                    tabMedia.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
                    tabMedia.setVisibility(View.VISIBLE);
                } else {
                    tabMedia.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
                    tabMedia.setVisibility(View.GONE);
                }
            }
            tabDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
            tabUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_out));
            tabUp.setVisibility(View.GONE);
            tabDown.setVisibility(View.VISIBLE);
            viewUp.setVisibility(View.GONE);
            viewDown.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Numbers outside 1 to 5 do nothing, and setStateLayout is not called here, so the activity
	 * keeps whatever state number it had.
	 */
	public void onBack(int stateLayout)
	{
		switch (stateLayout)
		{
			case 1:
				animView(layoutNewSms, layoutHome, R.anim.up_top_to_bottom, R.anim.down_top_to_bottom, tabNewSms, tabHome, tabMedia, false, false);
				break;
			case 2:
				animView(layoutContent, layoutHome, R.anim.up_left_to_right, R.anim.down_left_to_right, tabContent, tabHome, tabMedia, false, false);
				break;
			case 3:
				animView(layoutContact, layoutContent, R.anim.up_left_to_right, R.anim.down_left_to_right, tabContact, tabContent, tabMedia, false, true);
				break;
			case 4:
				animView(layoutSetting, layoutHome, R.anim.up_bottom_to_top_setting, R.anim.down_bottom_to_top_setting, tabSetting, tabHome, null, false, false);
				break;
			case 5:
				// Relies on showLayoutSettingContent having stored view, since view stays null
				// until that method runs.
				animView(view, layoutSetting, R.anim.up_bottom_to_top_setting, R.anim.down_bottom_to_top_setting, tabSettingContent, tabSetting, null, false, false);
				break;
		}
	}
}
