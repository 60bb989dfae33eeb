/*
 * Represents one node in a tree of video tour entries, where each node can hold child nodes of the
 * same type. It fills a list cell with the node's name, description and image. It decides whether
 * the node has a video by checking two alternative video fields. Equality and hashing cover only
 * part of the fields, and the node sorts by name. Every filter string matches.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

public class VideoTourDataNode extends DataNode {
    private String name;
    private String image;
    private String jwPlayerVideoId;
    private String localVideoName;
    private String formUrl;
    private String description;
    private String headerImage;
    private String headerTitle;
    private boolean startAppButton;
    /**
     * This list holds child nodes of the same type to form the tree. It is null until setChildren
     * is called.
     */
    private List<VideoTourDataNode> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getJwPlayerVideoId() {
        return jwPlayerVideoId;
    }

    public void setJwPlayerVideoId(String jwPlayerVideoId) {
        this.jwPlayerVideoId = jwPlayerVideoId;
    }

    public String getLocalVideoName() {
        return localVideoName;
    }

    public void setLocalVideoName(String localVideoName) {
        this.localVideoName = localVideoName;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public boolean isStartAppButton() {
        return startAppButton;
    }

    public void setStartAppButton(boolean startAppButton) {
        this.startAppButton = startAppButton;
    }

    @Override
    public List<VideoTourDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<VideoTourDataNode> children) {
        this.children = children;
    }

    /**
     * Returns true if either video field is non-empty. For example, a null local name with a
     * player id of "abc" still counts as having a video.
     */
    public boolean hasVideo() {
        return !StringUtils.isNullOrEmpty(localVideoName) || !StringUtils.isNullOrEmpty(jwPlayerVideoId);
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        // With no description, the name alone is put in the center text. With a description, the
        // name becomes the body header and the description goes below it.
        if (StringUtils.isNullOrEmpty(description))
            cell.setCenterText(name, 1);
        else {
            cell.setBodyHeaderText(name, 1);
            cell.setBodyText(description);
        }
        // The image and navigation arrow are set on both branches.
        cell.setLeftImage(image);
        cell.showNavigationArrow();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Requires the parent class's equality to hold as well, before any field of this subclass
        // is compared.
        if (!super.equals(o)) return false;

        VideoTourDataNode that = (VideoTourDataNode) o;

        // Each field is compared in a null-safe way: two null values are equal, and a null value
        // never equals a non-null one. Description, the header fields, startAppButton and children
        // are not compared.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (image != null ? !image.equals(that.image) : that.image != null) return false;
        if (jwPlayerVideoId != null ? !jwPlayerVideoId.equals(that.jwPlayerVideoId) : that.jwPlayerVideoId != null)
            return false;
        if (localVideoName != null ? !localVideoName.equals(that.localVideoName) : that.localVideoName != null)
            return false;
        return formUrl != null ? formUrl.equals(that.formUrl) : that.formUrl == null;
    }

    @Override
    public int hashCode() {
        // Starts from the parent's hash and folds in the same five fields that equals compares,
        // each multiplied by 31, so equal nodes always get equal hash codes.
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (jwPlayerVideoId != null ? jwPlayerVideoId.hashCode() : 0);
        result = 31 * result + (localVideoName != null ? localVideoName.hashCode() : 0);
        result = 31 * result + (formUrl != null ? formUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String getSortProperty() {
        // Nodes sort by name, and that name may be null.
        return name;
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Always returns true, so a filter never hides a node.
        return true;
    }
}
