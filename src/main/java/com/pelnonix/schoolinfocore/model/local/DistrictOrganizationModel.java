/*
 * Describes one organization entry in a list, or a group of organizations shown as one entry. An
 * entry counts as a group when its child list has any items. bindToSIACell uses this to choose
 * between the group's name and logo and the organization's own name and logo. A badge count can be
 * passed along with the image. An entry can be built empty or copied from a PortalAppModel. The
 * two constructors leave the child list in different states.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

public class DistrictOrganizationModel implements ISiaCellModel {
    /**
     * The class fields name and picture the group, and are used only when this entry is a group.
     */
    private int classId;
    private String className;
    private String classLogo;
    private String name;
    private int id;
    private String country;
    private String logoId;
    private int badgeCount;
    private int sortRank;
    private boolean primarySite;
    /**
     * Holds the child organizations, which makes this entry a group when the list has items. It
     * can be null, as it is after the PortalAppModel constructor.
     */
    private List<DistrictOrganizationModel> organizations;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassLogo() {
        return classLogo;
    }

    public void setClassLogo(String classLogo) {
        this.classLogo = classLogo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getSortRank() {
        return sortRank;
    }

    public void setSortRank(int sortRank) {
        this.sortRank = sortRank;
    }

    public boolean isPrimarySite() {
        return primarySite;
    }

    public void setPrimarySite(boolean primarySite) {
        this.primarySite = primarySite;
    }

    public List<DistrictOrganizationModel> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<DistrictOrganizationModel> organizations) {
        this.organizations = organizations;
    }

    public DistrictOrganizationModel() {
        // Starting with an empty list means isGroup() returns false until children are added.
        this.organizations = new ArrayList<>();
    }

    /**
     * Copies the organization fields from the given model, leaving organizations null and
     * badgeCount at 0.
     */
    public DistrictOrganizationModel(PortalAppModel model) {
        classId = model.getOrganizationClassId();
        className = model.getOrganizationClassName();
        classLogo = model.getOrganizationClassImage();
        name = model.getName();
        id = model.getId();
        country = model.getCountry();
        logoId = model.getLogoId();
        primarySite = model.isPrimarySite();
        sortRank = model.getSortRank();
    }

    public boolean isGroup() {
        // Checks for null so that entries built from a PortalAppModel count as single
        // organizations.
        return organizations != null && organizations.size() > 0;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        if (isGroup()) {
            // A group sets its left image only when it has a class logo. Without one, the cell
            // shows just the class name.
            if (!StringUtils.isNullOrEmpty(classLogo))
                cell.setLeftImage(UrlUtils.getFileResourceUrl(classLogo), badgeCount);
            cell.setCenterText(className);
        } else {
            // A single organization always sets its left image from logoId, even when that value
            // is empty.
            cell.setLeftImage(UrlUtils.getFileResourceUrl(logoId), badgeCount);
            cell.setCenterText(name);
        }
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Always returns true, so every entry passes any filter.
        return true;
    }
}
