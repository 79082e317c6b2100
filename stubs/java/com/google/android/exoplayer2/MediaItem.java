// Stand-in for ExoPlayer 2.x core (com.google.android.exoplayer2.MediaItem; not served): a media item built
// from a URI.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    private final Uri mUri;

    private MediaItem(Uri uri) {
        mUri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return fromUri(Uri.parse(uri));
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }

    @Override
    public String toString() {
        return "MediaItem{" + mUri + "}";
    }
}
