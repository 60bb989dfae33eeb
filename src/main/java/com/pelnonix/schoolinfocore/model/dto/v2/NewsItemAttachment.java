package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A file attached to a newsfeed item. downloadUrl is the file resource id of the file.
 */
public class NewsItemAttachment implements ISiaCellModel {
    private String name;
    private String downloadUrl;
    private boolean isImage;

    public String getName() {
        return name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean getIsImage() {
        return isImage;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setCenterText(name);
    }

    @Override
    public boolean matchesFilter(String filter) {
        return name != null && name.toLowerCase().contains(filter);
    }
}
