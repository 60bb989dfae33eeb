package com.pelnonix.schoolinfocore.model.dto.v2;

import android.graphics.Typeface;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A newsfeed item. imageId is the file resource id of the author's image; newsfeedImageUrl is a
 * full URL of the item's picture. categoryIds empty or null means the item is for every subscriber.
 * read is kept on the device only.
 */
public class NewsDataNode extends DataNode implements ShareDialogFactory.ICanBeShared {
    private String title;
    private String createdBy;
    private String createdAtStr;
    private String categoriesStr;
    private String imageId;
    private String newsfeedImageUrl;
    private String bodyHtml;
    private String strippedBody;
    private String link;
    private String videoId;
    private boolean pinned;
    private boolean openLinksInBrowser;
    private DateTime visibleUntil;
    private List<Integer> categoryIds;
    private List<NewsItemAttachment> attachments;
    private transient boolean read;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedAtStr(String createdAtStr) {
        this.createdAtStr = createdAtStr;
    }

    public void setCategoriesStr(String categoriesStr) {
        this.categoriesStr = categoriesStr;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getNewsfeedImageUrl() {
        return newsfeedImageUrl;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public void setBodyHtml(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }

    public void setStrippedBody(String strippedBody) {
        this.strippedBody = strippedBody;
    }

    public String getLink() {
        return link;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isOpenLinksInBrowser() {
        return openLinksInBrowser;
    }

    public DateTime getVisibleUntil() {
        return visibleUntil;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public List<NewsItemAttachment> getAttachments() {
        return attachments;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public List getChildren() {
        return null;
    }

    public boolean hasAttachments() {
        return attachments != null && attachments.size() > 0;
    }

    /**
     * Shared as the title, the plain-text body and the item's link, if it has one.
     */
    @Override
    public String getShareSubject() {
        return title;
    }

    @Override
    public String getShareBody() {
        return StringUtils.isNullOrEmpty(strippedBody) ? title : title + "\n" + strippedBody;
    }

    @Override
    public int getShareDialogTitleId() {
        return R.string.menu_share;
    }

    @Override
    public String getShareLink() {
        return link;
    }

    /**
     * The title is the header, in bold while unread; the newsfeed's tap handlers set it back to
     * normal in place.
     */
    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        if (!StringUtils.isNullOrEmpty(imageId))
            cell.setLeftImage(imageId);
        cell.setHeaderText(title, read ? Typeface.NORMAL : Typeface.BOLD);
        if (!StringUtils.isNullOrEmpty(createdBy))
            cell.setBodyHeaderText(createdBy);
        if (!StringUtils.isNullOrEmpty(strippedBody))
            cell.setBodyText(strippedBody);
        if (!StringUtils.isNullOrEmpty(newsfeedImageUrl))
            cell.setBodyImage(newsfeedImageUrl, true, false);
        if (!StringUtils.isNullOrEmpty(categoriesStr))
            cell.setLeftFooterText(categoriesStr);
        if (!StringUtils.isNullOrEmpty(createdAtStr))
            cell.setRightFooterText(createdAtStr);
    }

    /**
     * Lists are sorted by title.
     */
    @Override
    public String getSortProperty() {
        return title;
    }

    /**
     * Adds the shown texts to the base fields, so an edited item is treated as changed. The read
     * flag is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NewsDataNode that = (NewsDataNode) o;

        if (pinned != that.pinned) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (strippedBody != null ? !strippedBody.equals(that.strippedBody) : that.strippedBody != null) return false;
        return newsfeedImageUrl != null ? newsfeedImageUrl.equals(that.newsfeedImageUrl) : that.newsfeedImageUrl == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (strippedBody != null ? strippedBody.hashCode() : 0);
        result = 31 * result + (newsfeedImageUrl != null ? newsfeedImageUrl.hashCode() : 0);
        result = 31 * result + (pinned ? 1 : 0);
        return result;
    }
}
