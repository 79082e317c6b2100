// Stand-in for RongCloud's io.rong.message.MediaMessageContent: base of messages that carry a file,
// with its local path (once downloaded or before upload) and its remote URL.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;

    protected MediaMessageContent() {
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    static Uri parseUri(String s) {
        return s == null || s.isEmpty() ? null : Uri.parse(s);
    }

    static String uriString(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
