/*
 * Robolectric tests that drive the call-log content provider through ContentResolver. They cover
 * insert, query, update and delete on calls, the joined calls view, multiparty call rows, number
 * lookup and blacklisting, a schema upgrade, and the rejection of deletes on numbers. Each test
 * inserts its own rows with the insertCall and count helpers.
 */
package com.zenrimex.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenrimex.provider.JusTexContract.CallsContract;
import com.zenrimex.provider.JusTexContract.MultipartyCallMembersContract;
import com.zenrimex.provider.JusTexContract.MultipartyCallsContract;
import com.zenrimex.provider.JusTexContract.NumbersContract;
import com.zenrimex.provider.JusTexContract.ViewCallsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JusTexProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Every call row uses the same type, begin time, duration and incoming flag. Only the peer,
     * status and read flag vary, and the method returns the new row's URI.
     */
    private Uri insertCall(String peer, int status, int isRead) {
        ContentValues values = new ContentValues();
        values.put("peer_number", peer);
        values.put("type", 1);
        values.put("status", status);
        values.put("begin_time", 1000L);
        values.put("duration", 30);
        values.put("is_read", isRead);
        values.put("is_incoming", 1);
        return resolver.insert(CallsContract.CONTENT_URI, values);
    }

    private int count(Uri uri, String selection, String... args) {
        // An empty varargs becomes null selection args, so a selection with no placeholders is
        // passed unchanged. The cursor is closed in finally even if getCount throws.
        Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void callsInsertQueryUpdateDeleteAndTrigger() {
        // This builds one call with a multiparty row named "team" and a member, all linked by
        // call_id.
        Uri call = insertCall("1001", 3, 0);
        long id = ContentUris.parseId(call);
        ContentValues party = new ContentValues();
        party.put("call_id", id);
        party.put("name", "team");
        resolver.insert(MultipartyCallsContract.CONTENT_URI, party);
        ContentValues member = new ContentValues();
        member.put("call_id", id);
        member.put("number", "1002");
        resolver.insert(MultipartyCallMembersContract.CONTENT_URI, member);

        // The view row for this id carries both the call's peer_number and the multiparty name, so
        // the view joins the two tables.
        Cursor view = resolver.query(ViewCallsContract.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(id)}, null);
        assertTrue(view.moveToFirst());
        assertEquals("1001", view.getString(view.getColumnIndexOrThrow("peer_number")));
        assertEquals("team", view.getString(view.getColumnIndexOrThrow("name")));
        view.close();

        ContentValues read = new ContentValues();
        read.put("is_read", 1);
        // An update through the row's own URI affects exactly one row. The view reflects the new
        // is_read value.
        assertEquals(1, resolver.update(call, read, null, null));
        assertEquals(1, count(ViewCallsContract.CONTENT_URI, "is_read=?", "1"));

        assertEquals(1, resolver.delete(CallsContract.CONTENT_URI, "_id=?", new String[]{String.valueOf(id)}));
        // Deleting the call also removes its multiparty row, even though that table was never
        // deleted from directly.
        assertEquals(0, count(MultipartyCallsContract.CONTENT_URI, null));
        assertEquals(0, count(CallsContract.CONTENT_URI, null));
    }

    @Test
    public void singleRowQueryBindsIdBeforeSelectionArguments() {
        insertCall("1001", 3, 0);
        Uri second = insertCall("1002", 3, 0);
        // The row URI's id and the caller's is_read=? argument must both bind. A matching is_read
        // gives 1 row and a non-matching one gives 0, which checks the id comes before the
        // selection arguments.
        assertEquals(1, count(second, "is_read=?", "0"));
        assertEquals(0, count(second, "is_read=?", "1"));
    }

    @Test
    public void numberLookupOrCreateAndBlacklist() {
        Context context = RuntimeEnvironment.getApplication();
        int id = NumbersContract.getNumberId(context, "13800000000");
        // A second lookup of the same number returns the same id, so getNumberId creates a row
        // only the first time.
        assertEquals(id, NumbersContract.getNumberId(context, "13800000000"));
        assertFalse(NumbersContract.isBlackNumber(context, "13800000000"));

        ContentValues black = new ContentValues();
        black.put("is_black", 1);
        // Blacklisting is an update of is_black through the number's row URI. isBlackNumber and a
        // filtered row query then both report it.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(NumbersContract.CONTENT_URI, id), black, null, null));
        assertTrue(NumbersContract.isBlackNumber(context, "13800000000"));
        assertEquals(1, count(ContentUris.withAppendedId(NumbersContract.CONTENT_URI, id), "is_black=?", "1"));

        ContentValues plain = new ContentValues();
        plain.put("number", "555");
        // A direct insert on the numbers URI yields no row URI, and the test then expects two rows
        // in the table.
        assertNull(resolver.insert(NumbersContract.CONTENT_URI, plain));
        assertEquals(2, count(NumbersContract.CONTENT_URI, null));
    }

    @Test
    public void upgradeMakesTheSchemaAnew() {
        insertCall("1001", 3, 0);
        RcsDatabaseHelper helper = new RcsDatabaseHelper(RuntimeEnvironment.getApplication());
        // A 1 to 2 upgrade on the live database leaves the calls table empty. The inserts and the
        // view still work afterwards.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, count(CallsContract.CONTENT_URI, null));
        insertCall("1002", 3, 0);
        assertEquals(1, count(ViewCallsContract.CONTENT_URI, null));
        helper.close();
    }

    /**
     * A delete on the numbers URI must throw IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void deleteOnNumbersIsRejected() {
        resolver.delete(NumbersContract.CONTENT_URI, null, null);
    }
}
