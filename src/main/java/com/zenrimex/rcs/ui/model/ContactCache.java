/*
 * Keeps an in-memory, process-wide view of the device contacts from the Android contacts provider
 * and tells registered listeners when loading starts and ends. init must run first: it registers a
 * ContentObserver whose change callback clears every list and cache and reloads, and it creates
 * the two lists that the static initializer leaves null. refresh and searchContacts start
 * background AsyncTasks that fill contacts or searchResults while holding that list's lock, then
 * set the shared state code and call the listeners. Lookups by number or by id go through loader
 * tasks that merge concurrent requests for the same key. Writes go straight to the provider or
 * open system activities.
 */
package com.zenrimex.rcs.ui.model;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ContactCache {
    /**
     * Columns for Phone data rows, used by the search query. ContactItem reads the lookup key at
     * position 2, so LOOKUP_KEY has to stay third here and in LOOKUP_PROJECTION.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
    };
    /**
     * Columns for contact rows, used by the index, number and id queries. _ID resolves to "_id",
     * which ContactItem tries before CONTACT_ID.
     */
    private static final String[] LOOKUP_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY
    };
    /**
     * The full list, filled by ContactIndexTask and extended by ContactByIdLoader. Those tasks and
     * getContacts lock on this list object while they use it.
     */
    private static List<ContactItem> contacts;
    /**
     * Results of the last searchContacts call. getContacts returns these instead of contacts while
     * searchMode is true.
     */
    private static List<ContactItem> searchResults;
    /**
     * Chooses which list getContacts copies, and whether a provider change runs the search again
     * or does a full refresh.
     */
    private static boolean searchMode;
    private static String searchKeyword;
    private static ArrayList<ContactChangeListener> changeListeners;
    // 0 = changed, 1 = loading, 2 = search done, 3 = loaded
    private static int state = 0;
    private static ContentObserver contactObserver;
    private static Context appContext;
    /**
     * Section titles and per-section row counts taken from the index cursor's extras. They are
     * null until a load supplies them and again after each clearLists.
     */
    private static String[] indexTitles;
    private static int[] indexCounts;
    /**
     * Running delete tasks keyed by contact id, so a second deleteContact for the same id is
     * ignored until the first one finishes.
     */
    private static SparseArray<ContactDeleteTask> deleteTasks;
    /**
     * In-flight number lookups keyed by the number string. A request for a number already held
     * here joins that loader instead of starting another query.
     */
    private static HashMap<String, ContactByNumberLoader> numberLoaders;
    /**
     * Numbers that resolved to a contact. Only non-null results are stored, so a number with no
     * match is queried again on every new request.
     */
    private static HashMap<String, ContactItem> numberCache;
    /**
     * Numbers answered with null at once, without a query. It is emptied together with numberCache
     * on every provider change.
     */
    private static HashSet<String> missingNumbers;
    /**
     * In-flight id lookups keyed by contact id. A request for an id already held here joins that
     * loader.
     */
    private static SparseArray<ContactByIdLoader> idLoaders;

    /**
     * Keeps the given context for all later provider calls and creates fresh, empty lists, which
     * drops any earlier contents. new Handler() delivers onChange on the thread that calls init,
     * so that thread needs a Looper.
     */
    public static void init(Context context) {
        appContext = context;
        if (contactObserver == null) {
            contactObserver = new ContentObserver(new Handler()) {
                public void onChange(boolean selfChange) {
                    onContactsChanged();
                    super.onChange(selfChange);
                }
            };
        }

        // notifyForDescendants is true, so changes to any URI below Contacts.CONTENT_URI also
        // trigger onContactsChanged.
        appContext.getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        // The static initializer leaves both lists null, so any method that clears, copies or
        // locks them fails until this line has run.
        contacts = new ArrayList<>();
        searchResults = new ArrayList<>();
    }

    /**
     * A listener that is already registered is ignored, so each listener gets one callback per
     * event. Listeners are held strongly until removeChangeListener.
     */
    public static void addChangeListener(ContactChangeListener listener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public static void removeChangeListener(ContactChangeListener listener) {
        if (changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    /**
     * Leaves search mode and shows the full list. When state is 3 the last full load is still
     * valid, so listeners are told the list is loaded without a new query. Otherwise notifyLoading
     * empties the lists and a ContactIndexTask reloads them. Example: after a search, state is 2,
     * so refresh reloads, which it must, because the search's notifyLoading also cleared contacts.
     */
    public static void refresh() {
        searchMode = false;
        searchKeyword = null;
        if (state == 3) {
            notifyLoaded();
        } else {
            notifyLoading();
            new ContactIndexTask().execute();
        }
    }

    /**
     * Each call empties both lists through notifyLoading and starts a new ContactSearchTask. The
     * keyword is kept so that a provider change can run the same search again.
     */
    public static void searchContacts(String keyword) {
        searchMode = true;
        searchKeyword = keyword;
        notifyLoading();
        new ContactSearchTask().execute(keyword);
    }

    /**
     * Opens the system screen for inserting a contact. Nothing in the cache changes here.
     */
    public static void startInsertContact(Context context) {
        Intent addIntent = new Intent(Intent.ACTION_INSERT,
                ContactsContract.Contacts.CONTENT_URI);
        context.startActivity(addIntent);
    }

    /**
     * Inserts a row into the Groups table and returns the new row's id, parsed from the URI that
     * the insert returns.
     */
    public static long createGroup(String groupName, String accountName) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, groupName);
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountName);
        values.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
        Uri groupUri = appContext.getContentResolver().insert(
                ContactsContract.Groups.CONTENT_URI, values);
        return ContentUris.parseId(groupUri);
    }

    /**
     * Builds a contact with three inserts. The first is an empty raw contact, inserted only to get
     * its id; a StructuredName data row and a Phone data row then both point to that id. One
     * ContentValues object is reused, so the clear() before the phone row keeps the display name
     * out of it. The method returns the raw contact id, not the aggregated contact id that
     * editContact and deleteContact take.
     */
    public static long createContact(String name, String number) {
        ContentValues values = new ContentValues();
        Uri uri = appContext.getContentResolver().insert(
                ContactsContract.RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(uri);
        values.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds
                .StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        appContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds
                .Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        appContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        return rawContactId;
    }

    /**
     * Creates one new raw contact per number right away, using the number itself as the name. It
     * then adds all the group memberships in a single applyBatch. Returns true only when the batch
     * does not throw; raw contacts created in the loop remain even when it does.
     */
    public static boolean addContactsToGroup(String[] numbers, long groupId) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        ContentProviderOperation.Builder builder = null;
        ContentValues values = null;

        boolean success = false;
        for (int i = 0; i < numbers.length; i++) {
            long rawContactId = createContact(numbers[i], numbers[i]);
            values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
                    rawContactId);
            values.put(ContactsContract.CommonDataKinds.GroupMembership.DATA1, groupId);
            values.put(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE,
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(values);
            operationList.add(builder.build());
        }
        try {
            appContext.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, operationList);
            success = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Opens the system editor on the contact URI built from the aggregated contact id.
     */
    public static void editContact(Context context, int contactId) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                contactId);
        intent.setData(contactUri);
        context.startActivity(intent);
    }

    /**
     * Skips -1 and any id whose delete is still running. The task removes its own entry on
     * completion, so the same id can be deleted again after that.
     */
    public static void deleteContact(int contactId) {
        if (contactId != -1 && ContactCache.deleteTasks.get(contactId) == null) {
            ContactCache.ContactDeleteTask deleteTask = new ContactCache.ContactDeleteTask();
            ContactCache.deleteTasks.append(contactId, deleteTask);
            deleteTask.execute(contactId);
        }
    }

    /**
     * Copies the items of whichever list searchMode selects into a new list, holding that list's
     * lock, so callers can keep or change the copy without touching the cache. While a load runs
     * the copy is empty, because notifyLoading clears the lists.
     */
    public static List<ContactItem> getContacts() {
        List<ContactItem> listContacts = new ArrayList<>();
        if (searchMode) {
            synchronized (searchResults) {
                listContacts.addAll(searchResults);
            }
        } else {
            synchronized (contacts) {
                listContacts.addAll(contacts);
            }
        }

        return listContacts;
    }

    /**
     * Returns the stored array itself. It is null while a load runs, or when the index cursor
     * carried no titles extra.
     */
    public static String[] getIndexTitles() {
        return indexTitles;
    }

    public static int[] getIndexCounts() {
        return indexCounts;
    }

    /**
     * Runs on the observer's thread after each provider change. Resetting state to 0 keeps refresh
     * off its shortcut path. The method then clears the lists and the photo, phone, number and
     * missing-number caches, and reloads in the current mode with the saved keyword.
     */
    private static void onContactsChanged() {
        state = 0;
        clearLists();
        ContactPhotoCache.clearCache();
        ContactPhoneCache.clearCache();
        clearCaches();
        if (searchMode) {
            searchContacts(searchKeyword);
        } else {
            refresh();
        }
    }

    /**
     * Sets state 1 and clears the lists, so listeners see empty lists until the task finishes.
     */
    private static void notifyLoading() {
        state = 1;
        clearLists();
        if (changeListeners != null) {
            for (ContactChangeListener listener : changeListeners) {
                listener.onContactsLoading();
            }
        }

    }

    private static void notifyLoaded() {
        state = 3;
        if (changeListeners != null) {
            for (ContactChangeListener listener : changeListeners) {
                listener.onContactsLoaded();
            }
        }
    }

    /**
     * Listeners get the same onContactsLoaded callback as after a full load. State 2 is what stops
     * refresh from treating the search results as a loaded full list.
     */
    private static void notifySearchDone() {
        state = 2;
        if (changeListeners != null) {
            for (ContactChangeListener listener : changeListeners) {
                listener.onContactsLoaded();
            }
        }
    }

    /**
     * Also drops the index arrays, so getIndexTitles and getIndexCounts return null until the next
     * index load supplies them.
     */
    private static void clearLists() {
        searchResults.clear();
        contacts.clear();
        indexTitles = null;
        indexCounts = null;
    }

    /**
     * Called from ContactDeleteTask's background thread. Finds raw contacts whose CONTACT_ID
     * matches and deletes the one in the first row by its own id. Does nothing when there is no
     * context or no matching row.
     */
    private static void deleteRawContacts(int contactId) {
        if (appContext != null) {
            Cursor cursor = appContext.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    null,
                    ContactsContract.RawContacts.CONTACT_ID + " = ?",
                    new String[]{String.format("%d", contactId)},
                    null
            );
            if (cursor != null) {
                int rawContactId = -1;
                if (cursor.moveToFirst()) {
                    rawContactId = cursor.getInt(cursor.getColumnIndex("_id"));
                }

                cursor.close();
                cursor = null;
                if (rawContactId != -1) {
                    appContext.getContentResolver().delete(
                            ContentUris.withAppendedId(
                                    ContactsContract.RawContacts.CONTENT_URI,
                                    rawContactId),
                            null, null
                    );
                }
            }
        }
    }

    /**
     * Answers at once when it can: an empty number gives null, a cached hit gives its item, and a
     * number in missingNumbers gives null. Otherwise the callback joins the running loader for
     * that number, or a new loader starts, and the callback is called later from onPostExecute. A
     * null callback makes the call do nothing.
     */
    public static void getContactByNumber(String number, ContactCache.ContactCallback callback) {
        if (callback != null) {
            if (TextUtils.isEmpty(number)) {
                callback.onResult(number, null);
            } else {
                ContactCache.ContactItem item = numberCache.get(number);
                if (item != null) {
                    callback.onResult(number, item);
                } else {
                    if (missingNumbers.contains(number)) {
                        callback.onResult(number, item);
                    } else {
                        ContactCache.ContactByNumberLoader loader = numberLoaders.get(number);
                        if (loader != null) {
                            loader.addCallback(callback);
                        } else {
                            new ContactCache.ContactByNumberLoader(number, callback).execute();
                        }
                    }
                }
            }

        }
    }

    /**
     * Uses PhoneLookup's filter URI with the number URI-encoded, so the provider does the number
     * matching; the first matching contact wins. Returns null when there is no context, when the
     * number is empty or when nothing matches.
     */
    private static ContactItem queryByNumber(String number) {
        ContactItem item = null;
        Cursor cursor = null;
        if (appContext != null && !TextUtils.isEmpty(number)) {
            Uri queryUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number)
            );
            cursor = appContext.getContentResolver().query(queryUri, LOOKUP_PROJECTION,
                    null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        item = new ContactItem(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }

        return item;
    }

    private static void clearCaches() {
        numberCache.clear();
        missingNumbers.clear();
    }

    /**
     * Scans contacts linearly while holding its lock. An id that is absent there, for example a
     * contact outside the visible groups or one not loaded yet, is queried through a
     * ContactByIdLoader. That loader appends the item it finds to contacts, so the next call for
     * the id succeeds in the scan. An id of -1 gets null at once.
     */
    public static void getContactById(int contactId, ContactCallback callback) {
        if (callback != null) {
            if (contactId != -1) {
                ContactItem item = null;
                synchronized (contacts) {
                    Iterator<ContactItem> i = contacts.iterator();

                    while (i.hasNext()) {
                        ContactItem contact = i.next();
                        if (contact.getId() == contactId) {
                            item = contact;
                            break;
                        }
                    }
                }

                if (item != null) {
                    callback.onResult(contactId, item);
                } else {
                    ContactByIdLoader loader = idLoaders.get(contactId);
                    if (loader != null) {
                        loader.addCallback(callback);
                    } else {
                        ContactByIdLoader newLoader = new ContactByIdLoader(contactId, callback);
                        newLoader.execute();
                    }
                }
            } else {
                callback.onResult(contactId, null);
            }
        }
    }

    /**
     * Reads the single contacts row with this _id. Returns null for -1, when there is no context,
     * or when no row matches.
     */
    private static ContactItem queryById(int contactId) {
        ContactItem item = null;
        Cursor cursor = null;
        if (appContext != null && contactId != -1) {
            cursor = appContext.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    ContactCache.LOOKUP_PROJECTION,
                    "_id=?",
                    new String[]{String.valueOf(contactId)},
                    null
            );

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        item = new ContactItem(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

        }
        return item;
    }

    static {
        searchMode = false;
        searchKeyword = null;
        // The maps start empty and last for the whole process. contacts and searchResults stay
        // null until init runs.
        contacts = null;
        searchResults = null;
        indexTitles = null;
        indexCounts = null;
        deleteTasks = new SparseArray<>();
        numberLoaders = new HashMap<>();
        numberCache = new HashMap<>();
        missingNumbers = new HashSet<>();
        idLoaders = new SparseArray<>();
    }

    /**
     * onContactsLoading runs on the thread that started the reload. onContactsLoaded runs from a
     * task's onPostExecute, or directly from refresh when the full list is already loaded.
     */
    public interface ContactChangeListener {
        void onContactsLoaded();

        void onContactsLoading();
    }

    /**
     * key is the number string for number lookups and the boxed contact id for id lookups. contact
     * is null when nothing was found.
     */
    public interface ContactCallback {
        void onResult(Object key, ContactItem contact);
    }

    /**
     * One contact: its id, lookup URI and display name, plus phone entries that ContactPhoneCache
     * may supply later through onResult.
     */
    public static class ContactItem implements ContactPhoneCache.PhoneResultCallback {
        private int id;
        private Uri lookupUri;
        private String displayName;
        private List<ContactPhoneCache.PhoneEntry> groups;

        /**
         * Accepts rows from both projections. "_id" is tried first and CONTACT_ID second, so a
         * Phone search row yields its contact id. The fields keep their defaults when the cursor
         * is null, when a column is missing or when reading throws; ContactIndexTask drops items
         * whose id is not above 0.
         */
        public ContactItem(Cursor cursor) {
            this.id = -1;
            this.lookupUri = Uri.parse("");
            this.displayName = "";
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                    if (columnIndex == -1) {
                        columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    }

                    if (columnIndex > -1) {
                        this.id = cursor.getInt(columnIndex);
                        // Position 2 holds LOOKUP_KEY in both projections.
                        String lookupKey = cursor.getString(2);
                        this.lookupUri = ContactsContract.Contacts.getLookupUri(this.id, lookupKey);
                        // Requests this contact's phones with this item as the callback. onResult
                        // may fill groups afterwards.
                        ContactPhoneCache.loadPhones(null, this.id, this);
                    }

                    columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    if (columnIndex > -1) {
                        this.displayName = cursor.getString(columnIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * A null or empty phone list leaves groups unchanged, so groups stays null if no phones
         * were ever delivered.
         */
        @Override
        public void onResult(Object key, List<ContactPhoneCache.PhoneEntry> phones) {
            if (phones != null && phones.size() != 0) {
                this.groups = phones;
            }
        }

        public int getId() {
            return this.id;
        }

        public Uri getLookupUri() {
            return this.lookupUri;
        }

        public String getDisplayName() {
            return this.displayName;
        }
    }

    /**
     * Runs the keyword query in the background and reports through notifySearchDone from
     * onPostExecute.
     */
    public static class ContactSearchTask extends AsyncTask<String, Void, Void> {
        public ContactSearchTask() {
        }

        protected Void doInBackground(String... params) {
            return this.searchInBackground(params);
        }

        protected void onPostExecute(Void result) {
            this.onSearchFinished(result);
        }

        /**
         * Turns the keyword into a LIKE pattern that is matched against both the phone number and
         * the display name. For example, "ann" becomes "%ann%", and an empty or missing keyword
         * becomes "%", which matches every phone row. Rows come from the Phone table, so a contact
         * with two matching numbers yields two items. A % or _ in the keyword also acts as a
         * wildcard.
         */
        protected Void searchInBackground(String... params) {
            synchronized (this) {
                if (ContactCache.appContext != null) {
                    Cursor cursor = null;
                    String keyword = "%";
                    if (params.length > 0) {
                        if (TextUtils.isEmpty(params[0])) {
                            keyword = "%";
                        } else {
                            keyword = "%" + params[0] + "%";
                        }
                    }

                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    cursor = ContactCache.appContext.getContentResolver().query(
                            uri,
                            ContactCache.CONTACT_PROJECTION,
                            ContactsContract.CommonDataKinds.Phone.DATA1 + " like ? OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?",
                            new String[]{keyword, keyword},
                            null
                    );

                    if (cursor != null) {
                        try {
                            synchronized (ContactCache.searchResults) {
                                // The list is rebuilt while holding its lock, so getContacts
                                // copies it either before the clear or after it is full.
                                ContactCache.searchResults.clear();

                                while (cursor.moveToNext()) {
                                    ContactCache.ContactItem newItem = new ContactCache.ContactItem(cursor);
                                    ContactCache.searchResults.add(newItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }

                        }
                    }
                }

                return null;
            }
        }

        protected void onSearchFinished(Void result) {
            ContactCache.notifySearchDone();
        }
    }

    /**
     * Loads the full, index-sorted list in the background and reports through notifyLoaded from
     * onPostExecute.
     */
    public static class ContactIndexTask extends AsyncTask<Void, Void, Void> {
        public ContactIndexTask() {
        }

        protected Void doInBackground(Void... params) {
            return this.loadIndexInBackground(params);
        }

        protected void onPostExecute(Void result) {
            this.onIndexLoaded(result);
        }

        /**
         * The address_book_index_extras parameter asks the provider to attach section titles and
         * counts to the cursor extras. Rows are limited to visible groups and sorted by sort_key.
         */
        protected Void loadIndexInBackground(Void... params) {
            synchronized (this) {
                if (ContactCache.appContext != null) {
                    Uri.Builder obilder = ContactsContract.Contacts.CONTENT_URI.buildUpon();
                    obilder.appendQueryParameter("address_book_index_extras", "true");
                    Uri uri = obilder.build();
                    Cursor cursor = ContactCache.appContext.getContentResolver().query(
                            uri,
                            ContactCache.LOOKUP_PROJECTION,
                            "in_visible_group=1",
                            null,
                            "sort_key"
                    );
                    if (cursor != null) {
                        Bundle extras = cursor.getExtras();
                        if (extras.containsKey("address_book_index_titles")) {
                            ContactCache.indexTitles = extras.getStringArray("address_book_index_titles");
                            ContactCache.indexCounts = extras.getIntArray("address_book_index_counts");
                        }

                        try {
                            // The list is filled while holding its lock, and rows whose id did not
                            // come out above 0 are skipped.
                            synchronized (ContactCache.contacts) {
                                ContactCache.contacts.clear();
                                while (cursor.moveToNext()) {
                                    ContactCache.ContactItem newItem = new ContactCache.ContactItem(cursor);
                                    if (newItem.getId() > 0) {
                                        ContactCache.contacts.add(newItem);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }

                        }
                    }
                }

                return null;
            }
        }

        protected void onIndexLoaded(Void result) {
            ContactCache.notifyLoaded();
        }
    }

    /**
     * Deletes in the background and returns the id, so that onDeleted can free that id's slot in
     * deleteTasks.
     */
    public static class ContactDeleteTask extends AsyncTask<Integer, Void, Integer> {
        public ContactDeleteTask() {
        }

        protected Integer doInBackground(Integer... params) {
            return this.deleteInBackground(params);
        }

        protected void onPostExecute(Integer result) {
            this.onDeleted(result);
        }

        protected Integer deleteInBackground(Integer... params) {
            Integer result = null;
            if (params.length > 0) {
                ContactCache.deleteRawContacts(params[0]);
                result = params[0];
            }

            return result;
        }

        protected void onDeleted(Integer contactId) {
            ContactCache.deleteTasks.delete(contactId);
        }
    }

    /**
     * One provider lookup, shared by every caller that asks for the same number while it runs.
     */
    public static class ContactByNumberLoader extends AsyncTask<Void, Void, ContactCache.ContactItem> {
        private final String number;
        private final ArrayList<WeakReference<ContactCache.ContactCallback>> callbacks;

        /**
         * The loader registers itself in numberLoaders when it is constructed, before execute, so
         * a request arriving in between already joins it. Callbacks are held weakly, so a callback
         * reachable only through this loader can be garbage-collected and never called.
         */
        public ContactByNumberLoader(String number, ContactCache.ContactCallback callback) {
            this.callbacks = new ArrayList<>();
            this.number = number;
            ContactCache.numberLoaders.put(number, this);
            this.callbacks.add(new WeakReference<>(callback));
        }

        public void addCallback(ContactCache.ContactCallback callback) {
            synchronized (this.callbacks) {
                this.callbacks.add(new WeakReference<>(callback));
            }
        }

        protected ContactCache.ContactItem loadInBackground(Void... params) {
            return ContactCache.queryByNumber(this.number);
        }

        @Override
        protected ContactItem doInBackground(Void... params) {
            return loadInBackground(params);
        }

        /**
         * Runs from onPostExecute. Stores a hit in numberCache, calls each callback that is still
         * alive with the number as key, and then removes the loader, so the next miss starts a
         * fresh query.
         */
        protected void deliverResult(ContactCache.ContactItem result) {
            if (result != null) {
                ContactCache.numberCache.put(this.number, result);
            }

            synchronized (this.callbacks) {
                if (this.callbacks.size() > 0) {
                    for (WeakReference<ContactCallback> ref : this.callbacks) {
                        ContactCache.ContactCallback callback = ref.get();
                        if (callback != null) {
                            callback.onResult(this.number, result);
                        }
                    }
                }
            }

            ContactCache.numberLoaders.remove(this.number);
        }

        @Override
        protected void onPostExecute(ContactItem result) {
            deliverResult(result);
        }
    }

    /**
     * One provider lookup, shared by every caller that asks for the same id while it runs;
     * callbacks are held weakly here too.
     */
    public static class ContactByIdLoader extends AsyncTask<Void, Void, ContactCache.ContactItem> {
        private final int contactId;
        private final ArrayList<WeakReference<ContactCache.ContactCallback>> callbacks;

        public ContactByIdLoader(int contactId, ContactCache.ContactCallback callback) {
            this.callbacks = new ArrayList<>();
            this.contactId = contactId;
            ContactCache.idLoaders.append(contactId, this);
            this.callbacks.add(new WeakReference<>(callback));
        }

        public void addCallback(ContactCache.ContactCallback callback) {
            synchronized (this.callbacks) {
                this.callbacks.add(new WeakReference<>(callback));
            }
        }

        protected ContactCache.ContactItem loadInBackground(Void... params) {
            return ContactCache.queryById(this.contactId);
        }

        @Override
        protected ContactItem doInBackground(Void... params) {
            return loadInBackground(params);
        }

        /**
         * Appends a found item to contacts, so later getContactById calls find it in the scan; it
         * stays there until the next clearLists. The boxed id is passed to the callbacks as the
         * key.
         */
        protected void deliverResult(ContactCache.ContactItem result) {
            if (result != null) {
                synchronized (ContactCache.contacts) {
                    ContactCache.contacts.add(result);
                }
            }

            synchronized (this.callbacks) {
                if (this.callbacks.size() > 0) {
                    for (WeakReference<ContactCallback> ref : this.callbacks) {
                        ContactCache.ContactCallback callback = ref.get();
                        if (callback != null) {
                            callback.onResult(this.contactId, result);
                        }
                    }
                }
            }

            ContactCache.idLoaders.remove(this.contactId);
        }

        @Override
        protected void onPostExecute(ContactItem result) {
            deliverResult(result);
        }
    }
}
