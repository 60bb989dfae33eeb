package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * An organization the user added to the app, kept in the preferences. iconUrl is a file resource
 * id. alternateBaseUrl, when set, is the server this organization is served from. portalAppModel is
 * kept for organizations picked from the portal or a district.
 */
public class SavedOrganization implements ISiaCellModel {
    private int id;
    private String name;
    private String iconUrl;
    private String alternateBaseUrl;
    private int badgeCount;
    private PortalAppModel portalAppModel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAlternateBaseUrl() {
        return alternateBaseUrl;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public PortalAppModel getPortalAppModel() {
        return portalAppModel;
    }

    public void setPortalAppModel(PortalAppModel portalAppModel) {
        this.portalAppModel = portalAppModel;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        cell.setLeftImage(iconUrl, badgeCount);
        cell.setCenterText(name);
    }

    @Override
    public boolean matchesFilter(String filter) {
        return name != null && name.toLowerCase().contains(filter);
    }
}
