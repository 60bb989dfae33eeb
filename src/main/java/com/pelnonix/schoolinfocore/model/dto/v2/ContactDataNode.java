package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A contact person or place, or a group of contacts. image is a file resource id. Latitude and
 * longitude are 0 when the contact has no map position.
 */
public class ContactDataNode extends DataNode {
    private String name;
    private String title;
    private String organizationName;
    private String image;
    private String phoneNumber;
    private String phoneExtension;
    private String emailAddress;
    private String webpage;
    private String facebook;
    private String twitter;
    private String bioHtml;
    private String address;
    private String city;
    private String state;
    private String zip;
    private double latitude;
    private double longitude;
    private List<ContactDataNode> children;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getImage() {
        return image;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getWebpage() {
        return webpage;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    /**
     * Empty, never null, for a contact without a bio: the details screen edits the text before it
     * checks it.
     */
    public String getBioHtml() {
        return bioHtml == null ? "" : bioHtml;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public List<ContactDataNode> getChildren() {
        return children;
    }

    /**
     * A group shows only its name. A contact shows its image, its name, or the organization name
     * when it has none, and its title.
     */
    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        if (!isLeaf()) {
            cell.setCenterText(name);
            cell.showNavigationArrow();
            return;
        }
        if (!StringUtils.isNullOrEmpty(image))
            cell.setLeftImageWithCircleCrop(image);
        cell.setBodyHeaderText(StringUtils.isNullOrWhiteSpace(name) ? organizationName : name, 1);
        if (!StringUtils.isNullOrEmpty(title))
            cell.setBodyText(title);
        cell.showNavigationArrow();
    }

    /**
     * Lists are sorted by name.
     */
    @Override
    public String getSortProperty() {
        return name;
    }

    /**
     * Selector dialogs show and filter items by this text.
     */
    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
