/*
 * Stand-in for the Facebook SDK (a social sign-in and sharing service, not rebuilt here): the
 * link to share, built with its Builder's setContentUrl(Uri).
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static final class Builder {
        private Uri contentUrl;

        /** Sets the link. */
        public Builder setContentUrl(Uri uri) {
            contentUrl = uri;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
