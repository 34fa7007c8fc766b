/*
 * Serves as the Robolectric base for app tests. Before each test it backs the sms, mms, mms-sms
 * and contacts authorities with PhoneProvider, makes the app the default SMS package, registers a
 * stub isms service, and runs AsyncTasks inline. Helpers seed contacts, SMS and MMS through the
 * resolver; in the tests, seeding comes before start(), which launches MainActivity as the
 * launcher would. Further helpers drive the main looper and read or tap ListView rows by building
 * them through the list's adapter.
 */
package com.zalrarex.applemessenger.pro;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.android.internal.telephony.ISms;

import phone.PhoneProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app: its stores, the launcher, and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Application app;
    protected ContentResolver resolver;
    protected SharedPreferences preferences;
    /**
     * Both fields are set by start() and stay null until it is called.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpPhone() {
        // setupContentProvider registers one authority per call, so the same provider class is
        // installed once for each of the four.
        for (String authority : new String[]{"sms", "mms", "mms-sms", "com.android.contacts"}) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        preferences = app.getSharedPreferences("preferences", 0);
        // Makes Telephony.Sms.getDefaultSmsPackage report this app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Registers a binder under "isms" so SmsManager's service lookup finds SmsService instead
        // of nothing.
        ShadowServiceManager.addBinderService("isms", ISms.class, new SmsService());
        // background work runs at once, its results reach the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The phone's SMS service, which SmsManager asks for its subscription and carrier config. */
    public static class SmsService extends ISms.Default {
        private final IBinder binder = new Binder();

        /**
         * Returns the same Binder instance on every call.
         */
        public IBinder asBinder() {
            return binder;
        }

        /**
         * Reports subscription id 1 as the preferred one for SMS.
         */
        public int getPreferredSmsSubscription() {
            return 1;
        }

        /**
         * An empty bundle means no carrier-specific config values.
         */
        public Bundle getCarrierConfigValuesForSubscriber(int subId) {
            return new Bundle();
        }
    }

    protected void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /**
     * box is a path segment such as "inbox" or "sent". The returned id is parsed from the last
     * segment of the inserted uri, so the provider must answer with a uri ending in a number.
     */
    protected long sms(String box, String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        return Long.parseLong(resolver.insert(Uri.parse("content://sms/" + box), values).getLastPathSegment());
    }

    /** An MMS from address with an optional text and an optional media part. */
    protected long mms(int msgBox, String address, String text, String type, byte[] data, long date) throws Exception {
        ContentValues values = new ContentValues();
        values.put("msg_box", msgBox);
        // MMS dates are stored in seconds, so sub-second precision is dropped: now - 3000 ms is
        // saved as a whole second, and ReadMessage.getNewMms multiplies it back by 1000.
        values.put("date", date / 1000);
        values.put("read", 0);
        long id = Long.parseLong(resolver.insert(Uri.parse("content://mms/"), values).getLastPathSegment());
        values = new ContentValues();
        values.put("address", address);
        // The address type depends on whether msgBox is 1.
        values.put("type", msgBox == 1 ? 137 : 151);
        resolver.insert(Uri.parse("content://mms/" + id + "/addr"), values);
        // The text part is inserted before the media part, so part order is text, then media. When
        // type is non-null, data must be non-null because it is written out as is.
        if (text != null) {
            values = new ContentValues();
            values.put("ct", "text/plain");
            values.put("text", text);
            resolver.insert(Uri.parse("content://mms/" + id + "/part"), values);
        }
        if (type != null) {
            values = new ContentValues();
            values.put("ct", type);
            Uri part = resolver.insert(Uri.parse("content://mms/" + id + "/part"), values);
            try (OutputStream out = resolver.openOutputStream(part)) {
                out.write(data);
            }
        }
        return id;
    }

    /** Anna (newest), Bob, and Cara (oldest: "Cara old" received, then "Cara reply" sent). */
    protected void threeConversations() {
        // Cara's newest message is the sent one at now - 3000, which is still older than Bob's at
        // now - 2000, so the home order is Anna, Bob, Cara.
        long now = System.currentTimeMillis();
        contact("Anna Berg", "5550101");
        contact("Bob Stone", "5550102");
        contact("Cara Lind", "5550103");
        sms("inbox", "5550101", "Anna newest", now - 1000, 1);
        sms("inbox", "5550102", "Bob middle", now - 2000, 1);
        sms("inbox", "5550103", "Cara old", now - 4000, 1);
        sms("sent", "5550103", "Cara reply", now - 3000, 1);
    }

    /** The home rows as "name | last message". */
    protected List<String> homeRows() {
        List<String> home = new ArrayList<>();
        for (View row : rows(R.id.lvFragmentHome)) {
            home.add(text(row, R.id.tvHomeName) + " | " + text(row, R.id.tvHomeContent));
        }
        return home;
    }

    /** Starts the app as the launcher does and lets its first screen load. */
    protected MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the activity through create, start and resume; idle() then drains work it
        // posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by millis and runs everything that falls due.
     */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on other threads (the sending threads), idling the main looper meanwhile. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the looper between polls so
        // callbacks posted from other threads run. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The rows a list shows, headers left out. */
    protected List<View> rows(int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        // Rows are built fresh with getView(i, null, list), so rows that would be off screen are
        // included too.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so any view of the activity can be read by id.
     */
    protected String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps home row i and lets the conversation load after its slide-in delay. */
    protected List<View> openConversation(int i) {
        tapRow(R.id.lvFragmentHome, i);
        // Advances the clock by the fragment slide duration, then idles again to run what that
        // delay released.
        idleFor(activity.getResources().getInteger(R.integer.anim_duration_fragment));
        idle();
        return rows(R.id.lvContent);
    }

    /** Long-presses message i of the open conversation. */
    protected void longPress(int i) {
        ListView list = (ListView) activity.findViewById(R.id.lvContent);
        // i is offset by the header count, so i = -1 targets the last header row. The listener is
        // called directly, so one must be set on the list.
        int position = i + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, list.getItemIdAtPosition(position));
    }

    /** Taps row i (headers left out) of a list. */
    protected void tapRow(int listId, int i) {
        ListView list = (ListView) activity.findViewById(listId);
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }
}
