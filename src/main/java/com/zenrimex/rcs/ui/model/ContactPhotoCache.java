/*
 * Loads contact photos from the contacts provider on background tasks and caches the decoded
 * drawables in static memory keyed by contact id. loadPhoto checks the photo cache, then the set
 * of ids known to have no photo, then joins a pending PhotoLoadTask or starts a new one. The task
 * records itself in pendingLoads and decodes the photo off the main thread. In onPostExecute it
 * stores the outcome, notifies each callback still reachable and removes itself from pendingLoads.
 * The static collections are unsynchronized, so calls belong on the main thread.
 */
package com.zenrimex.rcs.ui.model;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;
import android.util.SparseArray;

import com.zenrimex.rcs.ui.RcsApp;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class ContactPhotoCache {
    private static SparseArray<BitmapDrawable> photoCache = new SparseArray<BitmapDrawable>();
    private static HashSet<Integer> noPhotoIds = new HashSet<Integer>();
    private static SparseArray<PhotoLoadTask> pendingLoads = new SparseArray<PhotoLoadTask>();

    public interface PhotoCallback {
        void onPhotoLoaded(BitmapDrawable photo);
    }

    public static void loadPhoto(int contactId, PhotoCallback callback) {
        if (callback == null) {
            return;
        }
        // Negative ids mean no contact and get null at once, with no task started.
        if (contactId < 0) {
            callback.onPhotoLoaded(null);
            return;
        }
        BitmapDrawable photoDrawable = photoCache.get(contactId);
        if (photoDrawable != null) {
            callback.onPhotoLoaded(photoDrawable);
        } else if (noPhotoIds.contains(contactId)) {
            callback.onPhotoLoaded(null);
        } else {
            PhotoLoadTask task = pendingLoads.get(contactId);
            if (task != null) {
                task.addCallback(callback);
            } else {
                task = new PhotoLoadTask(contactId, callback);
                task.execute();
            }
        }
    }

    /**
     * pendingLoads is left as it is; tasks still running store their results when they finish.
     */
    public static void clearCache() {
        photoCache.clear();
        noPhotoIds.clear();
    }

    private static BitmapDrawable queryPhoto(Context appContext, int contactId) {
        BitmapDrawable result = null;
        if (contactId >= 0) {
            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            // Passing true asks for the high-resolution photo when the contact has one; a null
            // stream means there is no photo.
            InputStream is = Contacts.openContactPhotoInputStream(appContext.getContentResolver(), uri, true);
            if (is != null) {
                // The bitmap is decoded from the stream in this constructor, so closing the stream
                // afterwards leaves the drawable intact, and a failure to close is ignored.
                result = new BitmapDrawable(appContext.getResources(), is);
                //noinspection EmptyCatchBlock
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Callbacks are held through weak references, so a caller collected before the load ends
     * receives nothing.
     */
    private static class PhotoLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final int contactId;
        private final ArrayList<WeakReference<PhotoCallback>> callbacks = new ArrayList<>();

        public PhotoLoadTask(int contactId, PhotoCallback callback) {
            this.contactId = contactId;
            pendingLoads.append(contactId, this);
            callbacks.add(new WeakReference<>(callback));
        }

        public void addCallback(PhotoCallback callback) {
            synchronized (callbacks) {
                callbacks.add(new WeakReference<>(callback));
            }
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            return queryPhoto(RcsApp.context, contactId);
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // A missing photo is recorded in noPhotoIds so later requests for the id get null
            // without a query.
            if (result != null) {
                photoCache.append(contactId, result);
            } else {
                noPhotoIds.add(contactId);
            }
            synchronized (callbacks) {
                if (callbacks.size() > 0) {
                    for(WeakReference<PhotoCallback> ref:callbacks) {
                        PhotoCallback callback = ref.get();
                        if (callback != null) {
                            callback.onPhotoLoaded(result);
                        }
                    }
                }
            }
            pendingLoads.delete(contactId);
        }
    }
}
