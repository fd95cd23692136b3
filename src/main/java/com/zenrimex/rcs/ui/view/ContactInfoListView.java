/*
 * Shows one contact's phone rows in a ListView without dividers, passing contact and phone updates
 * straight to its ContactAdapter.
 */
package com.zenrimex.rcs.ui.view;

import android.content.Context;
import android.widget.ListView;

import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ContactPhoneCache;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoListView extends ListView {
    private ContactAdapter adapter;

    /**
     * This constructor leaves adapter null, so setContact, setPhones and refresh need the
     * three-argument constructor.
     */
    public ContactInfoListView(Context context) {
        super(context);
    }

    public ContactInfoListView(Context context,
            ContactCache.ContactItem item, ArrayList<ContactPhoneCache.PhoneEntry> phoneList) {
        super(context);
        this.setDivider(null);
        adapter = new ContactAdapter(context);
        adapter.setContact(item);
        adapter.setPhones(phoneList);
        setAdapter(adapter);
    }

    public void setContact(ContactCache.ContactItem contact) {
        adapter.setContact(contact);
    }

    public void setPhones(List<ContactPhoneCache.PhoneEntry> phones) {
        adapter.setPhones(phones);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

}
