/*
 * Lists the device contacts in a list with a pinned header and either opens a contact's info
 * screen or, in a choose mode, returns a picked contact and optionally one of its numbers to the
 * calling activity. The mode is read once from the activity's intent and decides what a click on a
 * row does. ContactCache reports load progress through onContactsLoading/onContactsLoaded, which
 * refresh the adapter and switch between loading, no-contacts and not-found views. Expanding the
 * search action puts the adapter in search mode and sends each query change to
 * ContactCache.searchContacts. Picking a number goes through ContactPhoneCache.loadPhones, then
 * onResult, then an optional number dialog and prefix dialog.
 */
package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ContactPhoneCache;
import com.zenrimex.rcs.ui.model.ContactRowHolder;
import com.zenrimex.rcs.ui.view.PinnedHeaderListView;
import com.zenrimex.rcs.utils.ContactActions;
import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements
        SearchView.OnQueryTextListener, View.OnTouchListener,
        ContactCache.ContactChangeListener, ContactPhoneCache.PhoneResultCallback,
        MenuItemCompat.OnActionExpandListener {

    private PinnedHeaderListView listView;
    private ContactListAdapter adapter;

    private View noContactsView;
    private View contactNotFoundView;
    private View loadingView;

    /**
     * Click behaviour: 0 opens the info screen and is the only mode with a menu, 1 returns just
     * the contact id, 2 picks a number with the prefix rules, 3 picks a number and shows the
     * favourite type list; any other value still loads phones, but showPhoneChooser acts only on 2
     * and 3.
     */
    private int chooseMode = 0;
    /**
     * 1 while the search action view is expanded, 0 otherwise; onPrepareOptionsMenu reads it to
     * hide the add item during search.
     */
    private int searchActive = 0;
    /**
     * Kept in a field because phone loading and the dialogs finish later and still need to know
     * which contact was clicked; -1 until a row is clicked.
     */
    private int selectedContactId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (PinnedHeaderListView) getView().findViewById(R.id.listView_contacts);
        adapter = new ContactListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity())
                .inflate(R.layout.list_item_header, listView, false));
        // The adapter is passed as the scroll listener, so it receives the list's scroll events
        // itself.
        listView.setOnScrollListener(adapter);
        listView.setOnTouchListener(this);
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);

        noContactsView = getView().findViewById(R.id.contacts_empty_no_contacts);
        contactNotFoundView = getView().findViewById(R.id.contacts_empty_contact_not_found);
        loadingView = getView().findViewById(R.id.contacts_empty_loading);

        // The listener is added before refresh() so that the onContactsLoading/onContactsLoaded
        // calls from this first load reach the fragment.
        ContactCache.addChangeListener(this);
        ContactCache.refresh();

        // Without the extra the fragment stays in mode 0; the default 1 is used only when the
        // extra exists but does not hold an int.
        Intent it = getActivity().getIntent();
        if (it.hasExtra("contacts_choose_mode")) {
            chooseMode = it.getIntExtra("contacts_choose_mode", 1);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregister first, then drop the adapter. onContactsLoaded/onContactsLoading check for a null adapter, so
        // late cache callbacks do nothing once the views are gone.
        ContactCache.removeChangeListener(this);
        // The null check also covers onActivityCreated never having run.
        if (adapter != null) {
            listView.setAdapter(null);
            adapter = null;
        }
        listView.setOnScrollListener(null);
        listView.setOnTouchListener(null);
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is inflated only in mode 0, so findItem could return null in the choose modes;
        // that is why the mode is checked first.
        if (menu != null && chooseMode == 0) {
            if (searchActive == 0) {
                MenuItem addItem = menu.findItem(R.id.action_add_contact);
                addItem.setVisible(true);
            } else {
                MenuItem addItem = menu.findItem(R.id.action_add_contact);
                addItem.setVisible(false);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Choose modes get no menu at all, so there is neither search nor add contact while
        // picking.
        if (chooseMode == 0) {
            inflater.inflate(R.menu.contacts, menu);

            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            // MenuItemCompat.getActionView can return null, in which case search and its expand
            // listener are never wired up.
            if (searchView != null) {
                searchView.setIconified(true);
                searchView.setOnQueryTextListener(this);
                MenuItemCompat.setOnActionExpandListener(searchItem, this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_add_contact:
            ContactCache.startInsertContact(getActivity());
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event unconsumed, so the list still scrolls and handles
        // clicks after the keyboard is hidden.
        ContactActions.hideSoftInput(view);
        return false;
    }

    @Override
    public void onContactsLoaded() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyViews(false);
        }
    }

    @Override
    public void onContactsLoading() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyViews(true);
        }
    }

    @Override
    public void onResult(Object cookie, List<ContactPhoneCache.PhoneEntry> phones) {
        // A contact with no numbers does nothing: no dialog appears and the activity stays open.
        if (phones == null || phones.isEmpty()) return;
        ArrayList<String> phoneList = new ArrayList<String>();

        // The order is kept so that a dialog index in showPhoneChooser maps straight back to this
        // list.
        for (ContactPhoneCache.PhoneEntry phone: phones) {
            phoneList.add(phone.number);
        }
        showPhoneChooser(phoneList);
    }

    public void onClickedContact(View view) {
        ContactRowHolder holder = (ContactRowHolder) view.getTag();
        // Rows with no holder tag, or whose holder carries id -1, are ignored and the selection is
        // left unchanged.
        if (holder == null || holder.contactId == -1) return;

        selectedContactId = holder.contactId;

        if (chooseMode == 0) {
            startContactInfo();
        } else if (chooseMode == 1) {
            returnChosenContact();
        } else {
            loadContactPhones();
        }
    }

    public void setSearchMode(boolean active) {
        // Search state is kept in two places, this flag for the menu and the adapter's own flag
        // for filtering and the empty views.
        searchActive = active ? 1 : 0;
        if (adapter != null) {
            adapter.setSearchMode(active);
            updateEmptyViews(false);
            // Leaving search reloads the full list; entering search starts with an empty query, so
            // results are shown before any text is typed.
            if (!active) {
                ContactCache.refresh();
            } else {
                ContactCache.searchContacts("");
            }
        }
    }

    public void filterContacts(String text) {
        if (adapter != null) {
            // Query changes that arrive while the adapter is not in search mode are dropped.
            if (adapter.isSearchMode()) {
                adapter.setSearchMode(true);
                ContactCache.searchContacts(text);
            }
        }
    }

    /**
     * The false branch reads adapter.isSearchMode(), so callers must make sure the adapter is not
     * null; every caller here checks it first.
     */
    private void updateEmptyViews(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            noContactsView.setVisibility(View.INVISIBLE);
            contactNotFoundView.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            // For example, with search active and the list finished loading, only the not-found
            // view is visible; without search only the no-contacts view is visible.
            noContactsView.setVisibility(adapter.isSearchMode() ? View.INVISIBLE : View.VISIBLE);
            contactNotFoundView.setVisibility(adapter.isSearchMode() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void startContactInfo() {
        Intent it = new Intent(getActivity(), InfoActivity.class);
        // The info screen gets the contact id and a type of 0.
        it.putExtra("contact_id", selectedContactId);
        it.putExtra("type", 0);
        startActivity(it);
    }

    private void returnChosenContact() {
        Intent it = new Intent();
        it.putExtra("choosed_contact", selectedContactId);
        getActivity().setResult(Activity.RESULT_OK, it);
        getActivity().finish();
    }

    private void returnChosenContactWithPhone(String phone) {
        Intent it = new Intent();
        it.putExtra("choosed_contact", selectedContactId);
        it.putExtra("choosed_phone", phone);
        getActivity().setResult(Activity.RESULT_OK, it);
        getActivity().finish();
    }

    private void loadContactPhones() {
        // The cookie is null because onResult does not use it; the fragment itself receives the
        // result.
        ContactPhoneCache.loadPhones(null, selectedContactId, this);
    }

    private void showPhoneChooser(final ArrayList<String> phones) {
        // With exactly one number the dialog is skipped and the number goes straight to the mode's
        // next step.
        if (phones.size() == 1) {
            // A single number is used directly
            if (chooseMode == 2) {
                pickPhoneWithPrefix(phones.get(0));
            } else if (chooseMode == 3) {
                showFavouriteTypeDialog(phones.get(0));
            }
        } else {
            // Show phone chooser
            CharSequence[] items = phones.toArray(new CharSequence[phones.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_a_number);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The mode is read again when the item is clicked, and which is the index into
                    // phones.
                    if (chooseMode == 2) {
                        pickPhoneWithPrefix(phones.get(which));
                    } else if (chooseMode == 3) {
                        showFavouriteTypeDialog(phones.get(which));
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    private void showFavouriteTypeDialog(final String phone) {
        final String[] cTypes = getResources().getStringArray(R.array.favourite_type);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(cTypes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int which) {
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * The prefix is only applied when the prefix is enabled and not empty. For
     * example, with prefix "12" and phone "345", the ask setting offers "(12)345", which returns
     * "12345", and "345"; without asking, "12345" is returned directly.
     */
    private void pickPhoneWithPrefix(final String phone) {
        // Each setting that turns the prefix off returns the plain number; the prefix is added
        // only when it is enabled and not empty.
        if (!SettingsPrefs.isPrefixEnabled()) {
            returnChosenContactWithPhone(phone);
        } else {
            final String prefix = SettingsPrefs.getPrefixString();
            if (TextUtils.isEmpty(prefix)) {
                returnChosenContactWithPhone(phone);
            } else {
                if (!SettingsPrefs.isPrefixAskBeforeCall()) {
                    returnChosenContactWithPhone(prefix + phone);
                } else {
                    // Item 0 is the prefixed choice and item 1 the plain number, matching the
                    // which checks below.
                    CharSequence[] items = {"(" + prefix + ")" + phone, phone};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.prefix_title);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                returnChosenContactWithPhone(prefix + phone);
                            } else if (which == 1) {
                                returnChosenContactWithPhone(phone);
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            }
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true allows the search view to expand once search mode is on.
        setSearchMode(true);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        setSearchMode(false);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke triggers a new cache search with the full current text.
        filterContacts(newText);
        return true;
    }

}
