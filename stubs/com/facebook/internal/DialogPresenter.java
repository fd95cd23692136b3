/*
 * Stand-in for the Facebook SDK (a social sign-in and sharing service, not rebuilt here): whether
 * a dialog feature can be shown. It answers as a device without the Facebook app does: no, so
 * callers fall back to opening the link themselves.
 */
package com.facebook.internal;

import com.facebook.share.internal.ShareDialogFeature;

public final class DialogPresenter {
    private DialogPresenter() {
    }

    public static boolean canPresentNativeDialogWithFeature(ShareDialogFeature feature) {
        return false;
    }
}
