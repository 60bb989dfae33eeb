package com.pelnonix.schoolinfocore.model.dto.conversation;

import android.net.Uri;

/**
 * A file being sent in the chat, shown until the server confirms the message.
 */
public class UploadingFile {
    private Uri uri;
    private String mimeType;

    public UploadingFile(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }
}
