/*
 * Offers a list of bubble styles from which the user picks the sent ("me") and received ("you")
 * bubble backgrounds separately, previewing them on two sample texts. The adapter reports a tap
 * through chooseFontColor(pos, me), which updates the preview, moves the single check mark for
 * that side and saves the chosen drawable id under "bubble_me" or "bubble_you". Row state lives in
 * arrBubble and the drawables for each row live in arrId, and the two lists are matched by index.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.adapter.AdapterFontColor;
import com.zalrarex.applemessenger.pro.adapter.FontColor;
import com.zalrarex.applemessenger.pro.item.ItemBubble;
import com.zalrarex.applemessenger.pro.item.ItemFontColor;
import com.zalrarex.applemessenger.pro.textcustom.TextIOS;

import java.util.ArrayList;

public class BubbleController implements FontColor {

	private Context context;
	private MainActivity activity;
	private AdapterFontColor adapterBubble;
	private ArrayList<ItemFontColor> arrBubble;
	private ArrayList<ItemBubble> arrId;
	private TextIOS tvMe, tvYou;
	private SharedPreferences preferences;

    public BubbleController(Context context)
    {
        this.context = context;
        this.activity = (MainActivity) context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        initView();
    }

    private void initView()
	{
		tvYou = (TextIOS) activity.findViewById(R.id.tvFragmentBubbleYou);
		tvMe = (TextIOS) activity.findViewById(R.id.tvFragmentBubbleMe);
		// Preferences store drawable ids directly; the defaults apply until the user first picks a
		// bubble.
		tvMe.setBackgroundResource(preferences.getInt("bubble_me", R.drawable.bubble_me_default));
		tvYou.setBackgroundResource(preferences.getInt("bubble_you", R.drawable.bubble_you_default));

		initData();
		ListView lvBubble = (ListView) activity.findViewById(R.id.lvBubble);
		// Passing this as the FontColor callback routes row taps to chooseFontColor.
		adapterBubble = new AdapterFontColor(context, R.layout.item_font_color, arrBubble, this);
		lvBubble.setAdapter(adapterBubble);
		lvBubble.setDividerHeight(0);
	}

	private void initData()
	{
		// Both lists hold 21 entries, and row i of arrBubble selects the drawables at index i of
		// arrId, so an entry added to one list needs a matching entry at the same position in the
		// other.
		arrBubble = new ArrayList<>();
		arrId = new ArrayList<>();
		arrBubble.add(new ItemFontColor(R.color.text_bubble1, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble2, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble3, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble4, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble5, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble6, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble7, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble8, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble9, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble10, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble11, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble12, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble13, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble14, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble15, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble16, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble17, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble18, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble19, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble20, false, false));
		arrBubble.add(new ItemFontColor(R.color.text_bubble21, false, false));

		arrId.add(new ItemBubble(R.drawable.bubble_you_red, R.drawable.bubble_me_red));
		arrId.add(new ItemBubble(R.drawable.bubble_you_purple, R.drawable.bubble_me_purple));
		arrId.add(new ItemBubble(R.drawable.bubble_you_pink, R.drawable.bubble_me_pink));
		arrId.add(new ItemBubble(R.drawable.bubble_you_green, R.drawable.bubble_me_green));

		//default
		arrId.add(new ItemBubble(R.drawable.bubble_you_default, R.drawable.bubble_me_default_fake));
		arrId.add(new ItemBubble(R.drawable.bubble_you_default_fake, R.drawable.bubble_me_default));

		//cafe
		arrId.add(new ItemBubble(R.drawable.bubble_you_cafe, R.drawable.bubble_me_cafe_fake));
		arrId.add(new ItemBubble(R.drawable.bubble_you_cafe_fake, R.drawable.bubble_me_cafe));

		//blue and teal
        arrId.add(new ItemBubble(R.drawable.bubble_you_blue, R.drawable.bubble_me_blue_fake));
        arrId.add(new ItemBubble(R.drawable.bubble_you_blue_fake, R.drawable.bubble_me_blue));
        // Teal is the only style that pairs two real drawables in one row, so choosing it can mark
        // the same row for both sides.
        arrId.add(new ItemBubble(R.drawable.bubble_you_teal, R.drawable.bubble_me_teal));

		//black
        arrId.add(new ItemBubble(R.drawable.bubble_you_black_fake, R.drawable.bubble_me_black));
        arrId.add(new ItemBubble(R.drawable.bubble_you_black, R.drawable.bubble_me_black_fake));

        //doodle
        arrId.add(new ItemBubble(R.drawable.bubble_you_doodle_fake, R.drawable.bubble_me_doodle));
        arrId.add(new ItemBubble(R.drawable.bubble_you_doodle, R.drawable.bubble_me_doodle_fake));

		//flower bubble
        arrId.add(new ItemBubble(R.drawable.bubble_you_flower_fake, R.drawable.bubble_me_flower));
        arrId.add(new ItemBubble(R.drawable.bubble_you_flower, R.drawable.bubble_me_flower_fake));

		//leave bubble
        arrId.add(new ItemBubble(R.drawable.bubble_you_leave_fake, R.drawable.bubble_me_leave));
        arrId.add(new ItemBubble(R.drawable.bubble_you_leave, R.drawable.bubble_me_leave_fake));

		//navy bubble
        arrId.add(new ItemBubble(R.drawable.bubble_you_navy_fake, R.drawable.bubble_me_navy));
        arrId.add(new ItemBubble(R.drawable.bubble_you_navy, R.drawable.bubble_me_navy_fake));

		//set choose bubble
		for (int i = 0; i < arrId.size(); i++)
		{
			// A stored id that matches no entry leaves that side with no row marked.
			if (arrId.get(i).getIdBubbleMe() == preferences.getInt("bubble_me", R.drawable.bubble_me_default))
			{
				// Indexing arrBubble by the arrId loop counter depends on the two lists having
				// equal length.
				arrBubble.get(i).setChooseMe(true);
			}
			if (arrId.get(i).getIdBubbleYou() == preferences.getInt("bubble_you", R.drawable.bubble_you_default))
			{
				arrBubble.get(i).setChooseYou(true);
			}
		}
	}

	/**
	 * pos must be a valid row, from 0 to 20, or the get calls throw; only the tapped side's flags
	 * and preference change.
	 */
	@Override
	public void chooseFontColor(int pos, boolean me)
	{
		// All edits go through one editor and are written by a single apply at the end.
		SharedPreferences.Editor editor = preferences.edit();
		if (me)
		{
			tvMe.setBackgroundResource(arrId.get(pos).getIdBubbleMe());
			// Every row's me flag is cleared first, so exactly one row carries the check mark
			// afterwards; you flags are left alone.
			for (ItemFontColor item : arrBubble)
				item.setChooseMe(false);
			arrBubble.get(pos).setChooseMe(true);
			editor.putInt("bubble_me", arrId.get(pos).getIdBubbleMe());
		}
		else
		{
			tvYou.setBackgroundResource(arrId.get(pos).getIdBubbleYou());
			for (ItemFontColor item : arrBubble)
				item.setChooseYou(false);
			arrBubble.get(pos).setChooseYou(true);
			editor.putInt("bubble_you", arrId.get(pos).getIdBubbleYou());
		}
		// Redraws the list so the moved check marks appear.
		adapterBubble.notifyDataSetChanged();
		editor.apply();
	}
}
