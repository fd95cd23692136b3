/*
 * Stand-in for the Facebook SDK (a social sign-in and sharing service, not rebuilt here): the
 * share dialog feature that SettingsFragment asks about.
 */
package com.facebook.share.internal;

public enum ShareDialogFeature {
    SHARE_DIALOG
}
