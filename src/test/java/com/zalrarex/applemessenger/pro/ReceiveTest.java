package com.zalrarex.applemessenger.pro;

import android.app.Notification;
import android.app.NotificationManager;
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
import java.util.ArrayList;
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
    private static final long[] PATTERN = {0, 100, 100, 100, 200, 100, 100, 100};
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** A GSM SMS-DELIVER PDU as the radio hands it over (7-bit text, plain digits). */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (from.charAt(i) - '0'));
        }
        out.write(new byte[]{0, 0, 0x52, 0x40, 0x11, 0x21, 0x43, 0x65, 0}, 0, 9);
        out.write(text.length());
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
        new BroadcastSms().onReceive(app, intent);
        idle();
    }

    private void playable() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.tone), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), info);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private long[] vibration() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    private RealmResults<ItemRealm> realm() {
        return Realm.getInstance(app).where(ItemRealm.class).findAll();
    }

    @Test
    public void receivedSmsIsStoredListedOnTopAndAnnounced() {
        long now = System.currentTimeMillis();
        contact("Anna Berg", "5550101");
        sms("inbox", "5550102", "Old news", now - 3600000L, 1);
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
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(ServiceSms.class.getName(), popup.getComponent().getClassName());
        assertEquals("Anna Berg", popup.getStringExtra("name"));
        assertEquals("5550101", popup.getStringExtra("number"));
        assertEquals("Hello there", popup.getStringExtra("body"));
        assertFalse(popup.getBooleanExtra("is_mms", true));
        assertEquals(R.raw.tone, players.get(players.size() - 1).getSourceResId());
        assertTrue(players.get(players.size() - 1).isReallyPlaying());
        assertArrayEquals(PATTERN, vibration());
    }

    @Test
    public void smsWhileClosedIsKeptWithTheDefaultToneAndOnlyTheDefaultAppSavesIt() {
        preferences.edit().putBoolean("activity_run", false).putBoolean("vibrate", false).commit();
        playable();

        receiveSms("5550101", "First");
        assertEquals("First", realm().get(0).getBody());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, players.get(0).getSourceUri());
        assertTrue(players.get(0).isReallyPlaying());
        assertNull(vibration());

        ShadowTelephony.ShadowSms.setDefaultSmsPackage("other");
        preferences.edit().putBoolean("sound", false).commit();
        receiveSms("5550101", "Second");
        Cursor cursor = resolver.query(Uri.parse("content://sms/"), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertEquals(1, players.size());
    }

    @Test
    public void receivedMmsIsStoredWhileClosedAndAnnounced() throws Exception {
        preferences.edit().putBoolean("activity_run", false).putInt("key_id_sound", R.raw.tone).commit();
        playable();
        contact("Bob Stone", "5550103");
        mms(1, "5550103", null, "image/png", new byte[]{1, 2, 3}, System.currentTimeMillis());

        new BroadcastMms().onReceive(app, new Intent("MMS_RECEIVED"));
        idle();

        RealmResults<ItemRealm> items = realm();
        assertEquals(1, items.size());
        assertEquals("", items.get(0).getBody());
        assertEquals("image/png", items.get(0).getTypeMMS());
        Intent popup = shadowOf(app).getNextStartedService();
        assertTrue(popup.getBooleanExtra("is_mms", false));
        assertEquals("Bob Stone", popup.getStringExtra("name"));
        assertEquals("5550103", popup.getStringExtra("number"));
        assertEquals(R.raw.tone, players.get(0).getSourceResId());
        assertArrayEquals(PATTERN, vibration());
    }

    private View popup() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private Intent popupIntent(long id, long threadId, boolean mms) {
        return new Intent(app, ServiceSms.class).putExtra("name", "Anna Berg").putExtra("number", "5550101")
                .putExtra("body", "Are you there?").putExtra("_id", id).putExtra("uri_photo", "")
                .putExtra("thread_id", threadId).putExtra("is_mms", mms);
    }

    @Test
    public void popupShowsTheMessageAndRepliesBySms() throws Exception {
        preferences.edit().putBoolean("activity_run", false).commit();
        long id = sms("inbox", "5550101", "Are you there?", System.currentTimeMillis(), 0);
        Cursor cursor = resolver.query(Uri.parse("content://sms/" + id), new String[]{"thread_id"}, null, null, null);
        cursor.moveToFirst();
        long threadId = cursor.getLong(0);
        cursor.close();

        Robolectric.buildService(ServiceSms.class, popupIntent(id, threadId, false)).create().startCommand(0, 1);
        idle();

        View popup = popup();
        assertNotNull(popup);
        assertTrue(popup.isAttachedToWindow());
        assertEquals("Anna Berg", text(popup, R.id.tvLayoutName));
        assertEquals("Are you there?", text(popup, R.id.tvLayoutContent));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(2419);
        assertEquals("Anna Berg", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        popup.findViewById(R.id.edtTabText).performClick();
        idle();
        cursor = resolver.query(Uri.parse("content://sms/" + id), new String[]{"read"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        assertNull(shadowOf(notifications).getNotification(2419));

        ((EditText) popup.findViewById(R.id.edtTabText)).setText("On my way");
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
        assertEquals("This is a message mms", text(popup(), R.id.tvLayoutContent));
        popup().findViewById(R.id.imLayoutClose).performClick();
        assertNull(popup());

        service.withIntent(popupIntent(1, 1, false)).startCommand(0, 2);
        idleFor(9000);
        assertNotNull(popup());
        idleFor(1000);
        assertNull(popup());
    }
}
