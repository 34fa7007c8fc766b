/*
 * Reads conversations, messages, MMS parts and contact details from the phone's SMS, MMS and
 * contacts providers through the ContentResolver. Thread and message queries resolve an address
 * first, then look up the contact's name and photo for it with getContact. getNewSms and getNewMms
 * each return only the newest row of their table, or null when the table is empty. The static
 * helpers fetch the bytes of an MMS image or audio part by its message id without needing an
 * instance.
 */
package com.zalrarex.applemessenger.pro.read.mesage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.android.mms.pdu_alt.PduHeaders;
import com.zalrarex.applemessenger.pro.item.GetNewSms;
import com.zalrarex.applemessenger.pro.item.ItemThreadMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ReadMessage {
    private Context context;
    /**
     * Columns are read back by position with getLong(n) and getString(n), so reordering an array
     * means changing every index that reads it.
     */
    private static final String[] COL_THREAD = {"_id", "date", "recipient_ids", "snippet", "read", "has_attachment"};
    private static final String[] COL_SMS = {"_id", "thread_id", "address", "body", "date", "read", "type", "status"};
    private static final String[] COL_MMS = {"_id", "thread_id", "date", "read", "msg_box"};
    private static final String[] COL_CONTACT = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};

    public ReadMessage(Context context) {
        this.context = context;
    }

    /**
     * Pages over conversations newest first, covering cursor positions start up to end (end
     * exclusive). When data runs out, a null is appended as an end marker and the loop stops. For
     * example, with 3 threads, (0, 5) gives 3 items and then null, and (3, 5) gives just [null]. A
     * null cursor also yields [null].
     */
    public ArrayList<ItemThreadMessage> arrThreadMessage(int start, int end) {
        ArrayList<ItemThreadMessage> arrThread = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                COL_THREAD, null, null, "date DESC");
        for (int i = start; i < end; i++) {
            if (cursor == null || !cursor.moveToPosition(i)) {
                // no more threads
                arrThread.add(null);
                break;
            }
            long threadId = cursor.getLong(0);
            long date = cursor.getLong(1);
            String recipientIds = cursor.getString(2);
            String body = cursor.getString(3);
            int read = cursor.getInt(4);
            int hasAttach = cursor.getInt(5);
            if (body == null) body = "";

            String number = "";
            if (recipientIds != null && !recipientIds.trim().isEmpty()) {
                // recipient_ids is a space-separated list of canonical address ids; only the first
                // is resolved, so a group thread shows its first member.
                number = getAddress(recipientIds.trim().split(" ")[0]);
            }
            String[] contact = getContact(number);
            arrThread.add(new ItemThreadMessage(number, body, contact[0], contact[1], date, read, threadId, hasAttach, false));
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrThread;
    }

    public GetNewSms getNewSms() {
        GetNewSms getNewSms = null;
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/"), COL_SMS, null, null, "date DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String number = cursor.getString(2);
                String[] contact = getContact(number);
                // Arguments follow COL_SMS indices: 0 is id, 4 is date, 1 is thread_id, 5 is read,
                // 6 is type, 7 is status. The photo uri (contact[1]) comes before the name
                // (contact[0]), and the MMS type is "" for SMS.
                getNewSms = new GetNewSms(number, cursor.getString(3), contact[1], contact[0], "",
                        cursor.getLong(0), cursor.getLong(4), cursor.getLong(1),
                        cursor.getInt(5), cursor.getInt(6), cursor.getInt(7));
            }
            cursor.close();
        }
        return getNewSms;
    }

    /**
     * Uses the newest MMS. Its type is that of the first part that is not application/smil, and
     * its body is the first non-null text/plain part, or "" when there is none.
     */
    public GetNewSms getNewMms() {
        GetNewSms getNewSms = null;
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/"), COL_MMS, null, null, "date DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                String number = getMmsAddress(id);
                String[] contact = getContact(number);
                String body = "";
                String typeMMS = null;
                Cursor cursorPart = context.getContentResolver().query(Uri.parse("content://mms/part"),
                        new String[]{"ct", "text"}, "mid=" + id, null, null);
                if (cursorPart != null) {
                    while (cursorPart.moveToNext()) {
                        String type = cursorPart.getString(0);
                        if (typeMMS == null && !"application/smil".equals(type)) {
                            typeMMS = type;
                        }
                        if (body.isEmpty() && "text/plain".equals(type) && cursorPart.getString(1) != null) {
                            body = cursorPart.getString(1);
                        }
                    }
                    cursorPart.close();
                }
                // The MMS date column is in seconds, so it is scaled to milliseconds here: a
                // stored 1700000000 becomes 1700000000000.
                getNewSms = new GetNewSms(number, body, contact[1], contact[0], typeMMS,
                        id, cursor.getLong(2) * 1000, cursor.getLong(1),
                        cursor.getInt(3), cursor.getInt(4), 0);
            }
            cursor.close();
        }
        return getNewSms;
    }

    public static Bitmap getMmsImg(Context context, long mmsId) {
        byte[] data = readPart(context, mmsId, "image");
        // Returns null when the message has no image part or decoding fails.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] LoadRaw(Context context, long mmsId) {
        return readPart(context, mmsId, "audio");
    }

    // bytes of the first part of the mms whose content type starts with type, null when none
    private static byte[] readPart(Context context, long mmsId, String type) {
        // Matching is by prefix, so "image" finds image/png or image/gif, and "audio" finds
        // audio/mpeg.
        long partId = getPartId(context, mmsId, type);
        if (partId == -1) {
            return null;
        }
        byte[] data = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse("content://mms/part/" + partId));
            if (inputStream != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                inputStream.close();
                data = outputStream.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    // id of the first part of the mms whose content type starts with type, -1 when none
    private static long getPartId(Context context, long mmsId, String type) {
        long partId = -1;
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/part"),
                new String[]{"_id", "ct"}, "mid=" + mmsId, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String ct = cursor.getString(1);
                if (ct != null && ct.startsWith(type)) {
                    partId = cursor.getLong(0);
                    break;
                }
            }
            cursor.close();
        }
        return partId;
    }

    /**
     * Looks up one canonical address by id; an unknown id or a null address gives "".
     */
    private String getAddress(String recipientId) {
        String address = "";
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"),
                new String[]{"address"}, "_id = " + recipientId, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                address = cursor.getString(0);
            }
            cursor.close();
        }
        return address;
    }

    /**
     * Takes the first FROM and first TO address of the MMS. When FROM is missing or is the
     * "insert-address-token" placeholder, the TO address is used instead, and with neither the
     * result is "".
     */
    private String getMmsAddress(long id) {
        String from = null;
        String to = null;
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"),
                new String[]{"address", "type"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(1);
                if (type == PduHeaders.FROM && from == null) {
                    from = cursor.getString(0);
                } else if (type == PduHeaders.TO && to == null) {
                    to = cursor.getString(0);
                }
            }
            cursor.close();
        }
        // a sent mms has no real from address
        if (from == null || from.equals("insert-address-token")) {
            from = to;
        }
        if (from == null) from = "";
        return from;
    }

    // name and photo uri of the contact with this number, "" when unknown
    private String[] getContact(String number) {
        // Index 0 holds the display name and index 1 the photo uri. Each stays "" when the number
        // is empty, no contact matches, or the column is null.
        String[] contact = {"", ""};
        if (number == null || number.isEmpty()) {
            return contact;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, COL_CONTACT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getString(0) != null) contact[0] = cursor.getString(0);
                if (cursor.getString(1) != null) contact[1] = cursor.getString(1);
            }
            cursor.close();
        }
        return contact;
    }
}
