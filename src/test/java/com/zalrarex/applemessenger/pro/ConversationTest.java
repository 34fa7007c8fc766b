/*
 * Tests the conversation screen end to end. Each test seeds the phone stores through AppHarness,
 * starts the app, opens a home row, and checks the rendered rows, the provider's read flags, the
 * Realm copies and the started intents. Covered behaviour: read marking, copy and delete on long
 * press, dragging to reveal times, the contact screen's intents, date order with day labels,
 * deleting a conversation's last message, deleting within a search result, and pictures for MMS
 * image and sound parts.
 */
package com.zalrarex.applemessenger.pro;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.item.ItemRealm;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationTest extends AppHarness {

    /** read flag of a message in the phone store, -1 when it is gone */
    private int read(String table, long id) {
        // Queries the single row by its id uri; a deleted row gives an empty cursor and so -1.
        try (Cursor cursor = resolver.query(Uri.parse("content://" + table + "/" + id), new String[]{"read"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    private static Bitmap picture(View row) {
        // Expects the "you" image view to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imItemMessageYou)).getDrawable()).getBitmap();
    }

    /**
     * Only hour and minute are set, so seconds and milliseconds carry over from the current time;
     * at(1, 12) is yesterday around 12:00.
     */
    private long at(int daysBack, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysBack);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void openingAConversationShowsItsMessagesAndMarksItRead() throws Exception {
        long now = System.currentTimeMillis();
        contact("Anna Berg", "5550101");
        long in = sms("inbox", "5550101", "Lunch?", now - 2000, 0);
        long out = sms("sent", "5550101", "Sure", now - 1000, 1);
        long mmsIn = mms(1, "5550101", "Photo", null, null, now - 3000);
        // A five-day-old unread message from another number forms the second home row, which must
        // keep its new-message marker.
        sms("inbox", "5550102", "Other", now - 5 * 86400000L, 0);
        // Text size is in sp and the color and bubble are resource ids; all three are checked on
        // the incoming "Lunch?" bubble.
        preferences.edit().putInt("text_size", 17).putInt("text_color_you", R.color.text_you_red)
                .putInt("bubble_you", R.drawable.bubble_you_blue).apply();
        start();

        List<View> messages = openConversation(0);

        assertEquals("Anna Berg", text(R.id.tvTabContent));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutContent).getVisibility());
        // Messages run oldest first: the MMS at now - 3000, then "Lunch?" at now - 2000, then
        // "Sure" at now - 1000.
        assertEquals(3, messages.size());
        assertEquals("Photo", text(messages.get(0), R.id.tvItemMessageYou));
        TextView you = (TextView) messages.get(1).findViewById(R.id.tvItemMessageYou);
        assertEquals("Lunch?", you.getText().toString());
        assertEquals(View.VISIBLE, you.getVisibility());
        assertEquals(View.GONE, messages.get(1).findViewById(R.id.tvItemMessageMe).getVisibility());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                activity.getResources().getDisplayMetrics()), you.getTextSize(), 0.01f);
        assertEquals(activity.getResources().getColor(R.color.text_you_red), you.getCurrentTextColor());
        assertEquals(R.drawable.bubble_you_blue, shadowOf(you.getBackground()).getCreatedFromResId());
        assertEquals("Sure", text(messages.get(2), R.id.tvItemMessageMe));
        assertEquals(View.GONE, messages.get(2).findViewById(R.id.tvItemMessageYou).getVisibility());
        assertEquals(new SimpleDateFormat("HH:mm").format(now - 1000), text(messages.get(2), R.id.tvItemMessageTime));

        assertEquals(1, read("sms", in));
        assertEquals(1, read("sms", out));
        assertEquals(1, read("mms", mmsIn));
        assertEquals(View.INVISIBLE, rows(R.id.lvFragmentHome).get(0).findViewById(R.id.imHomeNewMessage).getVisibility());
        assertEquals(View.VISIBLE, rows(R.id.lvFragmentHome).get(1).findViewById(R.id.imHomeNewMessage).getVisibility());
    }

    @Test
    public void longPressCopiesOrDeletesAMessageAndDraggingShowsTimes() throws Exception {
        long now = System.currentTimeMillis();
        long first = sms("inbox", "5550101", "First", now - 3000, 1);
        long last = sms("inbox", "5550101", "Second", now - 1000, 1);
        // an MMS with the same id as the first SMS
        long picture = mms(1, "5550102", "Picture", null, null, now - 5000);
        start();
        openConversation(0);

        // the header row is no message
        longPress(-1);
        assertEquals(View.GONE, activity.findViewById(R.id.llCopyDelContent).getVisibility());
        longPress(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCopyDelContent).getVisibility());
        click(R.id.tvCopyContent);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("First", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llCopyDelContent).getVisibility());

        longPress(1);
        click(R.id.tvDelContent);
        assertEquals(-1, read("sms", last));
        // The deleted message must also leave the Realm copy, not just the SMS provider.
        assertNull(Realm.getInstance(app).where(ItemRealm.class).equalTo("id", last).findFirst());
        List<View> messages = rows(R.id.lvContent);
        assertEquals(1, messages.size());
        assertEquals("First", text(messages.get(0), R.id.tvItemMessageYou));
        assertEquals("First", text(rows(R.id.lvFragmentHome).get(0), R.id.tvHomeContent));

        // The touch goes down at x 300 and moves to 240, a 60-pixel drag to the left; the row
        // shifts by 30, and it returns to 0 on release.
        View strip = activity.findViewById(R.id.viewTouchContent);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 240, 50, 0));
        View change = rows(R.id.lvContent).get(0).findViewById(R.id.rlItemMessageChange);
        assertEquals(-30, ((RelativeLayout.LayoutParams) change.getLayoutParams()).leftMargin);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 240, 50, 0));
        change = rows(R.id.lvContent).get(0).findViewById(R.id.rlItemMessageChange);
        assertEquals(0, ((RelativeLayout.LayoutParams) change.getLayoutParams()).leftMargin);

        // deleting the MMS leaves the SMS that shares its id
        activity.onBackPressed();
        // Home row 1 is the MMS conversation, because its MMS at now - 5000 is older than the SMS
        // thread.
        openConversation(1);
        longPress(0);
        click(R.id.tvDelContent);
        assertEquals(-1, read("mms", picture));
        assertEquals(1, read("sms", first));
        // Both ids are 1, which makes this the shared-id case; only the SMS's Realm row may
        // remain.
        assertEquals(first, picture);
        RealmResults<ItemRealm> kept = Realm.getInstance(app).where(ItemRealm.class).equalTo("id", first).findAll();
        assertEquals(1, kept.size());
        assertEquals("First", kept.get(0).getBody());
    }

    @Test
    public void contactScreenCallsAndOpensTheContact() throws Exception {
        long now = System.currentTimeMillis();
        contact("Anna Berg", "5550101");
        sms("inbox", "5550101", "Known", now - 1000, 1);
        sms("inbox", "5550199", "Unknown", now - 2000, 1);
        start();
        // Drains the intents started during launch, so the next reads see only those caused by the
        // clicks.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        openConversation(0);
        click(R.id.imTabContentInfo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutContact).getVisibility());
        assertEquals("Anna Berg", text(R.id.tvFragmentContactName));
        assertEquals("5550101", text(R.id.tvFragmentContactNumber));
        click(R.id.imFragmentContentCall);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550101"), call.getData());
        click(R.id.imFragmentContentInfo);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // For a known contact, the info button opens the contact for editing by its lookup uri.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "1/1"), edit.getData());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, edit.getType());
        // the contact has left the phone meanwhile: nothing to edit
        resolver.delete(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null);
        click(R.id.imFragmentContentInfo);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first back closes the contact screen, the second the conversation.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        openConversation(1);
        click(R.id.imTabContentInfo);
        assertEquals("5550199", text(R.id.tvFragmentContactNumber));
        click(R.id.imFragmentContentInfo);
        Intent create = shadowOf(activity).getNextStartedActivity();
        // With no matching contact, the info button offers to show or create one for the number
        // instead.
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, create.getAction());
        assertEquals(Uri.parse("tel:5550199"), create.getData());
    }

    @Test
    public void messagesAreOrderedByDateWithADayLabelWhereTheDayChanges() throws Exception {
        long now = System.currentTimeMillis();
        // The midpoint between midnight and now is always today and always earlier than now.
        long today = at(0, 0) + (now - at(0, 0)) / 2;
        long yesterday = at(1, 12);
        long early = at(3, 10);
        // Rows are inserted out of date order so the test checks the sorting, not the insertion
        // order.
        sms("inbox", "5550101", "c", yesterday, 1);
        sms("inbox", "5550101", "e", now, 1);
        sms("inbox", "5550101", "a", early, 1);
        sms("inbox", "5550101", "d", today, 1);
        // The MMS lands one hour after "a" on the same day, so it gets no label, and neither does
        // "e" after "d".
        mms(1, "5550101", "b", null, null, early + 3600000L);
        start();

        List<View> messages = openConversation(0);

        StringBuilder order = new StringBuilder();
        for (View row : messages) {
            order.append(text(row, R.id.tvItemMessageYou));
        }
        assertEquals("abcde", order.toString());
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        String[] labels = {day.format(early), null, "Yesterday", "Today", null};
        for (int i = 0; i < labels.length; i++) {
            TextView label = (TextView) messages.get(i).findViewById(R.id.tvItemMessageDate);
            assertEquals(labels[i] == null ? View.GONE : View.VISIBLE, label.getVisibility());
            if (labels[i] != null) {
                assertEquals(labels[i], label.getText().toString());
            }
        }
    }

    @Test
    public void deletingTheLastMessageRemovesTheConversationAndGoesHome() throws Exception {
        long now = System.currentTimeMillis();
        long only = sms("inbox", "5550101", "Only", now - 1000, 1);
        sms("inbox", "5550102", "Stays", now - 2000, 1);
        start();
        openConversation(0);

        longPress(0);
        click(R.id.tvDelContent);

        assertEquals(-1, read("sms", only));
        // Only the other conversation's message is left in Realm.
        assertEquals(1, Realm.getInstance(app).where(ItemRealm.class).findAll().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutContent).getVisibility());
        List<View> home = rows(R.id.lvFragmentHome);
        assertEquals(1, home.size());
        assertEquals("Stays", text(home.get(0), R.id.tvHomeContent));
        // Back from home with no conversation open shows the rate panel.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlRate).getVisibility());
    }

    @Test
    public void deletingInAConversationFoundBySearchUpdatesThatConversationsHomeRow() throws Exception {
        threeConversations();
        start();
        EditText search = (EditText) activity.findViewById(R.id.edtFragmentHomeSearch);
        // The filter leaves only Cara's row, so row 0 is Cara's conversation.
        search.setText("cara");
        openConversation(0);

        // Message 1 is "Cara reply", the newer of Cara's two, so "Cara old" becomes the row's last
        // message.
        longPress(1);
        click(R.id.tvDelContent);
        activity.onBackPressed();
        search.setText("");
        assertEquals(Arrays.asList("Anna Berg | Anna newest", "Bob Stone | Bob middle", "Cara Lind | Cara old"), homeRows());
    }

    @Test
    public void mmsImageAndSoundPartsShowTheirPictures() throws Exception {
        long now = System.currentTimeMillis();
        // A 40 by 30 red PNG makes the image part; the audio bytes are arbitrary, because a sound
        // part is expected to show the ic_sound picture.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        mms(1, "5550101", null, "image/png", png.toByteArray(), now - 2000);
        mms(1, "5550101", null, "audio/mpeg", new byte[]{1, 2, 3, 4}, now - 1000);
        start();

        List<View> messages = openConversation(0);

        assertEquals(View.VISIBLE, messages.get(0).findViewById(R.id.rlImageYou).getVisibility());
        assertEquals(View.GONE, messages.get(0).findViewById(R.id.tvItemMessageYou).getVisibility());
        assertTrue(picture(messages.get(0)).sameAs(BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())));
        assertEquals(View.VISIBLE, messages.get(1).findViewById(R.id.rlImageYou).getVisibility());
        assertTrue(picture(messages.get(1)).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_sound)));
    }
}
