// Stand-in for the phone's SMS/MMS (Telephony) and contacts (ContactsContract) providers, kept in one SQLite database.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class PhoneProvider extends ContentProvider {
    private static final String DATABASE = "phone.db";

    // index = sms type / mms msg_box of the path
    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    private static final int SMS = 1;
    private static final int SMS_BOX = 2;
    private static final int SMS_ID = 3;
    private static final int MMS = 4;
    private static final int MMS_BOX = 5;
    private static final int MMS_ID = 6;
    private static final int MMS_PART = 7;
    private static final int MMS_ADDR = 8;
    private static final int PARTS = 9;
    private static final int PART_ID = 10;
    private static final int CONVERSATIONS = 11;
    private static final int CONVERSATION_ID = 12;
    private static final int CANONICAL_ADDRESSES = 13;
    private static final int THREAD_ID = 14;
    private static final int PHONES = 15;
    private static final int PHONE_LOOKUP = 16;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // the first child that fits a path segment wins, so words go before "#" and "#" before "*"
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "*", SMS_BOX);
        MATCHER.addURI("sms", "*/#", SMS_ID);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "part", PARTS);
        MATCHER.addURI("mms", "part/#", PART_ID);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "#/part", MMS_PART);
        MATCHER.addURI("mms", "#/addr", MMS_ADDR);
        MATCHER.addURI("mms", "*", MMS_BOX);
        MATCHER.addURI("mms", "*/#", MMS_ID);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
        MATCHER.addURI("mms-sms", "conversations/#", CONVERSATION_ID);
        MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL_ADDRESSES);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
    }

    // every message as (thread_id, date in ms, snippet, read, attachment)
    private static final String MESSAGES = "SELECT thread_id, date, body AS snippet, read, 0 AS attachment FROM sms"
            + " UNION ALL SELECT thread_id, date * 1000,"
            + " IFNULL((SELECT text FROM part WHERE mid = pdu._id AND ct = 'text/plain' ORDER BY seq, _id LIMIT 1), ''),"
            + " read,"
            + " EXISTS (SELECT 1 FROM part WHERE mid = pdu._id AND ct NOT IN ('text/plain', 'application/smil'))"
            + " FROM pdu";

    // snippet is a bare column next to the one MAX(): SQLite takes it from the newest message
    private static final String THREADS = "(SELECT threads._id AS _id, m.last_date AS date, m.message_count AS message_count,"
            + " threads.recipient_ids AS recipient_ids, m.snippet AS snippet, 0 AS snippet_cs,"
            + " CASE WHEN m.unread > 0 THEN 0 ELSE 1 END AS read, 0 AS error,"
            + " CASE WHEN m.attachments > 0 THEN 1 ELSE 0 END AS has_attachment, 0 AS type, 0 AS archived"
            + " FROM threads JOIN (SELECT thread_id, MAX(date) AS last_date, COUNT(*) AS message_count, snippet,"
            + " SUM(read = 0) AS unread, SUM(attachment) AS attachments"
            + " FROM (" + MESSAGES + ") GROUP BY thread_id) AS m ON m.thread_id = threads._id)";

    /**
     * Each contact has exactly one phone row, whose _id is also its contact_id and, as text, its
     * lookup key; the contacts provider keeps separate ids for data rows, contacts and lookup
     * keys.
     */
    private static final String PHONE_ROWS = "(SELECT _id, _id AS contact_id, display_name, data1, photo_uri,"
            + " photo_uri AS photo_thumb_uri, CAST(_id AS TEXT) AS lookup FROM contacts)";

    // shared by the instances of every authority
    private static Store store;
    private static String storePath;

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        synchronized (PhoneProvider.class) {
            String path = getContext().getDatabasePath(DATABASE).getPath();
            if (store == null || !path.equals(storePath)) {
                store = new Store(getContext());
                storePath = path;
            }
            return store.getWritableDatabase();
        }
    }

    /**
     * Always null, whereas the phone's SMS and MMS providers return a MIME type for the uris they
     * serve.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = db();
        switch (MATCHER.match(uri)) {
            // These rows come from THREADS, where error, type, archived and snippet_cs are always
            // 0, whereas the phone's threads table keeps these values per thread.
            case CONVERSATIONS:
                return db.query(THREADS, projection, selection, selectionArgs, null, null,
                        sortOrder == null ? "date DESC" : sortOrder);
            case THREAD_ID:
                List<String> recipients = uri.getQueryParameters("recipient");
                MatrixCursor threadCursor = new MatrixCursor(new String[]{"_id"});
                if (!recipients.isEmpty()) {
                    threadCursor.addRow(new Object[]{getOrCreateThreadId(db, recipients)});
                }
                return threadCursor;
            case PHONES:
                return db.query(PHONE_ROWS, projection, selection, selectionArgs, null, null, sortOrder);
            // Matches only numbers that are equal once spaces and dashes are removed, so
            // +15551234567 does not find 5551234567; the contacts provider's phone lookup compares
            // numbers loosely.
            case PHONE_LOOKUP:
                String number = uri.getLastPathSegment().replace(" ", "").replace("-", "");
                String lookup = "(SELECT _id, display_name, CAST(_id AS TEXT) AS lookup, photo_uri,"
                        + " photo_uri AS photo_thumb_uri, data1 AS number FROM contacts"
                        + " WHERE REPLACE(REPLACE(data1, ' ', ''), '-', '') = " + DatabaseUtils.sqlEscapeString(number) + ")";
                return db.query(lookup, projection, selection, selectionArgs, null, null, sortOrder);
        }
        String[] target = target(uri);
        if (target == null) {
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
        if (sortOrder == null && (target[0].equals("sms") || target[0].equals("pdu"))) {
            sortOrder = "date DESC";
        }
        return db.query(target[0], projection, DatabaseUtils.concatenateWhere(target[1], selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = db();
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        List<String> path = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case SMS:
                return insertSms(db, values, 0);
            case SMS_BOX:
                int type = SMS_BOXES.indexOf(path.get(0));
                return type > 0 ? insertSms(db, values, type) : null;
            case MMS:
                return insertMms(db, values, 0);
            case MMS_BOX:
                int box = MMS_BOXES.indexOf(path.get(0));
                return box > 0 ? insertMms(db, values, box) : null;
            case MMS_PART:
                return insertPart(db, values, Long.parseLong(path.get(0)));
            case MMS_ADDR:
                return insertAddr(db, values, Long.parseLong(path.get(0)));
            case PHONES:
                long id = db.insert("contacts", null, values);
                return id < 0 ? null : Uri.parse("content://com.android.contacts/data/" + id);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        if (target == null) {
            return 0;
        }
        return db().update(target[0], values, DatabaseUtils.concatenateWhere(target[1], selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        if (MATCHER.match(uri) == CONVERSATION_ID) {
            String where = DatabaseUtils.concatenateWhere("thread_id = " + uri.getLastPathSegment(), selection);
            return db.delete("sms", where, selectionArgs) + deleteMms(db, where, selectionArgs);
        }
        String[] target = target(uri);
        if (target == null) {
            return 0;
        }
        String where = DatabaseUtils.concatenateWhere(target[1], selection);
        if (target[0].equals("pdu")) {
            return deleteMms(db, where, selectionArgs);
        } else if (target[0].equals("part")) {
            return deleteParts(db, where, selectionArgs);
        }
        return db.delete(target[0], where, selectionArgs);
    }

    // data of content://mms/part/{id}, in a file named by the part id
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != PART_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = partFile(ContentUris.parseId(uri));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    // table and row filter of a uri that stands for plain rows, null for the others
    private String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case SMS:
                return new String[]{"sms", null};
            case SMS_BOX:
                int type = SMS_BOXES.indexOf(path.get(0));
                return type > 0 ? new String[]{"sms", "type = " + type} : null;
            case SMS_ID:
                return new String[]{"sms", "_id = " + uri.getLastPathSegment()};
            case MMS:
                return new String[]{"pdu", null};
            case MMS_BOX:
                int box = MMS_BOXES.indexOf(path.get(0));
                return box > 0 ? new String[]{"pdu", "msg_box = " + box} : null;
            case MMS_ID:
                return new String[]{"pdu", "_id = " + uri.getLastPathSegment()};
            case PARTS:
                return new String[]{"part", null};
            case PART_ID:
                return new String[]{"part", "_id = " + uri.getLastPathSegment()};
            case MMS_PART:
                return new String[]{"part", "mid = " + path.get(0)};
            case MMS_ADDR:
                return new String[]{"addr", "msg_id = " + path.get(0)};
            case CANONICAL_ADDRESSES:
                return new String[]{"canonical_addresses", null};
            case PHONES:
                return new String[]{"contacts", null};
        }
        return null;
    }

    private Uri insertSms(SQLiteDatabase db, ContentValues values, int type) {
        if (!values.containsKey("type")) {
            values.put("type", type > 0 ? type : 1);
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        // like the phone, messages outside the inbox are read
        if (!values.containsKey("read") && !Integer.valueOf(1).equals(values.getAsInteger("type"))) {
            values.put("read", 1);
        }
        Long threadId = values.getAsLong("thread_id");
        String address = values.getAsString("address");
        if ((threadId == null || threadId == 0) && !TextUtils.isEmpty(address)) {
            values.put("thread_id", getOrCreateThreadId(db, Collections.singletonList(address)));
        }
        long id = db.insert("sms", null, values);
        return id < 0 ? null : Uri.parse("content://sms/" + id);
    }

    private Uri insertMms(SQLiteDatabase db, ContentValues values, int box) {
        if (box > 0) {
            values.put("msg_box", box);
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis() / 1000);
        }
        if (!values.containsKey("read") && !Integer.valueOf(1).equals(values.getAsInteger("msg_box"))) {
            values.put("read", 1);
        }
        Long threadId = values.getAsLong("thread_id");
        if (threadId != null && (threadId <= 0 || threadId == Long.MAX_VALUE)) {
            // no thread yet: the addresses give it
            values.putNull("thread_id");
        }
        long id = db.insert("pdu", null, values);
        return id < 0 ? null : Uri.parse("content://mms/" + id);
    }

    private Uri insertPart(SQLiteDatabase db, ContentValues values, long messageId) {
        values.put("mid", messageId);
        long id = db.insert("part", null, values);
        if (id < 0) {
            return null;
        }
        String type = values.getAsString("ct");
        if (!"text/plain".equals(type) && !"application/smil".equals(type)) {
            ContentValues data = new ContentValues();
            data.put("_data", partFile(id).getPath());
            db.update("part", data, "_id = " + id, null);
        }
        return Uri.parse("content://mms/part/" + id);
    }

    private Uri insertAddr(SQLiteDatabase db, ContentValues values, long messageId) {
        values.put("msg_id", messageId);
        long id = db.insert("addr", null, values);
        if (id < 0) {
            return null;
        }
        // an mms without thread joins the thread of its first other party: the sender in the inbox, else a recipient
        String address = values.getAsString("address");
        boolean from = Integer.valueOf(137).equals(values.getAsInteger("type"));
        Cursor cursor = db.rawQuery("SELECT msg_box FROM pdu WHERE _id = " + messageId + " AND thread_id IS NULL", null);
        if (cursor.moveToFirst() && (cursor.getInt(0) == 1) == from
                && !TextUtils.isEmpty(address) && !address.equals("insert-address-token")) {
            ContentValues thread = new ContentValues();
            thread.put("thread_id", getOrCreateThreadId(db, Collections.singletonList(address)));
            db.update("pdu", thread, "_id = " + messageId, null);
        }
        cursor.close();
        return Uri.parse("content://mms/" + messageId + "/addr/" + id);
    }

    private int deleteMms(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor cursor = db.query("pdu", new String[]{"_id"}, where, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            deleteParts(db, "mid = " + id, null);
            db.delete("addr", "msg_id = " + id, null);
        }
        cursor.close();
        return db.delete("pdu", where, whereArgs);
    }

    private int deleteParts(SQLiteDatabase db, String where, String[] whereArgs) {
        Cursor cursor = db.query("part", new String[]{"_id"}, where, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            partFile(cursor.getLong(0)).delete();
        }
        cursor.close();
        return db.delete("part", where, whereArgs);
    }

    // thread of this set of addresses (recipient_ids = sorted canonical address ids), created when missing
    private long getOrCreateThreadId(SQLiteDatabase db, List<String> addresses) {
        db.beginTransaction();
        try {
            TreeSet<Long> ids = new TreeSet<>();
            for (String address : addresses) {
                // Addresses match only as identical strings, so +15551234567 and 5551234567 get
                // different threads, whereas the phone compares phone numbers loosely here.
                long addressId = firstLong(db, "SELECT _id FROM canonical_addresses WHERE address = ?", address);
                if (addressId < 0) {
                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    addressId = db.insert("canonical_addresses", null, values);
                }
                ids.add(addressId);
            }
            String recipientIds = TextUtils.join(" ", ids);
            long threadId = firstLong(db, "SELECT _id FROM threads WHERE recipient_ids = ?", recipientIds);
            if (threadId < 0) {
                ContentValues values = new ContentValues();
                values.put("recipient_ids", recipientIds);
                threadId = db.insert("threads", null, values);
            }
            db.setTransactionSuccessful();
            return threadId;
        } finally {
            db.endTransaction();
        }
    }

    private long firstLong(SQLiteDatabase db, String sql, String arg) {
        Cursor cursor = db.rawQuery(sql, new String[]{arg});
        long value = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return value;
    }

    private File partFile(long partId) {
        return new File(new File(getContext().getFilesDir(), "parts"), String.valueOf(partId));
    }

    private static class Store extends SQLiteOpenHelper {
        Store(Context context) {
            super(context, DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                    + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, body TEXT, service_center TEXT,"
                    + " subject TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, protocol INTEGER,"
                    + " reply_path_present INTEGER, creator TEXT, sub_id INTEGER DEFAULT -1)");
            db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                    + " sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER,"
                    + " v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER,"
                    + " tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
                    + " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0,"
                    + " m_id TEXT, text_only INTEGER DEFAULT 0, creator TEXT, sub_id INTEGER DEFAULT -1)");
            db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                    + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                    + " ctt_t TEXT, _data TEXT, text TEXT)");
            db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
                    + " address TEXT, type INTEGER, charset INTEGER)");
            db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)");
            db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT,"
                    + " photo_uri TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
