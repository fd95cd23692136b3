/*
 * Creates and versions rcs.db for JusTexProvider. onCreate builds the tables, then the view_calls
 * view that joins calls to multiparty_calls, then two delete triggers that cascade removals.
 * Deleting a calls row removes the multiparty_calls rows pointing at it, and that deletion in turn
 * removes their members. onUpgrade drops the tables and the view and reruns onCreate, so an
 * upgrade discards all stored rows.
 */
package com.zenrimex.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RcsDatabaseHelper extends SQLiteOpenHelper {

    public RcsDatabaseHelper(Context context) {
        // The database is version 1. onUpgrade runs only when this number rises above the version
        // stored in an existing file.
        super(context, "rcs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /* Numbers table */
        createNumbersTable(db);
        /* Calls table */
        createCallsTable(db);
        /* MultipartyCalls table */
        createMultipartyCallsTable(db);
        /* MultipartyCallMembers table */
        createMultipartyCallMembersTable(db);

        /* Contact tables */
        createContactsTable(db);
        // These contact and group tables are created here, but JusTexProvider matches no URI for
        // them.
        createGroupsTable(db);
        createContactGroupsTable(db);
        createContactDataTable(db);
        createGroupDataTable(db);
        createMimetypesTable(db);

        // The view and the triggers come last because their SQL names calls and multiparty_calls,
        // which must already exist.
        createViewCallsView(db);
        createCallsDeleteTrigger(db);
        createMultipartyCallsDeleteTrigger(db);
    }

    /**
     * number is plain TEXT with no unique constraint. Keeping one row per number relies on
     * getSingleAddressId checking before it inserts.
     */
    private void createNumbersTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE numbers ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "number TEXT,"
                        + "is_black INTEGER,"
                        + "rcs_capability INTEGER,"
                        + "attribution TEXT"
                        + ");");
    }

    private void createCallsTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE calls ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "peer_number TEXT,"
                        + "type INTEGER,"
                        + "status INTEGER,"
                        + "begin_time INTEGER,"
                        + "end_time INTEGER,"
                        + "duration INTEGER,"
                        + "is_read INTEGER,"
                        + "is_incoming INTEGER"
                        + ");");
    }

    private void createMultipartyCallsTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE multiparty_calls ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "call_id INTEGER,"
                        + "name TEXT,"
                        + "organizer_number TEXT,"
                        + "chairman_number TEXT,"
                        + "owner_number TEXT"
                        + ");");
    }

    /**
     * call_id holds a calls _id, the same value multiparty_calls.call_id holds. The members delete
     * trigger matches on it.
     */
    private void createMultipartyCallMembersTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE multiparty_call_members ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "call_id INTEGER,"
                        + "number TEXT,"
                        + "status INTEGER,"
                        + "begin_time INTEGER,"
                        + "end_time INTEGER,"
                        + "duration INTEGER"
                        + ");");
    }

    private void createContactsTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE contacts ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "sys_contact_id INTEGER,"
                        + "times_contacted INTEGER,"
                        + "last_time_contacted INTEGER,"
                        + "last_time_updated INTEGER,"
                        + "rcs_capability INTEGER,"
                        + "is_black INTEGER,"
                        + "display_name TEXT,"
                        + "section_key_alt TEXT,"
                        + "pinyin_key_alt TEXT,"
                        + "search_key_alt TEXT,"
                        + "sort_key_alt INTEGER"
                        + ");");
    }

    private void createGroupsTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE groups ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name TEXT,"
                        + "parent_group_id INTEGER,"
                        + "pinyin_key_alt TEXT,"
                        + "search_key_alt TEXT,"
                        + "sort_key_alt INTEGER"
                        + ");");
    }

    private void createContactGroupsTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE contact_groups ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "sys_contact_id INTEGER,"
                        + "group_id INTEGER"
                        + ");");
    }

    private void createContactDataTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE contact_data ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "contact_id INTEGER,"
                        + "mime_type_id INTEGER,"
                        + "data1 TEXT,"
                        + "data2 TEXT,"
                        + "data3 TEXT,"
                        + "data4 TEXT,"
                        + "data5 TEXT"
                        + ");");
    }

    private void createGroupDataTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE group_data ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "group_id INTEGER,"
                        + "mime_type_id INTEGER,"
                        + "data1 TEXT,"
                        + "data2 TEXT,"
                        + "data3 TEXT,"
                        + "data4 TEXT,"
                        + "data5 TEXT"
                        + ");");
    }

    private void createMimetypesTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE mimetypes ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "mime_type TEXT"
                        + ");");
    }

    private void createViewCallsView(SQLiteDatabase db) {
        // The LEFT OUTER JOIN keeps every call. A call with no multiparty_calls row has null
        // multiparty_call_id, name, organizer_number and chairman_number. Both tables have an _id
        // column, so calls._id is qualified, and the multiparty id is renamed to
        // multiparty_call_id.
        db.execSQL("CREATE VIEW view_calls AS SELECT "
                + "calls._id,"
                + "peer_number,"
                + "type,"
                + "status,"
                + "begin_time,"
                + "end_time,"
                + "duration,"
                + "is_read,"
                + "is_incoming,"
                + "multiparty_calls._id AS multiparty_call_id,"
                + "name,"
                + "organizer_number,"
                + "chairman_number "
                + " FROM calls"
                + " LEFT OUTER JOIN multiparty_calls ON "
                + "calls._id = multiparty_calls.call_id"
                + ";");
    }

    private void createCallsDeleteTrigger(SQLiteDatabase db) {
        // Example: deleting calls row 7 deletes the multiparty_calls rows whose call_id is 7.
        // Those deletions fire the members trigger below.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS "
                + "calls_delete_multiparty_calls_on_delete"
                + " AFTER DELETE ON calls"
                + " BEGIN"
                + " DELETE FROM multiparty_calls"
                + " WHERE multiparty_calls.call_id = OLD._id;"
                + "END;");
    }

    private void createMultipartyCallsDeleteTrigger(SQLiteDatabase db) {
        // This matches members on OLD.call_id, the calls id, not on the multiparty_calls row's own
        // _id. Continuing the example, it removes the members whose call_id is 7.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS "
                + "multiparty_calls_delete_members_on_delete"
                + " AFTER DELETE ON multiparty_calls"
                + " BEGIN"
                + " DELETE FROM multiparty_call_members"
                + " WHERE multiparty_call_members.call_id = OLD.call_id;"
                + "END;");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops what onCreate makes (the triggers go with their tables), so it can make it anew.
        database.execSQL("DROP VIEW IF EXISTS view_calls");
        // Lists every table that onCreate makes. A table added to onCreate but missing here would
        // survive the drop, and then CREATE TABLE would fail with "table already exists".
        for (String table : new String[] {"numbers", "calls", "multiparty_calls", "multiparty_call_members",
                "contacts", "groups", "contact_groups", "contact_data", "group_data", "mimetypes"}) {
            database.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(database);
    }
}
