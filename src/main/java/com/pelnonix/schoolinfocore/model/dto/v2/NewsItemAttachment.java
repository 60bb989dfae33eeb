package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A file attached to a newsfeed item. downloadUrl is the file resource id of the file.
 */
public class NewsItemAttachment {
    private String downloadUrl;
    private boolean isImage;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean getIsImage() {
        return isImage;
    }
}
