/*
 * Robolectric tests drive the messaging activity through addressing, composing and sending SMS and
 * MMS, then check list rows, status icons, the home list and the Realm records that result. Before
 * each test, a content provider is registered in place of the media store; it serves files that
 * the tests write into the app cache dir, so picked attachments resolve to real bytes. The
 * shadowed SmsManager captures each outgoing message. Tests wait until a message is captured, then
 * fire its sent PendingIntent themselves to play the radio's report. Each test seeds contacts and
 * messages before calling start().
 */
package com.zalrarex.applemessenger.pro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrarex.applemessenger.pro.item.ItemRealm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class SendTest extends AppHarness {
    /**
     * Captures the parameters of the last multipart text and multimedia sends; recipient() waits
     * on them, smsSent() fires and clears them, and the MMS tests read their sent intent.
     */
    private ShadowSmsManager radio;

    /** The phone's media store: cache dir files by the uri's last segment, with their size. */
    public static class Media extends ContentProvider {
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with a single one-value row holding the file's byte length, so
            // callers must project exactly one column; a file that was never written reports
            // length 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{file(uri).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opening a file that pick() did not write throws FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override // scan_file: the file keeps its path
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever method is named, the answer carries Uri.fromFile of the path given as arg
            // under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining operations do nothing: insert yields null, delete and update report zero
         * rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The phone's media store. */
    @Before
    public void setUpRadio() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        radio = shadowOf(SmsManager.getDefault());
    }

    /**
     * Idles after setText so the activity's reactions to the new text, such as contact filtering
     * and recipient parsing, run before the next assertion.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Writes a small PNG (size 0) or size bytes of sound to the file. */
    private static void write(File file, int size) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            if (size > 0) {
                out.write(new byte[size]);
            } else {
                // Size 0 yields a real 8×6 PNG that image decoders can read; any positive size
                // writes that many zero bytes instead.
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Taps a media button and answers its request with a media store file. */
    private void pick(int button, String name, int size) throws Exception {
        // The file is written before the click because the activity, once it gets the result,
        // queries its size and opens it through Media. receiveResult sends RESULT_OK with the
        // content uri back under the request code of the intent the click started.
        write(new File(app.getCacheDir(), name), size);
        click(button);
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/file/" + name)));
        idle();
    }

    private View lastRow(int listId) {
        List<View> rows = rows(listId);
        // Sent messages are appended, so the last row is the newest one.
        return rows.get(rows.size() - 1);
    }

    /** The status icon of a sent message row, 0 when hidden. */
    private static int status(View row) {
        ImageView icon = (ImageView) row.findViewById(R.id.imContentStatus);
        // The resource id is read only while the icon is visible; a hidden icon gives 0, which the
        // tests treat as a sent message.
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    /** Waits for the radio to get an SMS; returns its recipient. */
    private String recipient() throws Exception {
        // Sending happens off the main thread, so this polls until the shadow holds parameters.
        // Because smsSent() clears them, each call waits for the next send.
        waitFor(() -> radio.getLastSentMultipartTextMessageParams() != null);
        return radio.getLastSentMultipartTextMessageParams().getDestinationAddress();
    }

    private String sendSms(String text) throws Exception {
        type(R.id.edtTabText, text);
        click(R.id.tvTabTextSend);
        return recipient();
    }

    /** The radio reports the last SMS sent. */
    private void smsSent() throws Exception {
        // Clearing comes before send() so that recipient() waits for a fresh send. Firing the
        // first sent intent is what the activity treats as the report for that part: it marks the
        // row sent and moves on to the next recipient.
        PendingIntent sent = radio.getLastSentMultipartTextMessageParams().getSentIntents().get(0);
        radio.clearLastSentMultipartTextMessageParams();
        sent.send();
        idle();
    }

    private RealmResults<ItemRealm> stored() {
        // Filters on the thread id the activity currently shows, so the result follows whichever
        // conversation is open.
        return Realm.getInstance(app).where(ItemRealm.class).equalTo("threadId", activity.getThreadId()).findAll();
    }

    @Test
    public void newMessageListsFiltersAndPicksContactsAndLoadsTheirThread() throws Exception {
        // a group thread first: thread ids differ from address ids
        resolver.query(Uri.parse("content://mms-sms/threadID?recipient=5550102&recipient=5550199"), null, null, null, null).close();
        contact("Anna Berg", "555-0101");
        contact("Bob Stone", "5550102");
        sms("inbox", "5550101", "Lunch?", System.currentTimeMillis() - 3600000L, 1);
        sms("inbox", "5550102", "Hey", System.currentTimeMillis() - 7200000L, 1);
        start();

        // The number "555-0101" is listed as 5550101, with the dash removed.
        click(R.id.imTabNewSms);
        List<View> rows = rows(R.id.listViewContact);
        assertEquals(2, rows.size());
        assertEquals("Anna Berg", text(rows.get(0), R.id.tvItemContactName));
        assertEquals("5550101", text(rows.get(0), R.id.tvItemContactNumber));

        // Text before the last comma ("5550199") is a finished recipient; only the part after it
        // ("bo") filters contacts, leaving one match.
        type(R.id.edtTabNewContact, "5550199,bo");
        rows = rows(R.id.listViewContact);
        assertEquals(1, rows.size());
        assertEquals("Bob Stone", text(rows.get(0), R.id.tvItemContactName));
        click(R.id.imTabNewContact);
        assertEquals(2, rows(R.id.listViewContact).size());
        ListView messages = (ListView) activity.findViewById(R.id.listViewMessage);
        assertSame(messages, messages.getChildAt(0).getParent());

        type(R.id.edtTabNewContact, "");
        // With the field empty, tapping a contact writes its name followed by a comma.
        tapRow(R.id.listViewContact, 0);
        assertEquals("Anna Berg,", text(R.id.edtTabNewContact));

        // Typing message text resolves the recipients: the name becomes its number, and that
        // number's one inbox message is shown.
        type(R.id.edtTabText, "Hi");
        assertEquals(Arrays.asList("5550101"), activity.getNumber());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listViewMessage).getVisibility());
        rows = rows(R.id.listViewMessage);
        assertEquals(1, rows.size());
        assertEquals("Lunch?", text(rows.get(0), R.id.tvItemMessageYou));

        // the history shown follows the recipient
        type(R.id.edtTabNewContact, "Bob Stone,");
        type(R.id.edtTabText, "Hi!");
        assertEquals("Hey", text(rows(R.id.listViewMessage).get(0), R.id.tvItemMessageYou));
        assertEquals(1, rows(R.id.listViewMessage).size());
        // 5550199 only shares the group thread created above and has no thread of its own, so no
        // history is shown.
        type(R.id.edtTabNewContact, "5550199,");
        type(R.id.edtTabText, "Hi");
        assertEquals(0, rows(R.id.listViewMessage).size());
    }

    @Test
    public void recipientsAreResolvedToNumbersAndSentToInTurn() throws Exception {
        contact("Bob Stone", "5550102");
        start();
        click(R.id.imTabNewSms);

        // Five entries yield three numbers: two typed numbers, one contact name resolved to its
        // number, and "Nobody", which matches no contact and is dropped.
        type(R.id.edtTabNewContact, "5550101,+4471234,Bob Stone,Nobody,");
        // Recipients are sent one at a time: only the first is sent at once, and each later one
        // waits for the previous report.
        assertEquals("5550101", sendSms("Hi all"));
        assertEquals(Arrays.asList("5550101", "+4471234", "5550102"), activity.getNumber());
        smsSent();
        assertEquals("+4471234", recipient());
        smsSent();
        assertEquals("5550102", recipient());
        // Each recipient gets the whole body as a single part.
        assertEquals(Arrays.asList("Hi all"), radio.getLastSentMultipartTextMessageParams().getParts());
        smsSent();
        // One row per recipient, each shown as sent once its report has fired.
        assertEquals(3, rows(R.id.listViewMessage).size());
        for (View row : rows(R.id.listViewMessage)) {
            assertEquals(0, status(row));
        }

        // leaving the field closes the last recipient with a comma
        type(R.id.edtTabNewContact, "5550104");
        // Focus must enter and then leave the field for the trailing comma to be added.
        activity.findViewById(R.id.edtTabNewContact).requestFocus();
        activity.findViewById(R.id.edtTabText).requestFocus();
        assertEquals("5550104,", text(R.id.edtTabNewContact));
        type(R.id.edtTabText, "a");
        assertEquals(Arrays.asList("5550104"), activity.getNumber());
        // empty places between commas are no recipients
        type(R.id.edtTabNewContact, ",5550105,,");
        type(R.id.edtTabText, "b");
        assertEquals(Arrays.asList("5550105"), activity.getNumber());
    }

    @Test
    public void sendsAnSmsShowsItPendingThenSentAndMovesItsRowToTheTop() throws Exception {
        long now = System.currentTimeMillis();
        contact("Anna Berg", "5550101");
        sms("inbox", "5550101", "Lunch?", now - 7200000L, 1);
        sms("inbox", "5550103", "Code 4711", now - 3600000L, 1);
        start();
        // The home list is newest first: the 1-hour-old message from 5550103, which has no
        // contact, is above the 2-hour-old one.
        assertEquals("5550103", text(rows(R.id.lvFragmentHome).get(0), R.id.tvHomeName));
        click(R.id.imTabNewSms);
        type(R.id.edtTabNewContact, "Anna Berg,");

        View count = activity.findViewById(R.id.tvCountText);
        // %79s pads to 79 characters and %80s to 80. The counter stays hidden at 79 and shows "80"
        // at 80, so the threshold lies between the two.
        type(R.id.edtTabText, String.format("%79s", "x"));
        assertEquals(View.GONE, count.getVisibility());
        type(R.id.edtTabText, String.format("%80s", "x"));
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("80", text(R.id.tvCountText));

        assertEquals("5550101", sendSms("See you at noon"));
        assertEquals("See you at noon", text(lastRow(R.id.listViewMessage), R.id.tvItemMessageMe));
        assertEquals(R.drawable.ic_loading, status(lastRow(R.id.listViewMessage)));

        smsSent();
        assertEquals(0, status(lastRow(R.id.listViewMessage)));
        // After the report, the conversation moves to the top of the home list with the sent body
        // as its preview.
        View top = rows(R.id.lvFragmentHome).get(0);
        assertEquals("Anna Berg", text(top, R.id.tvHomeName));
        assertEquals("See you at noon", text(top, R.id.tvHomeContent));
        // The thread holds the received message and the sent one, with the sent one at index 1.
        assertEquals(2, stored().size());
        assertEquals("See you at noon", stored().get(1).getBody());
    }

    @Test
    public void attachesAPhotoSendsItAsMmsAndMarksItFailedWithoutAnMmsBroadcast() throws Exception {
        start();
        click(R.id.imTabNewSms);
        type(R.id.edtTabNewContact, "5550101,");
        type(R.id.edtTabText, "Look");
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult started = null;
        // The request codes in button order are 1, 3, 4, 5 and 2. The loop ends on the camera
        // button, so started holds the camera intent.
        int[] buttons = {R.id.imTabMediaImage, R.id.imTabMediaSound, R.id.imTabMediaGif, R.id.imTabMediaRecord, R.id.imTabMediaCamera};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            started = screen.getNextStartedActivityForResult();
            assertEquals(new int[]{1, 3, 4, 5, 2}[i], started.requestCode);
        }
        Intent camera = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app stores its photo where it was asked to
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0);
        // The result carries no data, so the activity must read the photo from the EXTRA_OUTPUT
        // path it chose itself.
        screen.receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        ImageView preview = (ImageView) activity.findViewById(R.id.imTabMediaPreview);
        assertEquals(View.VISIBLE, preview.getVisibility());

        click(R.id.tvTabTextSend);
        // A captured multimedia send shows that the message went as MMS, and sending clears the
        // preview.
        waitFor(() -> radio.getLastSentMultimediaMessageParams() != null);
        assertEquals(View.GONE, preview.getVisibility());
        View row = lastRow(R.id.listViewMessage);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlImageMe).getVisibility());
        assertEquals("Look", text(row, R.id.tvItemMessageMe));
        assertEquals(R.drawable.ic_loading, status(row));
        // No MMS sent broadcast is fired here, so once 20 s pass the row turns to the error icon.
        idleFor(20000);
        assertEquals(R.drawable.ic_error, status(lastRow(R.id.listViewMessage)));
    }

    @Test
    public void sentMessagesOfAConversationTurnFromPendingToSent() throws Exception {
        sms("inbox", "5550101", "Lunch?", System.currentTimeMillis() - 3600000L, 1);
        start();
        tapRow(R.id.lvFragmentHome, 0);
        // Gives the conversation time to load its one inbox message.
        idleFor(1000);
        assertEquals(1, rows(R.id.lvContent).size());

        // an SMS is sent once the radio reports it
        assertEquals("5550101", sendSms("Fine"));
        assertEquals(R.drawable.ic_loading, status(lastRow(R.id.lvContent)));
        smsSent();
        assertEquals(0, status(lastRow(R.id.lvContent)));

        // an MMS whose broadcast comes within 20 s is sent, and stored
        pick(R.id.imTabMediaImage, "a.png", 0);
        click(R.id.tvTabTextSend);
        waitFor(() -> radio.getLastSentMultimediaMessageParams() != null);
        // Firing the sent intent inside the 20 s window still leaves the row pending. Only once
        // the window closes is the list reloaded: three rows, the last one sent, stored with type
        // image/jpeg even though a PNG was picked.
        radio.getLastSentMultimediaMessageParams().getSentIntent().send();
        idle();
        assertEquals(R.drawable.ic_loading, status(lastRow(R.id.lvContent)));
        idleFor(20000);
        assertEquals(3, rows(R.id.lvContent).size());
        assertEquals(0, status(lastRow(R.id.lvContent)));
        assertEquals(3, stored().size());
        assertEquals("image/jpeg", stored().get(2).getTypeMMS());
    }

    @Test
    public void aMessageJustSentInAConversationCanBeDeleted() throws Exception {
        threeConversations();
        start();
        openConversation(2);
        sendSms("Cara sent now");
        smsSent();
        // After sending, the home list's top row shows the conversation with the new message in
        // the "name | body" form.
        assertEquals("Cara Lind | Cara sent now", homeRows().get(0));

        // Row 2 is the just-sent message; afterwards the thread keeps two records.
        longPress(2);
        click(R.id.tvDelContent);
        assertEquals("Cara reply", text(lastRow(R.id.lvContent), R.id.tvItemMessageMe));
        assertEquals(2, stored().size());
        // Deleting also removes the message from the system SMS provider, not only from the list
        // and Realm.
        try (Cursor cursor = resolver.query(Uri.parse("content://sms"), null, "body = 'Cara sent now'", null, null)) {
            assertEquals(0, cursor.getCount());
        }
        activity.onBackPressed();
        // The conversation's preview falls back to its previous message, and the conversation
        // stays at the top.
        assertEquals(Arrays.asList("Cara Lind | Cara reply", "Anna Berg | Anna newest", "Bob Stone | Bob middle"), homeRows());
    }

    @Test
    public void soundsOver300KbAreRefused() throws Exception {
        start();
        click(R.id.imTabNewSms);
        ImageView preview = (ImageView) activity.findViewById(R.id.imTabMediaPreview);
        // 20000 bytes is within the limit, and a sound shows the generic sound icon as its
        // preview.
        pick(R.id.imTabMediaRecord, "voice.amr", 20000);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(R.drawable.ic_sound, shadowOf(preview.getDrawable()).getCreatedFromResId());

        // 400000 bytes is over 300 KB and is refused with a toast. The attachment accepted before
        // is dropped as well, leaving the preview gone and empty.
        pick(R.id.imTabMediaSound, "song.mp3", 400000);
        assertEquals("Larger file size 300kb", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, preview.getVisibility());
        assertNull(preview.getDrawable());
    }
}
