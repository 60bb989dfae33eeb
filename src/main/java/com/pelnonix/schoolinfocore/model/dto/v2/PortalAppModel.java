package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * An organization as listed by the portal and in a district setup: a school, or a district whose
 * organizations are its schools. logoId and organizationClassImage are file resource ids. The
 * organization class groups schools, such as elementary or high schools. latitude and longitude are
 * null when the position is unknown; distance is worked out on the device, in miles. selected is
 * kept on the device only.
 */
public class PortalAppModel {
    private int id;
    private String name;
    private String country;
    private String city;
    private String state;
    private String logoId;
    private boolean primarySite;
    private int sortRank;
    private boolean active;
    private boolean district;
    private int organizationClassId;
    private String organizationClassName;
    private String organizationClassImage;
    private int organizationClassSortRank;
    private String organizationTerminology;
    private String organizationTerminologyPlural;
    private List<PortalAppModel> organizations;
    private Double latitude;
    private Double longitude;
    private transient Double distance;
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getLogoId() {
        return logoId;
    }

    public boolean isPrimarySite() {
        return primarySite;
    }

    public int getSortRank() {
        return sortRank;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDistrict() {
        return district;
    }

    public int getOrganizationClassId() {
        return organizationClassId;
    }

    public String getOrganizationClassName() {
        return organizationClassName;
    }

    public String getOrganizationClassImage() {
        return organizationClassImage;
    }

    public int getOrganizationClassSortRank() {
        return organizationClassSortRank;
    }

    public String getOrganizationTerminology() {
        return organizationTerminology;
    }

    public String getOrganizationTerminologyPlural() {
        return organizationTerminologyPlural;
    }

    public List<PortalAppModel> getOrganizations() {
        return organizations;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
