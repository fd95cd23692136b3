/*
 * Shows a detail screen for one contact, or for one or more phone numbers, taken from the host
 * activity's intent. onActivityCreated reads the intent and builds the pager pages. It then starts
 * lookups in ContactCache, ContactPhotoCache and ContactPhoneCache. Their callbacks arrive later
 * and overwrite contactId, the name, the photo, the phone list and the blocked flag. The options
 * menu reads that shared state each time it is prepared, and the tab labels and the sliding
 * indicator follow the pager's scroll offset.
 */
package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.provider.JusTexContract.NumbersContract;
import com.zenrimex.rcs.login.listener.LoginStateListener;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ContactCache.ContactCallback;
import com.zenrimex.rcs.ui.model.ContactCache.ContactItem;
import com.zenrimex.rcs.ui.model.ContactPhoneCache;
import com.zenrimex.rcs.ui.model.ContactPhoneCache.PhoneEntry;
import com.zenrimex.rcs.ui.model.ContactPhoneCache.PhoneResultCallback;
import com.zenrimex.rcs.ui.model.ContactPhotoCache;
import com.zenrimex.rcs.ui.model.ContactPhotoCache.PhotoCallback;
import com.zenrimex.rcs.ui.model.RecentCallLogs;
import com.zenrimex.rcs.ui.model.RecentCallLogs.RecentLogItem;
import com.zenrimex.rcs.ui.view.ContactInfoListView;
import com.zenrimex.rcs.ui.view.HistroyListView;
import com.zenrimex.rcs.utils.ContactActions;
import com.zenrimex.uc.R;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends Fragment implements ViewPager.OnPageChangeListener,
    LoginStateListener,
    ContactCallback,
    PhoneResultCallback,
    PhotoCallback {

    private TextView historyText;
    private TextView detailText;
    private ImageView posIndicator;
    private ImageView headImage;
    private TextView nameText;
    /**
     * Holds -1 when no contact is known. It starts from the intent and is overwritten by every
     * contact lookup answer.
     */
    private int contactId;
    /**
     * Defaults to 0, which shows only the info page and hides the tabs. A value of 1 adds the
     * history page and opens on it.
     */
    private int type = 0;
    /**
     * Holds a single number or several numbers joined with ";". After readIntent it is never null;
     * a missing extra becomes an empty string.
     */
    private String phone;
    /**
     * Filled from the intent and used once, to fill the history page at setup when type is 1.
     */
    private ArrayList<RecentLogItem> recentLogs;
    private ViewPager viewPager;
    private ContactInfoListView contactList;
    private HistroyListView histroyList;
    /**
     * Backs pagerAdapter. Index 0 is the contact info page and index 1, when present, is the
     * history page.
     */
    private ArrayList<View> pageViews;
    /**
     * Holds the last list handed to contactList. The blocked check and toggleBlock both walk this
     * list.
     */
    private List<PhoneEntry> phones;
    /**
     * True when any number in phones is a black number. It decides whether the block item reads
     * block or unblock.
     */
    private boolean blocked;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No parent is passed, because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_contactinfo, null);
        headImage = (ImageView) rootView.findViewById(R.id.imageView_head);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        nameText = (TextView) rootView.findViewById(R.id.textView_name);
        detailText = (TextView) rootView.findViewById(R.id.textView_detail);
        historyText = (TextView) rootView.findViewById(R.id.textView_history);
        posIndicator = (ImageView) rootView.findViewById(R.id.imageView_pos);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run first. It makes phone non-null and builds the pages that the callbacks
        // below write into.
        readIntent();

        // Each number of a ";"-joined list is looked up on its own. Every answer arrives in
        // onResult and overwrites contactId, so the last answer decides which contact is
        // shown.
        if (phone.contains(";")) {
            String[] aNumbers = phone.split(";");
            for (int i = 0; i < aNumbers.length; i++) {
                ContactCache.getContactByNumber(aNumbers[i], this);
            }
        } else {
            ContactCache.getContactByNumber(phone, this);
        }

        // The listener is removed again in onDestroy. Registration changes refresh contactList
        // through onRegStateChanged.
        LoginManager.addListener(this);

        setHasOptionsMenu(true);
    }

    /**
     * Runs each time the menu is about to show, so it reflects contactId and blocked as last set
     * by the async callbacks. A ";"-joined phone always gets the add item, even when a contact was
     * found, because add then builds a group.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            if (contactId != -1 && !phone.contains(";")) {
                // already in contact, edit
                menu.findItem(R.id.action_contact_add).setVisible(false);
                menu.findItem(R.id.action_contact_edit).setVisible(true);
                menu.findItem(R.id.action_contact_delete).setVisible(true);
                if (blocked) {
                    menu.findItem(R.id.action_contact_block).setTitle(R.string.unblock);
                } else {
                    menu.findItem(R.id.action_contact_block).setTitle(R.string.block);
                }
            } else {
                // not in contact, add
                menu.findItem(R.id.action_contact_add).setVisible(true);
                menu.findItem(R.id.action_contact_edit).setVisible(false);
                menu.findItem(R.id.action_contact_delete).setVisible(false);
                if (blocked) {
                    menu.findItem(R.id.action_contact_block).setTitle(R.string.unblock);
                } else {
                    menu.findItem(R.id.action_contact_block).setTitle(R.string.block);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the whole host activity.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (id == R.id.action_contact_add) {
            // A single number such as "123" splits to ["123"]. A contact is created with that
            // number as both name and number, then looked up, so onResult sets contactId and the
            // menu switches to edit.
            final String[] aNumbers = phone.split(";");
            if (aNumbers.length <= 1) {
                ContactCache.createContact(aNumbers[0], aNumbers[0]);
                ContactCache.getContactByNumber(aNumbers[0], this);
            } else {
                // With several numbers, the user is asked for a group name. The group is then
                // created and every number added to it off the main thread.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final EditText groupNameInput = new EditText(getActivity());
                groupNameInput.setMaxWidth(40);
                groupNameInput.setSingleLine();
                builder.setTitle(R.string.input_group_name);
                builder.setView(groupNameInput);
                // The activity is captured now so that onPostExecute can show its toast without
                // calling getActivity later.
                final Activity activity = getActivity();
                builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                // The group is created with the typed name and a fixed tag string.
                                // Its returned id is passed with all the numbers to
                                // addContactsToGroup, whose Boolean picks the toast.
                                long groupId = ContactCache.createGroup(groupNameInput.getText().toString(), getString(
                                        R.string.contact_group_tag));
                                return ContactCache.addContactsToGroup(aNumbers, groupId);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                showResult(result);
                            }

                            protected void showResult(Boolean result) {
                                super.onPostExecute(result);
                                if (result) {
                                    Toast.makeText(activity, R.string.contact_add_ok, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, R.string.contact_add_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    }
                }).setNegativeButton(android.R.string.cancel, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        } else if (id == R.id.action_contact_edit) {
            // After the edit screen returns, onResume fetches the contact again, so the changes
            // show here.
            ContactCache.editContact(getActivity(), contactId);
        } else if (id == R.id.action_contact_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.contact_info_delete);
            builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The host activity is finished right after deleting, since no contact is left
                    // to show.
                    ContactCache.deleteContact(contactId);
                    getActivity().finish();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null).create();
            builder.show();
        } else if (id == R.id.action_contact_block) {
            toggleBlock();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        LoginManager.removeListener(this);
        super.onDestroy();
    }

    /**
     * Extras read: "type" (default 0), "contact_id" (default -1), "phone" and "log_list".
     * setupPages comes last because it depends on type and phone.
     */
    private void readIntent() {
        Intent i = getActivity().getIntent();
        type = i.getIntExtra("type", 0);
        contactId = i.getIntExtra("contact_id", -1);
        phone = i.getStringExtra("phone");
        recentLogs = i.getParcelableArrayListExtra("log_list");
        if (null == phone) {
            phone = "";
        }
        setupPages();
    }

    /**
     * Each page is a ready View from pageViews. instantiateItem adds that same View and returns
     * it, so isViewFromObject can compare by identity.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

    };

    /**
     * The info page always comes first. Type 1 adds the history page filled from the intent's
     * logs. Type 0 hides both tab labels and the indicator. Any other type keeps one page but
     * leaves the tabs visible.
     */
    private void setupPages() {
        pageViews = new ArrayList<View>();
        contactList = new ContactInfoListView(getActivity(), null, null);
        histroyList = new HistroyListView(getActivity());

        pageViews.add(contactList);

        if (type == 1) {
            histroyList.setCallLogs(phone, recentLogs);
            pageViews.add(histroyList);
        } else if (type == 0) {
            detailText.setVisibility(View.INVISIBLE);
            historyText.setVisibility(View.INVISIBLE);
            posIndicator.setVisibility(View.INVISIBLE);
        }

        viewPager.setOnPageChangeListener(this);

        viewPager.setAdapter(pagerAdapter);

        detailText.setOnClickListener(tabClickListener);
        historyText.setOnClickListener(tabClickListener);

        // Type 1 opens on the history page. The indicator is shown one second later because
        // updateIndicator reads tab positions and widths, which stay 0 until layout has run.
        if (type == 1) {
            viewPager.setCurrentItem(1);
            detailText.setSelected(false);
            historyText.setSelected(true);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    posIndicator.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() == 0) {
                        updateIndicator(0.0f);
                    } else {
                        updateIndicator(1.0f);
                    }
                }
            }, 1000);
        } else {

            detailText.setSelected(true);
            historyText.setSelected(false);
        }

        loadContactData();
    }

    /**
     * With a contact id, photo, contact and phones are loaded asynchronously. Without one, the
     * placeholder head is shown. If phone is non-empty, it is used as title and name, looked up as
     * a number, and offered as the only phone entry. An empty phone leaves just the placeholder.
     */
    private void loadContactData() {
        if (contactId != -1) {
            ContactPhotoCache.loadPhoto(contactId, this);
            ContactCache.getContactById(contactId, this);
            ContactPhoneCache.loadPhones(null, contactId, this);
        } else {
            setHeadBitmap(null);
            if (!TextUtils.isEmpty(phone)) {
                getActivity().getActionBar().setTitle(phone);
                ContactCache.getContactByNumber(phone, this);
                nameText.setText(phone);
                setPhones(null);
            }
        }
    }

    /**
     * A null bitmap falls back to the thumb drawable. Any other bitmap goes through
     * ContactActions.processHead before it is shown.
     */
    private void setHeadBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap newbm = ContactActions.processHead(bitmap);
            headImage.setImageBitmap(newbm);
        } else {
            headImage.setImageResource(R.drawable.thumb);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With two pages only offsets leaving page 0 matter. positionOffset runs from 0 to 1
        // toward page 1, and the selected tab switches at the halfway point.
        if (position == 0) {
            detailText.setSelected(positionOffset < 0.5);
            historyText.setSelected(positionOffset >= 0.5);
            updateIndicator(positionOffset);
        }

    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onResult(Object cookie, ContactItem contact) {
        applyContact(cookie, contact);
    }

    /**
     * A result carrying id -1 still resets contactId to -1, which turns the menu back to "add"
     * while leaving the shown name untouched. One that arrives after the screen was left is
     * dropped.
     */
    private void applyContact(Object cookie, ContactItem contact) {
        if (contact != null && getActivity() != null) {
            contactId = contact.getId();
            if (contactId != -1) {
                String name = contact.getDisplayName();
                if (!TextUtils.isEmpty(name)) {
                    nameText.setText(name);
                    getActivity().getActionBar().setTitle(name);
                }
                // The id may differ from the one in the intent, for example when the contact was
                // found by number. That is why photo and phones are requested again for this id.
                contactList.setContact(contact);
                // check again
                ContactPhotoCache.loadPhoto(contactId, this);
                ContactPhoneCache.loadPhones(null, contactId, this);
            }
        }
    }

    @Override
    public void onPhotoLoaded(BitmapDrawable bmp) {
        if (bmp == null) {
            setHeadBitmap(null);
        } else {
            setHeadBitmap(bmp.getBitmap());
        }
    }

    @Override
    public void onResult(Object cookie, List<PhoneEntry> phones) {
        // A null list is ignored and the previous phones stay, as is a list that arrives after the
        // screen was left.
        if (null != phones && getActivity() != null) {
            setPhones(phones);
        }
    }

    /**
     * An empty or null list is replaced by one entry holding this screen's phone string, so the
     * info page and toggleBlock still have a number. For example, "123;456" becomes a single entry
     * whose number is "123;456".
     */
    private void setPhones(List<PhoneEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            PhoneEntry entry = new PhoneEntry(null);
            entry.number = phone;
            ArrayList<PhoneEntry> list = new ArrayList<ContactPhoneCache.PhoneEntry>();
            list.add(entry);
            contactList.setPhones(list);
            phones = list;
        } else {
            contactList.setPhones(entries);
            phones = entries;
        }
        // check blocked
        blocked = false;
        if (phones != null && !phones.isEmpty()) {
            for (PhoneEntry entry : phones) {
                if (NumbersContract.isBlackNumber(getActivity(), entry.number)) {
                    blocked = true;
                }
            }
        }
    }

    /**
     * Any registration state change just redraws the info page. onLoggedOut does nothing.
     */
    @Override
    public void onRegStateChanged(int newState, int oldState) {
        contactList.refresh();
    }

    @Override
    public void onLoggedOut() {

    }

    /**
     * A tab changes page only when the other page is current. Choosing history also reloads its
     * calls from RecentCallLogs.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View tab) {
            if (tab == detailText) {
                if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                }
            } else if (tab == historyText) {
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1);
                    loadRecentCalls();
                }
            }
        }
    };

    /**
     * Each non-empty number's row is looked up by number and its is_black set to the opposite of
     * the current flag, then the flag flips. For example, with blocked false and two numbers, both
     * rows get is_black true and the menu then reads unblock. With no phones, nothing changes.
     */
    private void toggleBlock() {
        if (phones != null && !phones.isEmpty()) {
            for (PhoneEntry entry : phones) {
                String number = entry.number;
                if (!TextUtils.isEmpty(number)) {
                    int numberId = NumbersContract.getNumberId(getActivity(), entry.number);
                    ContentValues values = new ContentValues();
                    values.put("number", number);
                    values.put("is_black", !blocked);
                    getActivity().getContentResolver().update(
                            ContentUris.withAppendedId(NumbersContract.CONTENT_URI, numberId), values, null, null);
                }
            }
            blocked = !blocked;
        }
    }

    /**
     * A ratio of 0 centres the indicator under detailText and 1 under historyText, moving linearly
     * in between. For example, a left of 0 and width 100 give x1 = 50; a right of 300 and width
     * 100 give x2 = 250. With an icon width of 20 and ratio 0.5, newLeft = 50 + 100 - 10 = 140.
     * The view is placed with layout() directly and keeps its top and bottom.
     */
    private void updateIndicator(float ratio) {
        int left1 = detailText.getLeft();
        int right2 = historyText.getRight();
        int width1 = detailText.getWidth();
        int width2 = historyText.getWidth();
        int iconWidth = posIndicator.getWidth();
        int x1 = left1 + width1 / 2;
        int x2 = right2 - width2 / 2;
        float newLeft = x1 + (x2 - x1) * ratio - iconWidth / 2;
        posIndicator.layout((int) newLeft, posIndicator.getTop(), (int) newLeft + posIndicator.getWidth(),
                posIndicator.getBottom());
    }

    /**
     * The contact is fetched again on every return to the screen, by id when known and otherwise
     * by phone. The call history is refreshed as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (contactId != -1) {
            ContactCache.getContactById(contactId, this);
        } else {
            ContactCache.getContactByNumber(phone, this);
        }
        loadRecentCalls();
    }

    /**
     * Only the first group whose number equals phone exactly is used, so a ";"-joined phone
     * matches only a group with that same string. When no group matches, the history page keeps
     * what it already shows.
     */
    private void loadRecentCalls() {
        for (RecentCallLogs.CallLogGroup g : RecentCallLogs.callGroups) {
            if (TextUtils.equals(g.number, phone)) {
                histroyList.setCallLogs(phone, g.items);
                break;
            }
        }
    }
}
