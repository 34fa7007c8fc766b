/*
 * Binds two seek bars to the screen background: alpha is applied live while dragging, and blur is
 * applied only when the finger lifts. Both values are saved to the "preferences" store, alpha as a
 * float from 0 to 1 under "alpha" and blur as an int under "blur". The image to blur comes from
 * the "background" entry, which holds either a drawable resource id as a decimal string or an
 * image URI.
 */
package com.zalrarex.applemessenger.pro.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zalrarex.applemessenger.pro.MainActivity;
import com.zalrarex.applemessenger.pro.R;
import com.zalrarex.applemessenger.pro.blur.MyBlur;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class BlurController implements DiscreteSeekBar.OnProgressChangeListener {

	private Context context;
	private MainActivity activity;
	private ImageView imBackground;
	private int value;
	private SharedPreferences preferences;

	public BlurController(Context context)
	{
		this.context = context;
		activity = (MainActivity) context;
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		initView();
	}

	private void initView()
	{
		imBackground = (ImageView) activity.findViewById(R.id.imBackground);
		//set alpha
		DiscreteSeekBar seekAlpha = (DiscreteSeekBar) activity.findViewById(R.id.seekAlpha);
		seekAlpha.setOnProgressChangeListener(this);
		//set blur
		DiscreteSeekBar seekBlur = (DiscreteSeekBar) activity.findViewById(R.id.seekBlur);
		seekBlur.setOnProgressChangeListener(this);

		//initValue
		seekAlpha.setProgress((int) (preferences.getFloat("alpha", 0.5F) * 100));
		seekBlur.setProgress(preferences.getInt("blur", 15));
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
	{
		// Only alpha changes the image during a drag; blur waits for onStopTrackingTouch.
		if (seekBar.getId() == R.id.seekAlpha)
			imBackground.setAlpha(value / 100.0F);
		this.value = value;
	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar)
	{
		// The final progress is read from the bar that was released, since value may hold the last
		// change from either bar.
		value = seekBar.getProgress();
		if (seekBar.getId() == R.id.seekBlur)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("blur", value).apply();
			setBlur(value);
		}
		else {
			SharedPreferences.Editor editor = preferences.edit();
			// Progress 30 is saved as 0.3, the same fraction initView reads back and scales by
			// 100.
			editor.putFloat("alpha", value/100.0F).apply();
		}
	}

	private void setBlur(int blur)
	{
		// The default "0" parses to id 0, which skips blurring and leaves the image as it is.
		String idBackground = preferences.getString("background", "0");
		try {
			// A URI string makes parseInt throw NumberFormatException, which sends control to the
			// catch below to load it as a URI instead.
			int id = Integer.parseInt(idBackground);
			if (id != 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
				bitmap = MyBlur.blurImage(context, bitmap, blur);
				if (bitmap != null) {
					imBackground.setImageBitmap(bitmap);
				}
			}
		}
        catch(Exception e)
        {
            // background is not a resource id, load it as an image uri
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(idBackground));
                bitmap = MyBlur.blurImage(context, bitmap, blur);
                if (bitmap != null) {
                    imBackground.setImageBitmap(bitmap);
                }
            }catch (Exception e1)
            {
                // Failures are only printed, and the background keeps its current image.
                e1.printStackTrace();
            }
        }
	}
}
