/*
 * Loads a contact's phone numbers from the contacts provider on a background task and keeps them
 * in static caches keyed by contact id. loadPhones first checks the cache of found numbers, then
 * the set of ids known to have none. Otherwise it joins the pending PhoneLoadTask for that id or
 * starts a new one, so each id has at most one task at a time. The task registers itself in
 * pendingLoads when built and queries in doInBackground. In onPostExecute it fills one of the two
 * caches, notifies each live callback and removes itself. The static collections are not
 * synchronized, so callers belong on the main thread, where AsyncTask runs onPostExecute.
 */
package com.zenrimex.rcs.ui.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.util.SparseArray;

import com.zenrimex.rcs.ui.RcsApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactPhoneCache {
    /**
     * Maps a contact id to its phone numbers; only non-empty lists are stored here.
     */
    private static SparseArray<ArrayList<PhoneEntry>> phoneCache = new SparseArray<ArrayList<PhoneEntry>>();
    /**
     * Ids whose query found no numbers, so repeat requests get null without another query.
     */
    private static HashSet<Integer> noPhoneIds = new HashSet<Integer>();
    /**
     * The in-flight task for each contact id, so concurrent requests share one query.
     */
    private static SparseArray<PhoneLoadTask> pendingLoads = new SparseArray<PhoneLoadTask>();

    public interface PhoneResultCallback {
        void onResult(Object token, List<PhoneEntry> phones);
    }

    public static class PhoneEntry {
        public String number;
        public String typeLabel;

        /**
         * Reads columns by index, so it depends on the NUMBER, TYPE, LABEL order of the projection
         * in queryPhones; getTypeLabel uses the LABEL text when TYPE is the custom type.
         */
        public PhoneEntry(Cursor cursor) {
            if (cursor != null) {
                number = normalizeNumber(cursor.getString(0));
                typeLabel = (String) Phone.getTypeLabel(RcsApp.context.getResources(),
                        cursor.getInt(1), cursor.getString(2));
            }
        }
    }

    public static void loadPhones(Object token, int contactId, PhoneResultCallback callback) {
        if (callback == null) {
            return;
        }
        // An id of -1 means the row has no contact, so the callback gets null at once.
        if (contactId == -1) {
            callback.onResult(token, null);
            return;
        }
        ArrayList<PhoneEntry> phoneList = phoneCache.get(contactId);
        if (phoneList != null) {
            callback.onResult(token, phoneList);
        } else if (noPhoneIds.contains(contactId)) {
            callback.onResult(token, null);
        } else {
            PhoneLoadTask task = pendingLoads.get(contactId);
            if (task != null) {
                task.addCallback(callback);
            } else {
                // The constructor adds the task to pendingLoads before execute, so a request
                // arriving before it finishes joins it; execute must be called on the main thread.
                task = new PhoneLoadTask(token, contactId, callback);
                task.execute();
            }
        }
    }

    /**
     * Tasks already running still complete and refill the caches afterwards.
     */
    public static void clearCache() {
        noPhoneIds.clear();
        phoneCache.clear();
        pendingLoads.clear();
    }

    /**
     * Strings of four characters or fewer pass through unchanged; longer ones keep only dialable
     * characters (digits, +, *, #). For example "(555) 123-4567" becomes "5551234567", while
     * "12-3" stays as it is. str must be non-null.
     */
    public static String normalizeNumber(String str) {
        if (str.length() > 4) {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (PhoneNumberUtils.isReallyDialable(c)) {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        return str;
    }

    private static ArrayList<PhoneEntry> queryPhones(Context appContext, int contactId) {
        ArrayList<PhoneEntry> results = new ArrayList<PhoneEntry>();
        // Yields every phone row of the contact, or an empty list when it has none.
        Cursor c = appContext.getContentResolver().query(
                Phone.CONTENT_URI,
                new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL },
                Phone.CONTACT_ID + " = ?",
                new String[] { String.valueOf(contactId) },
                null
        );
        // this is called on worker thread
        while(c.moveToNext()) {
            results.add(new PhoneEntry(c));
        }
        c.close();
        return results;
    }

    /**
     * Callbacks are held through weak references, so one that is garbage collected before the
     * query ends is skipped without notice.
     */
    public static class PhoneLoadTask extends AsyncTask<Void, Void, ArrayList<PhoneEntry>> {
        private final int contactId;
        private final ArrayList<WeakReference<PhoneResultCallback>> callbacks = new ArrayList<>();
        private final ArrayList<Object> tokens = new ArrayList<>();

        public PhoneLoadTask(Object token, int contactId, PhoneResultCallback callback) {
            this.contactId = contactId;
            pendingLoads.append(contactId, this);
            callbacks.add(new WeakReference<>(callback));
            tokens.add(token);
        }

        public void addCallback(PhoneResultCallback callback) {
            synchronized (callbacks) {
                callbacks.add(new WeakReference<>(callback));
                tokens.add(null);
            }
        }

        @Override
        protected ArrayList<PhoneEntry> doInBackground(Void... params) {
            return queryPhones(RcsApp.context, contactId);
        }

        @Override
        protected void onPostExecute(ArrayList<PhoneEntry> result) {
            // An empty result becomes null so callers see the same value as on the noPhoneIds
            // path.
            if (!result.isEmpty()) {
                phoneCache.append(contactId, result);
            } else {
                noPhoneIds.add(contactId);
                result = null;
            }
            synchronized (callbacks) {
                if (callbacks.size() > 0) {
                    for(int i = 0; i < callbacks.size(); i++) {
                        PhoneResultCallback callback = callbacks.get(i).get();
                        Object token = tokens.get(i);
                        if (callback != null) {
                            callback.onResult(token, result);
                        }
                    }
                }
            }
            // Removed only after the callbacks ran; a request made from inside a callback for this
            // id finds the cache entry first.
            pendingLoads.delete(contactId);
        }
    }
}
