/*
 * Stand-in for the host's system contacts provider (ContactsContract.AUTHORITY), which Robolectric
 * does not have. It keeps raw contacts, their data rows and groups in SQLite and serves just the
 * URIs and columns the app's contact caches use; each raw contact is its own contact. Tests and
 * the start register it the way the host holds it; the app's manifest does not declare it.
 */
package host.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACT_PHOTO = 2;
    private static final int RAW_CONTACTS = 3;
    private static final int RAW_CONTACT = 4;
    private static final int DATA = 5;
    private static final int PHONES = 6;
    private static final int PHONE_LOOKUP = 7;
    private static final int GROUPS = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "groups", GROUPS);
    }

    private SQLiteOpenHelper helper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Changes made together reach the observers as one, as a provider transaction does. */
    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
    };

    private void notifyContactsChanged() {
        handler.removeCallbacks(notifier);
        handler.post(notifier);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " account_type TEXT, account_name TEXT)");
                // A contact is named by its name row, else by its first number.
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, r._id AS contact_id,"
                        + " COALESCE((SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'),"
                        + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'), '') AS display_name,"
                        + " 'lookup' || r._id AS lookup, 1 AS in_visible_group FROM raw_contacts r");
                // The contacts view above gives in_visible_group a fixed 1 and a lookup key of
                // 'lookup' plus the id. The platform provider instead derives visibility from
                // groups and builds its own opaque lookup keys.
                db.execSQL("CREATE VIEW contacts_sorted AS SELECT *, UPPER(display_name) AS sort_key FROM contacts");
                db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, c._id AS contact_id, c.display_name,"
                        + " c.lookup, d.data1, d.data2, d.data3 FROM data d JOIN contacts c ON c._id = d.raw_contact_id"
                        + " WHERE d.mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                qb.setTables("contacts_sorted");
                Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                // The platform fills these index extras with locale-aware buckets. This stub
                // builds them in indexExtras from the first character of the upper-cased display
                // name.
                if ("true".equals(uri.getQueryParameter("address_book_index_extras"))) {
                    c.setExtras(indexExtras(db, selection, selectionArgs));
                }
                return withNotification(c);
            case CONTACT_PHOTO:
                return db.rawQuery("SELECT data15 FROM data WHERE raw_contact_id = ? AND mimetype = ?",
                        new String[]{uri.getPathSegments().get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
            case RAW_CONTACTS:
                // Raw contact rows here carry only _id, contact_id and account_name. Platform
                // columns such as account_type or deleted are absent.
                qb.setTables("(SELECT _id, _id AS contact_id, account_name FROM raw_contacts)");
                return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                qb.setTables("phones");
                return withNotification(qb.query(db, projection, selection, selectionArgs, null, null, sortOrder));
            case PHONE_LOOKUP:
                qb.setTables("contacts");
                // Rows carry only the contacts view's columns. The platform's phone lookup also
                // returns the matched number.
                qb.appendWhere("_id IN (SELECT contact_id FROM phones WHERE PHONE_NUMBERS_EQUAL(data1, ?, 0))");
                return qb.query(db, projection, selection, DatabaseUtils.appendSelectionArgs(
                        new String[]{uri.getLastPathSegment()}, selectionArgs == null ? new String[0] : selectionArgs),
                        null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private Cursor withNotification(Cursor c) {
        c.setNotificationUri(getContext().getContentResolver(), ContactsContract.Contacts.CONTENT_URI);
        return c;
    }

    /** The section titles (first letters, "#" for others) and their sizes, in sort order. */
    private Bundle indexExtras(SQLiteDatabase db, String selection, String[] selectionArgs) {
        Cursor c = db.query("contacts_sorted", new String[]{"sort_key"}, selection, selectionArgs, null, null, "sort_key");
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Integer> counts = new ArrayList<>();
        while (c.moveToNext()) {
            String key = c.getString(0);
            // A name that starts with a letter opens a section under that letter, and any other
            // name falls under "#". For example, the sort keys "7UP", "ALICE" and "BOB" give the
            // titles #, A and B, each with a count of 1.
            String title = key.isEmpty() || !Character.isLetter(key.charAt(0)) ? "#" : key.substring(0, 1);
            if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) {
                titles.add(title);
                counts.add(0);
            }
            counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
        }
        c.close();
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < countArray.length; i++) {
            countArray[i] = counts.get(i);
        }
        Bundle extras = new Bundle();
        extras.putStringArray("address_book_index_titles", titles.toArray(new String[0]));
        extras.putIntArray("address_book_index_counts", countArray);
        return extras;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "data";
                break;
            case GROUPS:
                table = "groups";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A data row without raw_contact_id or mimetype is stored as given, while the platform
        // rejects it.
        long id = helper.getWritableDatabase().insert(table, "_id", values);
        notifyContactsChanged();
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deleting a raw contact deletes its data rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only a single raw contact URI can be deleted, and the selection is ignored. Rows are
        // removed at once, whereas the platform, for a caller that is not a sync adapter, only
        // marks the raw contact deleted.
        if (MATCHER.match(uri) != RAW_CONTACT) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String[] id = {uri.getLastPathSegment()};
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("data", "raw_contact_id = ?", id);
        int count = db.delete("raw_contacts", "_id = ?", id);
        notifyContactsChanged();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, while the platform updates its rows.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // The platform reports a MIME type for its URIs, but this stub gives null for each of
        // them.
        return null;
    }
}
