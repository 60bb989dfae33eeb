/*
 * Describes one map place, or a group of places, that list cells draw through bindToSIACellImpl
 * and that lists sort by name. Name, latitude and longitude have setters, so other code can change
 * a node after it is built. DataNode.isLeaf treats a null or empty children list as a leaf, and
 * that choice decides whether the cell gets a navigation arrow.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A place on the map, or a group of places. The primary location of an organization has the
 * organization id as its node id, possibly negated. pushPinIconUrl may be relative to the server.
 */
public class LocationDataNode extends DataNode {
    private String name;
    private String address;
    private String city;
    private String state;
    private String zip;
    private double latitude;
    private double longitude;
    private boolean primary;
    private String image;
    private String pushPinIconUrl;
    private String additionalInfo;
    private List<LocationDataNode> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isPrimary() {
        return primary;
    }

    public String getImage() {
        return image;
    }

    public String getPushPinIconUrl() {
        return pushPinIconUrl;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public List<LocationDataNode> getChildren() {
        return children;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        // Without an address the name is centered alone; with one, such as name "Gym" and address
        // "12 Main St", the name becomes a one-line header and the address the body text.
        if (StringUtils.isNullOrEmpty(address)) {
            cell.setCenterText(name);
        } else {
            cell.setBodyHeaderText(name, 1);
            cell.setBodyText(address);
        }
        // Only groups get the arrow; a single place, unlike a single contact, gets none.
        if (!isLeaf())
            cell.showNavigationArrow();
    }

    /**
     * Lists are sorted by name.
     */
    @Override
    public String getSortProperty() {
        return name;
    }
}
