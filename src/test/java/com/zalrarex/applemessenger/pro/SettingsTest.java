/*
 * Robolectric tests of the settings screens. Each test opens a settings row from home, acts on a
 * grid, list, seek bar or switch, and then checks both the SharedPreferences values written and
 * what the activity shows. Appearance changes take effect by recreating the activity, so after
 * going back home or applying defaults, tests call refresh() to take the new instance from the
 * controller and check that it differs from the old one. Seek bars are driven through the bar's
 * own listener, because the values are saved when a touch ends.
 */
package com.zalrarex.applemessenger.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppHarness {

    /** Home → settings, then one settings row (0: none). */
    private void open(int row) {
        // Every test starts with "load" set to false before start().
        preferences.edit().putBoolean("load", false).commit();
        start();
        click(R.id.imTabSetting);
        if (row != 0) click(row);
    }

    /** Lets the main looper run and takes the activity that then shows (a new one after a restart). */
    private void refresh() {
        idle();
        // After a recreate, controller.get() returns the new instance; without re-reading it,
        // tests would inspect the destroyed activity.
        activity = controller.get();
    }

    private static int res(View view) {
        // ImageViews give their drawable's resource id and other views give their background's, so
        // one helper reads both switch icons and bubble backgrounds.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private Bitmap background() {
        // Tests compare this bitmap by identity to tell whether the blur was recomputed.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imBackground)).getDrawable()).getBitmap();
    }

    /** A finger on a seek bar: touch and slide; release() lifts it. */
    private SeekBar.OnSeekBarChangeListener touch(int id, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        // Starts tracking the touch, then moves the bar; the listener is returned so release() can
        // end the same touch.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        return finger;
    }

    private void release(SeekBar.OnSeekBarChangeListener finger, int id) {
        // Ending the touch is when the activity saves the bar's value.
        finger.onStopTrackingTouch((SeekBar) activity.findViewById(id));
    }

    /** Pairs of preference key and the value it must hold. */
    private void assertPrefs(Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            // The key serves as the failure message, and equality includes the type, so 13 must be
            // stored as an int and 1f as a float.
            assertEquals((String) pairs[i], pairs[i + 1], preferences.getAll().get(pairs[i]));
        }
    }

    private int windowColor() {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // A theme that does not define the attribute gives the default of 0.
        return a.getColor(0, 0);
    }

    @Test
    public void themeWritesEveryAppearanceSettingAndRestartsOnBack() {
        open(R.id.rlTheme);
        GridView grid = (GridView) activity.findViewById(R.id.gvTheme);
        assertEquals(9, grid.getCount());
        // Clicking item 8, the ninth and last, writes every appearance key at once.
        grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);

        // The background is stored as the drawable id in string form, while the other drawables
        // and colours are stored as ints.
        assertPrefs("theme", R.style.AppThemeNavy, "background", String.valueOf(R.drawable.bg_navy),
                "panel", R.drawable.panel_navy, "bubble_me", R.drawable.bubble_me_navy, "bubble_you", R.drawable.bubble_you_navy,
                "text_color_you", R.color.text_you_black, "text_color_me", R.color.text_me_while,
                "text_font", "helvetica-neue-regular_0.ttf", "text_size", 13, "alpha", 1f, "blur", 15);
        Activity old = activity;
        activity.onBackPressed(); // settings page → settings
        activity.onBackPressed(); // settings → home
        // The restart happens on reaching home, so the new activity is taken only after both
        // backs.
        refresh();
        assertNotSame(old, activity);
        assertEquals(activity.getColor(R.color.window_navy), windowColor());
        assertEquals(1f, activity.findViewById(R.id.imBackground).getAlpha(), 0);
        // The shown bitmap was made from a bitmap decoded from bg_navy, which shows that a
        // processed copy is displayed rather than the resource itself.
        assertEquals(R.drawable.bg_navy, shadowOf(shadowOf(background()).getCreatedFromBitmap()).getCreatedFromResId());
    }

    @Test
    public void pickedBackgroundIsSavedAndShownBlurredAfterRecreate() {
        open(R.id.rlBackground);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        Activity old = activity;
        // Returning a uri saves it as a string and recreates the activity. With no alpha saved,
        // the background shows at 0.5.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        refresh();

        assertEquals(uri.toString(), preferences.getString("background", ""));
        assertNotSame(old, activity);
        assertEquals(0.5f, activity.findViewById(R.id.imBackground).getAlpha(), 0);
        // the shown picture is a blurred copy of the one read from the uri
        assertEquals("Bitmap for " + uri, shadowOf(shadowOf(background()).getCreatedFromBitmap()).getDescription());
    }

    @Test
    public void alphaFollowsTheBarLiveAndBlurIsAppliedOnRelease() {
        preferences.edit().putString("background", String.valueOf(R.drawable.bg_cafe)).commit();
        open(R.id.rlBlur);
        // Progress 30 becomes alpha 0.3, applied live; nothing is saved until the touch ends.
        SeekBar.OnSeekBarChangeListener finger = touch(R.id.seekAlpha, 30);
        assertEquals(0.3f, activity.findViewById(R.id.imBackground).getAlpha(), 0.001);
        assertFalse(preferences.contains("alpha"));
        release(finger, R.id.seekAlpha);
        assertEquals(0.3f, preferences.getFloat("alpha", 0), 0.001);

        Bitmap before = background();
        // Moving the blur bar leaves the bitmap as it is; only the release saves blur 4 and
        // rebuilds the bitmap.
        finger = touch(R.id.seekBlur, 4);
        assertSame(before, background());
        release(finger, R.id.seekBlur);
        assertEquals(4, preferences.getInt("blur", 0));
        assertNotSame(before, background());

        // touching a bar without moving it keeps its own value
        release(touch(R.id.seekAlpha, 30), R.id.seekAlpha);
        assertEquals(0.3f, preferences.getFloat("alpha", 0), 0.001);
    }

    @Test
    public void bubbleColourPreviewsAndSavesEachSide() {
        open(R.id.rlBubble);
        List<View> rows = rows(R.id.lvBubble);
        // The me and you sides of a row are chosen independently: the me side of row 0 gives red
        // and the you side of row 3 gives green. Row 0 then shows the me check mark.
        assertEquals(21, rows.size());
        rows.get(0).findViewById(R.id.rlItemFontColorMe).performClick();
        rows.get(3).findViewById(R.id.rlItemFontColorYou).performClick();

        assertEquals(R.drawable.bubble_me_red, res(activity.findViewById(R.id.tvFragmentBubbleMe)));
        assertEquals(R.drawable.bubble_you_green, res(activity.findViewById(R.id.tvFragmentBubbleYou)));
        assertPrefs("bubble_me", R.drawable.bubble_me_red, "bubble_you", R.drawable.bubble_you_green);
        assertEquals(View.VISIBLE, rows(R.id.lvBubble).get(0).findViewById(R.id.imChooseFontColorMe).getVisibility());
    }

    @Test
    public void chosenFontIsUsedByEveryCustomTextViewAfterRestart() throws Exception {
        open(R.id.rlFont);
        // There is one row per file in the fonts asset folder, in the same order, so indexOf gives
        // the row to tap.
        List<String> fonts = Arrays.asList(app.getAssets().list("fonts"));
        assertEquals(fonts.size(), rows(R.id.lvFont).size());
        tapRow(R.id.lvFont, fonts.indexOf("tuffy_bold.ttf"));
        assertEquals("tuffy_bold.ttf", preferences.getString("text_font", ""));

        Activity old = activity;
        activity.onBackPressed(); // settings page → settings
        activity.onBackPressed(); // settings → home
        refresh();
        assertNotSame(old, activity);
        // After the restart, views of three different screens use the typeface loaded from
        // "fonts/" plus the saved file name.
        for (int id : new int[]{R.id.tvTextSize, R.id.edtTabText, R.id.tvFragmentContactName}) {
            TextView view = (TextView) activity.findViewById(id);
            assertEquals("fonts/tuffy_bold.ttf", shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void textSizeStepsAreElevenToSeventeenSpSavedOnRelease() {
        open(R.id.rlTextSize);
        TextView preview = (TextView) activity.findViewById(R.id.tvTextSize);
        // Steps 1 to 4 map to 11 + 2 × (step − 1) sp; for example step 3 gives 15. The preview's
        // size in pixels is sp × scaledDensity.
        int[] sizes = {11, 13, 15, 17};
        for (int step = 1; step <= 4; step++) {
            release(touch(R.id.seekSize, step), R.id.seekSize);
            assertEquals(sizes[step - 1], preferences.getInt("text_size", 0));
            assertEquals(sizes[step - 1] * activity.getResources().getDisplayMetrics().scaledDensity, preview.getTextSize(), 0.01);
        }
    }

    @Test
    public void textColourPreviewsAndSavesEachSide() {
        open(R.id.rlTextColor);
        List<View> rows = rows(R.id.lvFontColor);
        // Row 2's you side selects green and row 7's me side selects red, and each preview takes
        // its own colour.
        assertEquals(12, rows.size());
        rows.get(2).findViewById(R.id.rlItemFontColorYou).performClick();
        rows.get(7).findViewById(R.id.rlItemFontColorMe).performClick();

        assertEquals(activity.getColor(R.color.text_you_green), ((TextView) activity.findViewById(R.id.tvTextColorYou)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.text_me_red), ((TextView) activity.findViewById(R.id.tvTextColorMe)).getCurrentTextColor());
        assertPrefs("text_color_you", R.color.text_you_green, "text_color_me", R.color.text_me_red);
    }

    @Test
    public void soundListPlaysPreviewsAndSavesTheChoice() {
        DataSource tone = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.tone);
        DataSource ringtone = DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI);
        // Each source gets a 300 ms duration so the shadow players can prepare and later complete.
        // The create listener collects the players in creation order.
        ShadowMediaPlayer.addMediaInfo(tone, new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.addMediaInfo(ringtone, new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open(R.id.rlSound);
        List<View> rows = rows(R.id.lvSound);
        int last = rows.size() - 1;
        // There is one row per raw resource, followed by a last "Default" row that plays the
        // system notification sound.
        assertEquals(R.raw.class.getFields().length + 1, rows.size());
        assertEquals("Default", text(rows.get(last), R.id.tvItemSound));

        rows.get(0).findViewById(R.id.imPlay).performClick();
        rows.get(last).findViewById(R.id.imPlay).performClick();
        assertEquals(tone, players.get(0).getDataSource());
        // Starting a second preview ends the first player, so only one plays at a time, and only
        // its row shows the pause icon.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ringtone, players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(R.drawable.play, res(rows(R.id.lvSound).get(0).findViewById(R.id.imPlay)));
        assertEquals(R.drawable.pause, res(rows(R.id.lvSound).get(last).findViewById(R.id.imPlay)));
        // 400 ms is longer than the 300 ms duration, so playback has completed and the icon is
        // back to play.
        idleFor(400);
        assertEquals(R.drawable.play, res(rows(R.id.lvSound).get(last).findViewById(R.id.imPlay)));

        tapRow(R.id.lvSound, 0);
        // Tapping the row saves the raw resource id of its sound.
        assertEquals(R.raw.tone, preferences.getInt("key_id_sound", -1));
        assertEquals(View.VISIBLE, rows(R.id.lvSound).get(0).findViewById(R.id.imChooseSound).getVisibility());
    }

    @Test
    public void togglesSwitchEffectSoundAndVibrate() {
        open(0);
        View snow = activity.findViewById(R.id.myView);
        click(R.id.imEnableEffect);
        // The view with id myView is shown while the effect switch is on and hidden again on the
        // second click.
        assertEquals(View.VISIBLE, snow.getVisibility());
        assertPrefs("effect", true);
        assertEquals(R.drawable.switch_on, res(activity.findViewById(R.id.imEnableEffect)));
        click(R.id.imEnableEffect);
        assertEquals(View.GONE, snow.getVisibility());

        click(R.id.imEnableSound);
        click(R.id.imEnableVibrate);
        // One click each turns sound and vibrate off.
        assertPrefs("sound", false, "vibrate", false);
        assertEquals(R.drawable.switch_off, res(activity.findViewById(R.id.imEnableSound)));
        assertEquals(R.drawable.switch_off, res(activity.findViewById(R.id.imEnableVibrate)));
    }

    @Test
    public void defaultResetsEveryAppearanceSettingAndRecreates() {
        // Every appearance key is seeded with a non-default value, so the reset shows on each one.
        preferences.edit().putString("background", String.valueOf(R.drawable.bg_cafe)).putInt("panel", R.drawable.panel_navy)
                .putInt("theme", R.style.AppThemeNavy).putInt("bubble_you", R.drawable.bubble_you_red)
                .putInt("bubble_me", R.drawable.bubble_me_red).putInt("text_color_you", R.color.text_you_red)
                .putInt("text_color_me", R.color.text_me_red).putString("text_font", "tuffy_bold.ttf")
                .putInt("text_size", 17).putFloat("alpha", 0.2f).putInt("blur", 3).commit();
        open(R.id.rlDefault);
        Activity old = activity;
        // Choosing Default recreates the activity straight away, with no back navigation.
        refresh();

        assertPrefs("background", "0", "panel", 0, "theme", R.style.AppThemeDefault,
                "bubble_you", R.drawable.bubble_you_default, "bubble_me", R.drawable.bubble_me_default,
                "text_color_you", R.color.text_you_black, "text_color_me", R.color.text_me_while,
                "text_font", "helvetica-neue-regular_0.ttf", "text_size", 13, "alpha", 0.5f, "blur", 15);
        assertNotSame(old, activity);
        assertEquals(activity.getColor(R.color.window_default), windowColor());
        // A background of "0" leaves the background view without a drawable.
        assertNull(((ImageView) activity.findViewById(R.id.imBackground)).getDrawable());
    }
}
