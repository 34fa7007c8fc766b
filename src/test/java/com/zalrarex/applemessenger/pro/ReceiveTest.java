/*
 * Tests for incoming messages from the receiver through to the screen, the stores and the alerts.
 * An SMS is built as a raw GSM deliver PDU and handed to `BroadcastSms`. An MMS arrives as a WAP
 * push notification to `BroadcastMms`, followed by a simulated download into the file the app
 * names. `ServiceSms` is driven directly to check the popup window, its notification and the
 * reply. Each test checks the phone provider, the Realm items, the home or conversation list, the
 * popup service intent, the media players created and the vibrator pattern. `playable` must run
 * before anything is received, so that the sounds can be prepared and every player is recorded in
 * `players`.
 */
package com.zalrarex.applemessenger.pro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;
import com.zalrarex.applemessenger.pro.broadcast.BroadcastMms;
import com.zalrarex.applemessenger.pro.broadcast.BroadcastSms;
import com.zalrarex.applemessenger.pro.item.ItemRealm;
import com.zalrarex.applemessenger.pro.service.ServiceSms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveTest extends AppHarness {
    /**
     * The vibration pattern every test expects whenever vibration is left on.
     */
    private static final long[] PATTERN = {0, 100, 100, 100, 200, 100, 100, 100};
    /**
     * Filled in creation order by the create listener set in `playable`; tests read the first or
     * the last entry.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** A GSM SMS-DELIVER PDU as the radio hands it over (7-bit text, plain digits). */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        // The address length counts digits, while the loop below writes half as many bytes,
        // rounded up.
        out.write(from.length());
        out.write(0x81);
        // Swaps each pair of digits into one byte, low nibble first, and pads an odd last digit
        // with F; for example "12345" gives 0x21, 0x43, 0xF5. `from` must hold digits only.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (from.charAt(i) - '0'));
        }
        // The same fixed bytes separate the address from the text length in every PDU built here.
        out.write(new byte[]{0, 0, 0x52, 0x40, 0x11, 0x21, 0x43, 0x65, 0}, 0, 9);
        // The length is the number of characters, not the number of packed bytes written after it.
        out.write(text.length());
        // Packs each 7-bit character right after the previous one and writes each full byte as it
        // fills. For "Hi": 'H' (72) waits with 7 bits; 'i' (105) shifted by 7 makes 13512, byte
        // 200 is written and 52 is left over with 6 bits. The last byte writes that 52. Characters
        // must fit in 7 bits.
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                out.write(acc & 0xFF);
            }
        }
        if (bits > 0) {
            out.write(acc);
        }
        return out.toByteArray();
    }

    private void receiveSms(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu(from, text)}).putExtra("format", "3gpp");
        // The receiver is called directly on the application context, and `idle` then runs the
        // work it posted before the test checks anything.
        new BroadcastSms().onReceive(app, intent);
        idle();
    }

    private void playable() {
        // Media info for both sources, 500 ms long with no preparation delay, lets the shadow
        // players prepare and play the custom tone or the default notification sound.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.tone), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), info);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Records every player the app creates, so tests can check which source it played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private long[] vibration() {
        // The last pattern given to the vibrator, or null if the app never vibrated.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    private RealmResults<ItemRealm> realm() {
        // All stored items in query order; tests take the last one as the message just added.
        return Realm.getInstance(app).where(ItemRealm.class).findAll();
    }

    @Test
    public void receivedSmsIsStoredListedOnTopAndAnnounced() {
        long now = System.currentTimeMillis();
        contact("Anna Berg", "5550101");
        sms("inbox", "5550102", "Old news", now - 3600000L, 1);
        // Chooses the app's own tone, so the player must use that resource rather than the default
        // sound.
        preferences.edit().putInt("key_id_sound", R.raw.tone).commit();
        playable();
        start();

        receiveSms("5550101", "Hello there");

        Cursor cursor = resolver.query(Uri.parse("content://sms/inbox"), new String[]{"address", "body"}, null, null, "date DESC");
        assertTrue(cursor.moveToFirst());
        assertEquals("5550101", cursor.getString(0));
        assertEquals("Hello there", cursor.getString(1));
        cursor.close();
        List<View> rows = rows(R.id.lvFragmentHome);
        assertEquals(2, rows.size());
        assertEquals("Anna Berg", text(rows.get(0), R.id.tvHomeName));
        assertEquals("Hello there", text(rows.get(0), R.id.tvHomeContent));
        assertEquals("Hello there", realm().get(realm().size() - 1).getBody());
        // The app starts `ServiceSms` with the sender's name from contacts, the number, the body
        // and an MMS flag.
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(ServiceSms.class.getName(), popup.getComponent().getClassName());
        assertEquals("Anna Berg", popup.getStringExtra("name"));
        assertEquals("5550101", popup.getStringExtra("number"));
        assertEquals("Hello there", popup.getStringExtra("body"));
        // The default of true makes this pass only if the extra is present and false.
        assertFalse(popup.getBooleanExtra("is_mms", true));
        assertEquals(R.raw.tone, players.get(players.size() - 1).getSourceResId());
        assertTrue(players.get(players.size() - 1).isReallyPlaying());
        assertArrayEquals(PATTERN, vibration());
        EditText search = (EditText) activity.findViewById(R.id.edtFragmentHomeSearch);
        // Typing and then clearing the search rebuilds the list from the stored items, which shows
        // that the new message was also saved, not only drawn.
        search.setText("zz");
        search.setText("");
        assertEquals(Arrays.asList("Anna Berg | Hello there", "5550102 | Old news"), homeRows());

        // a chosen sound that can't be played is left out
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.tone), new IOException());
        // The message is still stored and listed first, so a failing sound does not stop the rest
        // of the handling.
        receiveSms("5550101", "Still there?");
        assertEquals("Anna Berg | Still there?", homeRows().get(0));
    }

    @Test
    public void smsWhileClosedIsKeptWithTheDefaultToneAndOnlyTheDefaultAppSavesIt() {
        // Receiving with the activity_run flag off and vibration disabled; the message must still
        // reach Realm without any activity running.
        preferences.edit().putBoolean("activity_run", false).putBoolean("vibrate", false).commit();
        playable();

        receiveSms("5550101", "First");
        assertEquals("First", realm().get(0).getBody());
        // With no sound chosen, the default notification sound is played, and nothing vibrates.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, players.get(0).getSourceUri());
        assertTrue(players.get(0).isReallyPlaying());
        assertNull(vibration());

        // Once another package is the default SMS app, the provider still holds only the first
        // SMS; with sound off, no second player is created.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("other");
        preferences.edit().putBoolean("sound", false).commit();
        receiveSms("5550101", "Second");
        Cursor cursor = resolver.query(Uri.parse("content://sms/"), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertEquals(1, players.size());
    }

    /**
     * Writes one field byte, the text as bytes and a closing zero.
     */
    private static void header(ByteArrayOutputStream out, int field, String text) {
        out.write(field);
        out.write(text.getBytes(), 0, text.length());
        out.write(0);
    }

    /**
     * A body part with content type, location name and raw data.
     */
    private static PduPart part(String type, String name, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes());
        part.setContentLocation(name.getBytes());
        part.setData(data);
        return part;
    }

    /** An MMS as the phone delivers it: the MMSC's notification by WAP push, then the download it asks for. */
    private void receiveMms(String from, String text, byte[] image) throws Exception {
        // Both the location and the transaction id include `nanoTime`, so each call's download
        // request can be told apart from an earlier one.
        String location = "http://localhost/mms/" + System.nanoTime();
        ByteArrayOutputStream notification = new ByteArrayOutputStream();
        notification.write(new byte[]{(byte) 0x8C, (byte) 0x82}, 0, 2);
        header(notification, 0x98, "T" + System.nanoTime());
        notification.write(new byte[]{(byte) 0x8D, (byte) 0x92}, 0, 2);
        header(notification, 0x83, location);
        // expires in an hour, personal, 4 KB
        notification.write(new byte[]{(byte) 0x88, 4, (byte) 0x81, 2, 0x0E, 0x10, (byte) 0x8A, (byte) 0x80, (byte) 0x8E, 2, 0x10, 0}, 0, 12);
        String sender = from + "/TYPE=PLMN";
        // The length byte covers exactly what `header` writes next: one token byte, the sender and
        // the closing zero. For "5550103/TYPE=PLMN" (17 chars) that is 19.
        notification.write(new byte[]{(byte) 0x89, (byte) (sender.length() + 2)}, 0, 2);
        // address-present token, then the address
        header(notification, 0x80, sender);
        ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
        // Clearing the recorded download request first means the wait below can only end on the
        // request made for this notification.
        phone.clearLastDownloadedMultimediaMessageParams();
        new BroadcastMms().onReceive(app, new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").putExtra("data", notification.toByteArray()));
        // The download is requested after `onReceive` returns, so the test polls until the app
        // asks SmsManager to fetch the location.
        waitFor(() -> phone.getLastDownloadedMultimediaMessageParams() != null);
        assertEquals(location, phone.getLastDownloadedMultimediaMessageParams().getLocationUrl());

        // the MMS service downloads the message into the app's file and reports it done
        SendReq conf = new SendReq();
        conf.setFrom(new EncodedStringValue(from));
        conf.addTo(new EncodedStringValue("5550100"));
        conf.setDate(System.currentTimeMillis() / 1000);
        PduBody body = new PduBody();
        body.addPart(part("image/png", "image.png", image));
        PduPart textPart = part("text/plain", "text.txt", text.getBytes());
        textPart.setCharset(106);
        body.addPart(textPart);
        conf.setBody(body);
        byte[] pdu = new PduComposer(app, conf).make();
        pdu[1] = (byte) 0x84;
        // The app names the target file in the "file_path" extra of the intent it wraps for the
        // download result, and the composed PDU is written there before that intent is fired.
        PendingIntent downloaded = phone.getLastDownloadedMultimediaMessageParams().getDownloadedIntent();
        try (FileOutputStream out = new FileOutputStream(shadowOf(downloaded).getSavedIntent().getStringExtra("file_path"))) {
            out.write(pdu);
        }
        // Firing the download intent with RESULT_OK tells the app the file is ready to be read.
        downloaded.send(app, Activity.RESULT_OK, null);
    }

    /** the MMS of the phone's inbox, with the text of its text part */
    private List<String> inboxMms() {
        List<String> texts = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.parse("content://mms/inbox"), new String[]{"_id"}, null, null, null)) {
            while (cursor.moveToNext()) {
                try (Cursor part = resolver.query(Uri.parse("content://mms/part"), new String[]{"text"}, "mid=" + cursor.getLong(0) + " AND ct='text/plain'", null, null)) {
                    texts.add(part.moveToFirst() ? part.getString(0) : null);
                }
            }
        }
        return texts;
    }

    @Test
    public void receivedMmsIsStoredWhileClosedAndAnnounced() throws Exception {
        // The app is marked as not running, and the custom tone is chosen.
        preferences.edit().putBoolean("activity_run", false).putInt("key_id_sound", R.raw.tone).commit();
        playable();
        contact("Bob Stone", "5550103");

        receiveMms("5550103", "See this", new byte[]{1, 2, 3});
        // vibrating is the last thing the app does with it
        waitFor(() -> vibration() != null);

        assertEquals(Collections.singletonList("See this"), inboxMms());
        RealmResults<ItemRealm> items = realm();
        // A single Realm item holds the text as body and the image's content type.
        assertEquals(1, items.size());
        assertEquals("See this", items.get(0).getBody());
        assertEquals("image/png", items.get(0).getTypeMMS());
        Intent popup = shadowOf(app).getNextStartedService();
        // The default of false makes this pass only if the extra is present and true.
        assertTrue(popup.getBooleanExtra("is_mms", false));
        assertEquals("Bob Stone", popup.getStringExtra("name"));
        assertEquals("5550103", popup.getStringExtra("number"));
        assertEquals(R.raw.tone, players.get(0).getSourceResId());
        assertArrayEquals(PATTERN, vibration());
    }

    @Test
    public void mmsWhileTheConversationIsOpenShowsThereAndIsAnnounced() throws Exception {
        // Sound is off here, so `playable` is not needed and only vibration is checked.
        preferences.edit().putBoolean("sound", false).commit();
        sms("inbox", "5550103", "Photo coming", System.currentTimeMillis() - 60000L, 1);
        start();
        // Opening the first conversation shows its one earlier SMS; the MMS should be added below
        // it.
        assertEquals(1, openConversation(0).size());

        receiveMms("5550103", "Here", new byte[]{1, 2, 3});
        waitFor(() -> rows(R.id.lvContent).size() == 2);

        assertEquals(Collections.singletonList("Here"), inboxMms());
        // The new second row shows the image panel for an incoming message, and the home list's
        // first row now shows the MMS text.
        assertEquals(View.VISIBLE, rows(R.id.lvContent).get(1).findViewById(R.id.rlImageYou).getVisibility());
        assertEquals("image/png", realm().get(realm().size() - 1).getTypeMMS());
        assertEquals("Here", text(rows(R.id.lvFragmentHome).get(0), R.id.tvHomeContent));
        Intent popup = shadowOf(app).getNextStartedService();
        assertTrue(popup.getBooleanExtra("is_mms", false));
        assertEquals("5550103", popup.getStringExtra("number"));
        assertArrayEquals(PATTERN, vibration());
    }

    /**
     * The view added last to the window manager, or null when none is attached; tests read null as
     * the popup having been closed.
     */
    private View popup() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /**
     * The extras `ServiceSms` reads; name, number and body are fixed, while the message id, thread
     * id and MMS flag change from test to test.
     */
    private Intent popupIntent(long id, long threadId, boolean mms) {
        return new Intent(app, ServiceSms.class).putExtra("name", "Anna Berg").putExtra("number", "5550101")
                .putExtra("body", "Are you there?").putExtra("_id", id).putExtra("uri_photo", "")
                .putExtra("thread_id", threadId).putExtra("is_mms", mms);
    }

    @Test
    public void popupShowsTheMessageAndRepliesBySms() throws Exception {
        preferences.edit().putBoolean("activity_run", false).commit();
        // A real provider row is used, so the popup's effect on its read flag can be checked.
        long id = sms("inbox", "5550101", "Are you there?", System.currentTimeMillis(), 0);
        Cursor cursor = resolver.query(Uri.parse("content://sms/" + id), new String[]{"thread_id"}, null, null, null);
        cursor.moveToFirst();
        long threadId = cursor.getLong(0);
        cursor.close();

        // The service is created and started directly, without any broadcast.
        Robolectric.buildService(ServiceSms.class, popupIntent(id, threadId, false)).create().startCommand(0, 1);
        idle();

        View popup = popup();
        assertNotNull(popup);
        assertTrue(popup.isAttachedToWindow());
        assertEquals("Anna Berg", text(popup, R.id.tvLayoutName));
        assertEquals("Are you there?", text(popup, R.id.tvLayoutContent));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service also posts a notification under id 2419, titled with the sender's name.
        Notification notification = shadowOf(notifications).getNotification(2419);
        assertEquals("Anna Berg", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Tapping the reply field marks the message read in the provider and cancels that
        // notification.
        popup.findViewById(R.id.edtTabText).performClick();
        idle();
        cursor = resolver.query(Uri.parse("content://sms/" + id), new String[]{"read"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        assertNull(shadowOf(notifications).getNotification(2419));

        ((EditText) popup.findViewById(R.id.edtTabText)).setText("On my way");
        // Sending goes through a multipart send to the sender's number, which the test waits for;
        // the reply is stored in Realm with type 2 and the popup is removed.
        popup.findViewById(R.id.tvTabTextSend).performClick();
        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5550101", sent.getDestinationAddress());
        assertEquals(Collections.singletonList("On my way"), sent.getParts());
        assertEquals("On my way", realm().get(0).getBody());
        assertEquals(2, realm().get(0).getType());
        assertNull(popup());
    }

    @Test
    public void popupClosesByButtonOrAfterTenSecondsAndNamesAnMms() {
        ServiceController<ServiceSms> service = Robolectric.buildService(ServiceSms.class, popupIntent(1, 1, true)).create().startCommand(0, 1);
        // With the MMS flag set, the popup shows fixed text instead of the body.
        assertEquals("This is a message mms", text(popup(), R.id.tvLayoutContent));
        popup().findViewById(R.id.imLayoutClose).performClick();
        assertNull(popup());

        // A second start for thread 2, on the same service, after the first popup was closed by
        // its button.
        service.withIntent(popupIntent(1, 2, false)).startCommand(0, 2);
        // the notification leads to the newest message's thread
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2419);
        assertEquals(2, shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("thread_id", -1));
        // The popup is still shown after 9 s and gone by 10 s, so it closes by itself at some
        // point in that last second.
        idleFor(9000);
        assertNotNull(popup());
        idleFor(1000);
        assertNull(popup());
    }
}
