/*
 * Serves the calls, view_calls, multiparty_calls, multiparty_call_members and numbers data of the
 * rcs.db database, opened through RcsDatabaseHelper, to ContentResolver callers. Each operation
 * matches the URI against URI_MATCHER to choose a table or a single row, and throws for any URI
 * that operation does not handle. Writes to calls also notify view_calls, because the view reads
 * the calls table. The ID route on the numbers authority goes through queryByNumber and
 * getSingleAddressId. That route can insert a numbers row while answering a query.
 */
package com.zenrimex.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import com.zenrimex.provider.JusTexContract.CallsContract;
import com.zenrimex.provider.JusTexContract.MultipartyCallMembersContract;
import com.zenrimex.provider.JusTexContract.MultipartyCallsContract;
import com.zenrimex.provider.JusTexContract.NumbersContract;
import com.zenrimex.provider.JusTexContract.ViewCallsContract;

import java.util.List;

public class JusTexProvider extends ContentProvider {

    /**
     * Made in onCreate. Every query, insert, delete and update gets its database from it, so none
     * of them may run before onCreate.
     */
    private RcsDatabaseHelper dbHelper;

    private static final String[] ID_PROJECTION = new String[] {
            NumbersContract._ID
    };

    /**
     * Match codes returned by URI_MATCHER. Only their being distinct matters to the switches
     * below.
     */
    private static final int NUMBERS = 5;
    private static final int NUMBER = 6;
    private static final int NUMBER_ID = 7;
    private static final int CALL = 10;
    private static final int CALLS = 11;
    private static final int VIEW_CALLS = 14;
    private static final int MULTIPARTY_CALLS = 33;
    private static final int MULTIPARTY_CALL_MEMBERS = 34;
    private static final String AUTHORITY_NUMBERS = "justex_numbers";

    private static final String NUMBERS_TABLE = "numbers";
    private static final String CALLS_TABLE = "calls";
    private static final String VIEW_CALLS_TABLE = "view_calls";
    private static final String MULTIPARTY_CALLS_TABLE = "multiparty_calls";
    private static final String MULTIPARTY_CALL_MEMBERS_TABLE = "multiparty_call_members";


    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY_NUMBERS, NUMBERS_TABLE, NUMBERS);
        URI_MATCHER.addURI(AUTHORITY_NUMBERS, "numbers/#", NUMBER);
        URI_MATCHER.addURI(AUTHORITY_NUMBERS, "ID", NUMBER_ID);
        URI_MATCHER.addURI("justex_calls", "calls/#", CALL);
        URI_MATCHER.addURI("justex_calls", "calls", CALLS);
        URI_MATCHER.addURI("justex_view_calls", "view_calls", VIEW_CALLS);
        URI_MATCHER.addURI("justex_multiparty_calls", "multiparty_calls", MULTIPARTY_CALLS);
        URI_MATCHER.addURI("justex_multiparty_call_members", "multiparty_call_members", MULTIPARTY_CALL_MEMBERS);
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening the database. The helper opens it on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new RcsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;

        // The caller's selection and arguments pass straight to SQLiteQueryBuilder. Only the
        // single-row cases add a where clause of their own.
        switch (URI_MATCHER.match(uri)) {
            case CALLS:
                qb.setTables(CALLS_TABLE);
                c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case VIEW_CALLS:
                qb.setTables(VIEW_CALLS_TABLE);
                c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CALL: {
                qb.setTables(CALLS_TABLE);
                // Restricts the result to the row whose _id is the last path segment, so calls/42
                // reads _id 42. The caller's selection is ANDed on; the id goes first among the
                // arguments because the appended where comes first in the built SQL.
                qb.appendWhere(CallsContract._ID + "=?");
                c = qb.query(
                        db,
                        projection,
                        selection,
                        DatabaseUtils.appendSelectionArgs(new String[] { uri.getLastPathSegment() },
                                selectionArgs == null ? new String[0] : selectionArgs),
                        null,
                        null,
                        sortOrder);
                break;
            }
            case MULTIPARTY_CALLS:
                qb.setTables(MULTIPARTY_CALLS_TABLE);
                c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case NUMBERS:
                qb.setTables(NUMBERS_TABLE);
                c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case NUMBER: {
                qb.setTables(NUMBERS_TABLE);
                // This is the same id restriction as in the CALL case, applied to the numbers
                // table, so numbers/3 reads _id 3.
                qb.appendWhere(NumbersContract._ID + "=?");
                c = qb.query(
                        db,
                        projection,
                        selection,
                        DatabaseUtils.appendSelectionArgs(new String[] { uri.getLastPathSegment() },
                                selectionArgs == null ? new String[0] : selectionArgs),
                        null,
                        null,
                        sortOrder);
                break;
            }
            case NUMBER_ID:
                // Only the first "number" value is used. A URI without that parameter makes get(0)
                // throw. The caller's projection, selection and sort order are ignored.
                List<String> numbers = uri.getQueryParameters("number");
                c = queryByNumber(numbers.get(0));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (c != null) {
            // Lets the cursor be told to refresh when notifyChange is called for this URI, as
            // insertRow, delete and update do.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
        Uri rowUri = null;
        // Runs the insert under the provider's own identity rather than the binder caller's. The
        // finally block restores the caller's identity even when insertRow throws.
        long origId = Binder.clearCallingIdentity();
        try {
        	rowUri = insertRow(uri, initialValues);
        } finally {
            Binder.restoreCallingIdentity(origId);
        }
        return rowUri;
    }

    private Uri insertRow(Uri uri, ContentValues initialValues) {
        Uri insertedUri;
        String table;

        switch (URI_MATCHER.match(uri)) {
            case NUMBERS: table = NUMBERS_TABLE; break;
            case CALLS: table = CALLS_TABLE; break;
            case MULTIPARTY_CALLS: table = MULTIPARTY_CALLS_TABLE; break;
            case MULTIPARTY_CALL_MEMBERS: table = MULTIPARTY_CALL_MEMBERS_TABLE; break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = dbHelper.getWritableDatabase().insert(table, null, initialValues);
        // SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT ids start at 1. Any value
        // of 0 or below therefore means no row was written.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        if (table.equals(CALLS_TABLE)) {
            insertedUri = ContentUris.withAppendedId(CallsContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(CallsContract.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(ViewCallsContract.CONTENT_URI, null);
        } else if (table.equals(MULTIPARTY_CALLS_TABLE)) {
            insertedUri = ContentUris.withAppendedId(MultipartyCallsContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(MultipartyCallsContract.CONTENT_URI, null);
        } else if (table.equals(MULTIPARTY_CALL_MEMBERS_TABLE)) {
            insertedUri = ContentUris.withAppendedId(MultipartyCallMembersContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(MultipartyCallMembersContract.CONTENT_URI, null);
        } else {
            insertedUri = null;
        }

        // This is a second notification, for the new row's own URI, on top of the table-level
        // notification sent above.
        if (insertedUri != null) {
            getContext().getContentResolver().notifyChange(insertedUri, null);
        }
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = 0;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case CALLS:
                // Deleting calls rows also fires the database triggers that remove the matching
                // multiparty_calls rows and their members. Only calls and view_calls are notified
                // here.
                count = db.delete(CALLS_TABLE, selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(CallsContract.CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(ViewCallsContract.CONTENT_URI, null);
                }
                break;
            case MULTIPARTY_CALLS:
                count = db.delete(MULTIPARTY_CALLS_TABLE, selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(MultipartyCallsContract.CONTENT_URI, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifications go out only when count is above 0, so a delete that matches nothing stays
        // silent.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case NUMBERS:
                count = db.update(NUMBERS_TABLE, values, selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            case NUMBER: {
                // The id from the URI is ANDed in front of the caller's selection. For example,
                // numbers/3 with selection "is_black=1" updates where (_id = 3) AND (is_black=1).
                // parseId throws when the last segment is not a number.
                count = db.update(NUMBERS_TABLE, values,
                        DatabaseUtils.concatenateWhere(NumbersContract._ID + " = " + ContentUris.parseId(uri), selection), selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            case CALL: {
                // NumbersContract._ID and CallsContract._ID both resolve to the BaseColumns "_id"
                // column, so this restricts the update to the calls row named in the URI.
                count = db.update(CALLS_TABLE, values,
                        DatabaseUtils.concatenateWhere(NumbersContract._ID + " = " + ContentUris.parseId(uri), selection), selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(CallsContract.CONTENT_URI, null);
                    getContext().getContentResolver().notifyChange(ViewCallsContract.CONTENT_URI, null);
                }
                break;
            } 
            // Returns a count of 0 without touching the database.
            case MULTIPARTY_CALLS:
                break;
            case MULTIPARTY_CALL_MEMBERS:
                count = db.update(MULTIPARTY_CALL_MEMBERS_TABLE, values, selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(MultipartyCallMembersContract.CONTENT_URI, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    private Cursor queryByNumber(String number) {
        // The id comes from getSingleAddressId as a long, so it is written into the selection
        // directly rather than bound as an argument.
        long id = getSingleAddressId(number);
        return dbHelper.getReadableDatabase().query(NUMBERS_TABLE, ID_PROJECTION,
                NumbersContract._ID + " = " + id, null, null, null, null);
    }

    /**
     * Gets the numbers ID, inserting a new row when no number matches.
     *
     * @return numbers ID
     */
    private long getSingleAddressId(String number) {
        // The number matches a row on exact text, or when the platform's PHONE_NUMBERS_EQUAL
        // function judges the stored number equal to it. The number is passed once for each
        // placeholder.
        String selection = "number=?" + " OR PHONE_NUMBERS_EQUAL(number, ?, 0)";
        String[] selectionArgs = new String[] {number, number};

        Cursor cursor = null;
        long retVal = -1L;
        try {
            cursor = dbHelper.getReadableDatabase().query(
                    NUMBERS_TABLE,
                    ID_PROJECTION,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);

            // When there is no match, a row holding only the number is inserted, and its new _id
            // (or -1 if the insert fails) is returned. With several matches, the first row's _id
            // wins.
            if (cursor.getCount() == 0) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("number", number);

                retVal = dbHelper.getWritableDatabase().insert(NUMBERS_TABLE, "number", contentValues);
                Log.d("JusTexProvider", "getSingleAddressId: insert new numbers for " + number + ", _id=" + retVal);
            } else if (cursor.moveToFirst()) {
                retVal = cursor.getLong(cursor.getColumnIndexOrThrow(NumbersContract._ID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }
}
