/*
 * Robolectric tests of the home screen: the first copy of the phone's messages, the conversation
 * list, search, swipe and edit deletion, paging, and the back and rate panels. Each test first
 * seeds the phone's contacts and SMS or MMS with the inherited helpers `contact`, `sms` and `mms`,
 * then calls `start` and reads the screen through `rows`, `text`, `click` and `tapRow`. The
 * private helpers at the end read thread ids and row counts from the SMS provider. `assertGone`
 * checks that a thread is gone from both the provider and the Realm copy.
 */
package com.zalrarex.applemessenger.pro;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrarex.applemessenger.pro.item.ItemRealm;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephony;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data must be in place before `start`, because a later start does not copy messages that were
 * added after the first one.
 */
public class HomeTest extends AppHarness {

    @Test
    public void firstStartCopiesEveryMessageAndListsConversationsNewestFirst() throws Exception {
        // minutes after today's midnight, whatever the time now
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // With `today` at midnight, the MMS (two minutes past) is newest, then Anna's SMS (one
        // minute past), then the sent SMS two days earlier; the asserts below expect exactly that
        // row order.
        contact("Anna Berg", "5550101");
        sms("inbox", "5550101", "Lunch?", today + 60000L, 0);
        sms("sent", "5550102", "Done", today - 2 * 86400000L, 1);
        // An MMS with null text, one image part, from a number with no contact, so its row shows
        // the raw number, the placeholder text and the attachment mark.
        mms(1, "5550103", null, "image/png", new byte[]{1, 2, 3}, today + 120000L);

        start();

        // After the first copy the loading panel is hidden, the "load" preference is turned off,
        // and Realm holds one item per seeded message, three in all.
        assertEquals(View.GONE, activity.findViewById(R.id.rlLoadFirstMessage).getVisibility());
        assertFalse(preferences.getBoolean("load", true));
        assertEquals(3, Realm.getInstance(app).where(ItemRealm.class).findAll().size());
        List<View> rows = rows(R.id.lvFragmentHome);
        assertEquals(3, rows.size());
        assertEquals("5550103", text(rows.get(0), R.id.tvHomeName));
        assertEquals("<This is message MMS>", text(rows.get(0), R.id.tvHomeContent));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.imHomeAttach).getVisibility());
        assertEquals("Anna Berg", text(rows.get(1), R.id.tvHomeName));
        assertEquals("Lunch?", text(rows.get(1), R.id.tvHomeContent));
        assertEquals("Today", text(rows.get(1), R.id.tvHomeDate));
        // The unread SMS (last argument 0) keeps its new-message mark visible, while the read one
        // (last argument 1) has the mark invisible rather than gone.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.imHomeNewMessage).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(2).findViewById(R.id.imHomeNewMessage).getVisibility());
        // the app is already the default SMS app, and no ad is shown: nothing else was started
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterStartSkipsTheCopyAndAsksToBecomeDefaultSmsApp() {
        sms("inbox", "5550101", "First", System.currentTimeMillis() - 60000L, 0);
        start();
        // The activity is fully torn down so the next `start` runs as a new launch with the "load"
        // preference already off.
        controller.pause().stop().destroy();
        sms("inbox", "5550101", "Second", System.currentTimeMillis(), 0);
        // Another package is set as the default SMS app, so this start must ask the user to change
        // the default.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");

        start();

        assertEquals(View.GONE, activity.findViewById(R.id.rlLoadFirstMessage).getVisibility());
        // Still one item: the "Second" SMS was never copied, because only the first start copies
        // messages.
        assertEquals(1, Realm.getInstance(app).where(ItemRealm.class).findAll().size());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        // a phone with no default SMS app at all
        controller.pause().stop().destroy();
        // A null default package is checked separately, so the request must not depend on some
        // other app holding the role.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        start();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFiltersByNumberNameOrBody() {
        contact("Anna Berg", "5550101");
        sms("inbox", "5550101", "Lunch?", System.currentTimeMillis() - 60000L, 0);
        sms("inbox", "5550202", "Parcel here", System.currentTimeMillis(), 0);
        start();
        EditText search = (EditText) activity.findViewById(R.id.edtFragmentHomeSearch);

        // The lowercase query matches the contact name "Anna Berg", so the match ignores case and
        // covers names as well as numbers.
        search.setText("anna");
        assertEquals("Anna Berg", text(rows(R.id.lvFragmentHome).get(0), R.id.tvHomeName));
        // "parcel" matches only the body "Parcel here", so bodies are searched too.
        search.setText("parcel");
        assertEquals("5550202", text(rows(R.id.lvFragmentHome).get(0), R.id.tvHomeName));
        // A middle part of the number, "0101", leaves exactly one row, so numbers match on any
        // substring.
        search.setText("0101");
        assertEquals(1, rows(R.id.lvFragmentHome).size());
        // Clearing the query brings both conversations back.
        search.setText("");
        assertEquals(2, rows(R.id.lvFragmentHome).size());
        // a tap on the search row opens nothing
        tapRow(R.id.lvFragmentHome, -1);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutContent).getVisibility());
    }

    @Test
    public void swipeLeftThenDeleteRemovesTheConversation() {
        // This conversation is the newest one, so it is the first row after the header views, and
        // it is the row swiped below.
        long thread = thread("5550101", "Hello");
        sms("inbox", "5550202", "Keep me", System.currentTimeMillis() - 60000L, 0);
        start();
        ListView list = (ListView) activity.findViewById(R.id.lvFragmentHome);
        // Child index `getHeaderViewsCount()` skips the search header and lands on the first
        // conversation row.
        View row = list.getChildAt(list.getHeaderViewsCount());
        float y = row.getTop() + row.getHeight() / 2f;

        // The swipe runs from 10 px inside the right edge to x = 10, a right-to-left drag across
        // almost the whole row at its vertical middle.
        swipe(list, list.getWidth() - 10, 10, y);
        // the swipe is not also a tap on the row
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutContent).getVisibility());
        // The Delete label is found by text anywhere in the row's view tree; its parent becoming
        // visible shows that the swipe opened the row's actions.
        TextView delete = findText((ViewGroup) row, "Delete");
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        delete.performClick();
        idle();

        // The whole thread is gone from both stores, and only the other conversation is left in
        // the list.
        assertGone(thread);
        assertEquals(1, rows(R.id.lvFragmentHome).size());
        assertEquals("5550202", text(rows(R.id.lvFragmentHome).get(0), R.id.tvHomeName));
    }

    @Test
    public void editTicksRowsAllOrNoneAndDeletesTheTicked() {
        long first = thread("5550101", "One");
        long second = thread("5550202", "Two");
        start();

        // Edit mode turns the tab label into "Cancel" and shows the panel with the all and delete
        // controls.
        click(R.id.tvTabEdit);
        assertEquals("Cancel", text(R.id.tvTabEdit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlHomeCancel).getVisibility());
        // Every row is ticked and then edit mode is cancelled; the next steps prove that the
        // cancel also cleared those ticks.
        click(R.id.tvHomeAll);
        click(R.id.tvTabEdit);
        assertEquals("Edit", text(R.id.tvTabEdit));
        assertEquals(View.GONE, activity.findViewById(R.id.rlHomeCancel).getVisibility());
        // cancel cleared the ticks: deleting now removes nothing
        click(R.id.tvTabEdit);
        click(R.id.tvHomeDel);
        assertEquals(2, rows(R.id.lvFragmentHome).size());

        click(R.id.tvTabEdit);
        // Rows are listed newest first, so index 1 is the older thread, `first`, as the asserts
        // below confirm.
        tapRow(R.id.lvFragmentHome, 1);
        activity.findViewById(R.id.tvHomeDel).performClick();
        // a finger drags the list before it is drawn again
        ListView list = (ListView) activity.findViewById(R.id.lvFragmentHome);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();

        // Only the ticked thread was deleted, even with the drag arriving before the list was
        // redrawn; `second` still has its one SMS.
        assertEquals(1, rows(R.id.lvFragmentHome).size());
        assertGone(first);
        assertEquals(1, count("content://sms/", "thread_id = " + second));

        click(R.id.tvTabEdit);
        click(R.id.tvHomeAll);
        click(R.id.tvHomeDel);
        // "All" followed by delete empties the list and removes the remaining thread from both
        // stores.
        assertEquals(0, rows(R.id.lvFragmentHome).size());
        assertGone(second);
    }

    @Test
    public void listLoadsTwentyConversationsThenMoreNearTheEnd() {
        long now = System.currentTimeMillis();
        // 23 threads, each from its own number and one minute older than the previous one, so
        // "Message 0" is newest and "Message 22" oldest.
        for (int i = 0; i < 23; i++) {
            sms("inbox", String.valueOf(5550100 + i), "Message " + i, now - i * 60000L, 1);
        }
        start();
        ListView list = (ListView) activity.findViewById(R.id.lvFragmentHome);
        // Only 20 conversations are loaded at first.
        assertEquals(20, rows(R.id.lvFragmentHome).size());
        assertEquals("Message 0", text(rows(R.id.lvFragmentHome).get(0), R.id.tvHomeContent));

        // Selecting row 15 of the 20 counts as nearing the end, so the remaining 3 are loaded
        // after idling.
        list.setSelection(15);
        idle();
        assertEquals(23, rows(R.id.lvFragmentHome).size());
        assertEquals("Message 22", text(rows(R.id.lvFragmentHome).get(22), R.id.tvHomeContent));

        // the threads have run out: nothing more is loaded
        list.setSelection(22);
        idle();
        list.setSelection(0);
        idle();
        // Scrolling to the last row and back to the top adds and duplicates nothing; the count
        // stays at 23.
        assertEquals(23, rows(R.id.lvFragmentHome).size());
    }

    @Test
    public void backWalksTheScreensThenAsksForARating() {
        start();
        click(R.id.imTabSetting);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSetting).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSetting).getVisibility());

        // A second back on the home screen does not leave the app; it shows the rate panel first.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlRate).getVisibility());
        click(R.id.btnRate);
        // Rating opens the store page for this package, records "rate" as true and hides the
        // panel.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(preferences.getBoolean("rate", false));
        assertEquals(View.GONE, activity.findViewById(R.id.rlRate).getVisibility());

        // once rated, back leaves the app
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOnTheRatePanelClosesTheApp() {
        // Cancel closes the app without recording a rating, so the rate panel is shown again on a
        // later back.
        start();
        activity.onBackPressed();
        click(R.id.btnCancel);
        assertTrue(activity.isFinishing());
        assertFalse(preferences.getBoolean("rate", false));
    }

    /**
     * Inserts an unread inbox SMS timed now and returns the thread id the provider gave it, read
     * back through the row's own URI; it relies on `sms` returning the new row's id.
     */
    private long thread(String address, String body) {
        long id = sms("inbox", address, body, System.currentTimeMillis(), 0);
        try (android.database.Cursor c = resolver.query(Uri.parse("content://sms/" + id), new String[]{"thread_id"}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Counts the provider rows matching `selection`, with all columns and no sort order.
     */
    private int count(String uri, String selection) {
        try (android.database.Cursor c = resolver.query(Uri.parse(uri), null, selection, null, null)) {
            return c.getCount();
        }
    }

    private void assertGone(long thread) {
        assertEquals(0, count("content://sms/", "thread_id = " + thread));
        assertEquals(0, Realm.getInstance(app).where(ItemRealm.class).equalTo("threadId", thread).findAll().size());
    }

    /**
     * Sends down, move and up events 0, 50 and 100 ms apart at one height, then advances the clock
     * by a second so that delayed UI work runs before the asserts.
     */
    private void swipe(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idleFor(1000);
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text equals `text`
     * exactly, or null when the tree has none.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
