/*
 * Groups the organization's settings objects and two link flags behind getters only. With no
 * constructor or setters here, an unfilled object field reads as null, an int as 0 and a boolean
 * as false.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * Everything the server configures for one organization's app: menu, theme, sign-in, images and
 * feature settings.
 */
public class AppSettings {
    /**
     * Reads 0 when it is never filled.
     */
    private int orgId;
    private String organizationName;
    /**
     * May be null, and nothing in this class substitutes the default theme for it.
     */
    private AppTheme appTheme;
    /**
     * The lists are returned as the stored references, not copies, so a caller that changes one
     * changes these settings.
     */
    private List<MenuSection> menuSections;
    private List<BottomBarItem> bottomBarItems;
    /**
     * Any of these nested settings objects may be null, so callers need a null check before
     * reading from them.
     */
    private AuthOptions authOptions;
    private AppImages images;
    private DistrictInfo districtInfo;
    private PasswordOptions passwordOptions;
    private HallPassSettings hallPassSettings;
    private ExternalLinks externalLinks;
    private AboutInfo aboutInfo;
    private ReachSettings reachSettings;
    private CancellationInfo cancellationInfo;
    /**
     * Both flags read false when not set.
     */
    private boolean openAllLinksInBrowser;
    private boolean openSupplyListBuyListInBrowser;

    public int getOrgId() {
        return orgId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public List<MenuSection> getMenuSections() {
        return menuSections;
    }

    public List<BottomBarItem> getBottomBarItems() {
        return bottomBarItems;
    }

    public AuthOptions getAuthOptions() {
        return authOptions;
    }

    public AppImages getImages() {
        return images;
    }

    public DistrictInfo getDistrictInfo() {
        return districtInfo;
    }

    public PasswordOptions getPasswordOptions() {
        return passwordOptions;
    }

    public HallPassSettings getHallPassSettings() {
        return hallPassSettings;
    }

    public ExternalLinks getExternalLinks() {
        return externalLinks;
    }

    public AboutInfo getAboutInfo() {
        return aboutInfo;
    }

    public ReachSettings getReachSettings() {
        return reachSettings;
    }

    public CancellationInfo getCancellationInfo() {
        return cancellationInfo;
    }

    public boolean isOpenAllLinksInBrowser() {
        return openAllLinksInBrowser;
    }

    public boolean isOpenSupplyListBuyListInBrowser() {
        return openSupplyListBuyListInBrowser;
    }
}
