/*
 * Stand-in for the Facebook SDK (a social sign-in and sharing service, not rebuilt here): the
 * share dialog of a fragment. With no Facebook app to hand the content to, showing it opens the
 * shared link.
 */
package com.facebook.share.widget;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Shows the dialog for the content. */
    public void show(ShareLinkContent content) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, content.getContentUrl()));
    }
}
