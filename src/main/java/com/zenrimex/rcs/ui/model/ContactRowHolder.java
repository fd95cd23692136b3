/*
 * Holds the views of one contact row and fills them in as lookups complete: a contact lookup
 * result rewrites the name text and then requests the photo, whose result sets the image.
 */
package com.zenrimex.rcs.ui.model;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactRowHolder implements ContactCache.ContactCallback, ContactPhotoCache.PhotoCallback {
    public int contactId;
    public String name;
    public String phoneNumber;
    public TextView nameView;
    public ImageView photoView;
    public View container;
    public View badge;

    public ContactRowHolder() {
    }

    @Override
    public void onResult(Object token, ContactCache.ContactItem item) {
        if (item == null) {
            return;
        }
        contactId = item.getId();
        if (contactId == -1) {
            return;
        }
        if (nameView != null) {
            String updateName = !TextUtils.isEmpty(item.getDisplayName()) ? item.getDisplayName() :
                    !TextUtils.isEmpty(name) ? name : null;
            if (!TextUtils.isEmpty(updateName)) {
                String placeholder = token.toString();
                String newText = nameView.getText().toString().replaceFirst(Pattern.quote(placeholder), Matcher.quoteReplacement(updateName));
                nameView.setText(newText);
            }
        }
        if (photoView != null) {
            ContactPhotoCache.loadPhoto(contactId, this);
        }
    }

    @Override
    public void onPhotoLoaded(BitmapDrawable photo) {
        if (photo != null && photoView != null) {
            photoView.setImageDrawable(photo);
        }
    }
}
