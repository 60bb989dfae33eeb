package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.dto.reachmedia.RMAnnouncement;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsfeedSlideDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ReachSettings;

/**
 * A slide of the newsfeed header, made from a newsfeed slide or from a reach media announcement.
 * imageUrl is a file resource id or a full URL; fileId is set only for newsfeed slides, whose image
 * may be bundled with the app. duration is in seconds.
 */
public class Slide {
    private String imageUrl;
    private String fileId;
    private String text;
    private String linkUrl;
    private boolean openExternally;
    private int duration;
    private int sortRank;

    public Slide(NewsfeedSlideDataNode node) {
        this.imageUrl = node.getImage();
        this.fileId = node.getImage();
        this.text = node.getText();
        this.linkUrl = node.getLinkUrl();
        this.openExternally = node.isOpenExternally();
        this.duration = node.getDuration();
        this.sortRank = node.getSortRank();
    }

    /**
     * Announcements keep their order, so every one gets rank 0, and they stay as long as the reach
     * settings say.
     */
    public Slide(RMAnnouncement announcement, ReachSettings reachSettings) {
        this.imageUrl = announcement.getImageUrl();
        this.text = announcement.getText();
        this.linkUrl = announcement.getLinkUrl();
        this.openExternally = true;
        this.duration = reachSettings != null ? reachSettings.getSlideDuration() : 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFileId() {
        return fileId;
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
}
