package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A slide of the newsfeed header. image is a file resource id; duration is in seconds; slides are
 * shown by sortRank.
 */
public class NewsfeedSlideDataNode extends DataNode {
    private String image;
    private String text;
    private String linkUrl;
    private boolean openExternally;
    private int duration;
    private int sortRank;

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isOpenExternally() {
        return openExternally;
    }

    public int getDuration() {
        return duration;
    }

    public int getSortRank() {
        return sortRank;
    }

    @Override
    public List getChildren() {
        return null;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        cell.setCenterText(text);
    }

    /**
     * Lists are sorted by text.
     */
    @Override
    public String getSortProperty() {
        return text;
    }
}
