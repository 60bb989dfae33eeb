/*
 * Builds the navigation drawer's sections from server-supplied AppSettings menu data plus several
 * built-in sections. The order of sections is fixed: an optional My Schools section, then one
 * section per server MenuSection that keeps at least one item after filtering, then an optional
 * video highlights section, profile section and portal exit section. Filtering depends on item
 * validity and on whether PreferencesManager holds auth data. The injected services and root
 * context must be set first, which MenuProvider_ does in init_.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuSection;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.model.local.DrawerItemSection;
import com.pelnonix.schoolinfocore.service.AppType;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.LoginType;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ResourceUrlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class MenuProvider {

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DistrictService districtService;

    /**
     * Set to the root context by MenuProvider_.init_; used for string lookups and for resolving
     * drawable names to resource ids.
     */
    @RootContext
    protected Context context;

    /**
     * addHomeMenuItem controls two things: the Home entry and the portal exit section. Example: a
     * grid-menu theme with two server sections and addHomeMenuItem true yields Home at the top of
     * the first section only, and a PORTAL app then ends with the Exit section.
     */
    public List<DrawerItemSection> getMenuSections(AppSettings appSettings, boolean addHomeMenuItem) {
        List<DrawerItemSection> drawerItemSections = new ArrayList<>();
        if (deploymentConfiguration.getAppType() == AppType.MULTI_SITE ||
                showPortalDistrictOrgSelector()) {
            drawerItemSections.add(getMySchoolsSection());
        }

        // When no auth data is stored, items marked restricted are skipped.
        boolean userLoggedIn = preferencesManager.hasAuthData();
        boolean homeAdded = false;
        Iterator<MenuSection> serverMenuSectionIterator = appSettings.getMenuSections().iterator();
        while (serverMenuSectionIterator.hasNext()) {
            MenuSection sourceSection = serverMenuSectionIterator.next();
            List<DrawerItem> drawerItems = new ArrayList<>();

            if (addHomeMenuItem) {
                // homeAdded keeps Home to a single entry across all sections. Because Home counts
                // toward the size check below, the first section stays visible even when all of
                // its server items are filtered out.
                if (!homeAdded && appSettings.getAppTheme().isUseGridMenu()) {
                    homeAdded = true;
                    String menuItem = StringUtils.capitalizeFirstLetter(context.getString(R.string.Home));
                    drawerItems.add(new DrawerItem(R.drawable.ic_apps_white_24dp, menuItem, AppSystemFunction.Home, null, false, 0));
                }
            }

            Iterator<MenuItem> menuItemIterator = sourceSection.getMenuItems().iterator();
            while (menuItemIterator.hasNext()) {
                MenuItem menuItem = menuItemIterator.next();

                if (!isMenuItemValid(menuItem)) {
                    continue;
                }

                if (!userLoggedIn && menuItem.isRestricted()) {
                    continue;
                }

                String menuTitle = StringUtils.capitalizeFirstLetter(menuItem.getName());
                // Local icons are drawable names looked up in this app's package. getIdentifier
                // returns 0 for an unknown name, so the generic menu icon stays. Non-local icon
                // strings are passed to the string-icon DrawerItem constructor unchanged.
                if (menuItem.isLocalIcon()) {
                    int icon = R.drawable.baseline_menu_white_48;
                    try {
                        int resId = context.getResources().getIdentifier(
                                menuItem.getIcon(),
                                "drawable",
                                context.getPackageName());
                        if (resId != 0) {
                            icon = resId;
                        }
                    }
                    catch (Exception e){
                        // Unable to find the drawable resource
                    }
                    drawerItems.add(new DrawerItem(
                            icon,
                            menuTitle,
                            menuItem.getSystemFunction(),
                            menuItem.getLinkUrl(),
                            menuItem.isOpenInExternalBrowser(),
                            menuItem.getItemId()));
                } else {
                    drawerItems.add(new DrawerItem(
                            menuItem.getIcon(),
                            menuTitle,
                            menuItem.getSystemFunction(),
                            menuItem.getLinkUrl(),
                            menuItem.isOpenInExternalBrowser(),
                            menuItem.getItemId()));
                }
            }

            // Sections with no surviving items are dropped along with their header.
            if (drawerItems.size() > 0) {
                DrawerItemSection drawerSection = new DrawerItemSection(sourceSection.getHeader(), drawerItems);
                drawerItemSections.add(drawerSection);
            }
        }

        // The check scans the raw server sections, including items filtered out above. For
        // example, a restricted VideoHighlights item hidden from a logged-out user still stops the
        // default section from being added.
        if (canAddDefaultVideoHighlightsMenuItem(appSettings.getMenuSections())) {
            drawerItemSections.add(getVideoHighlightsSection());
        }

        // If there's a login type set, include profile nav item
        LoginType loginType = deploymentConfiguration.getLoginType();
        // The login check reads organizationManager's AppSettings, not the appSettings argument,
        // so the two sources can differ.
        if (loginType != LoginType.NONE
                || organizationManager.getAppSettings().getAuthOptions().isLoginEnabled()) {
            drawerItemSections.add(getMyProfileSection());
        }

        if (addHomeMenuItem && deploymentConfiguration.getAppType() == AppType.PORTAL) {
            drawerItemSections.add(getPortalSection());
        }

        return drawerItemSections;
    }

    /**
     * Returns true only for PORTAL apps whose cached district model lists an organization with the
     * current org id; a missing cache or district model gives false.
     */
    private boolean showPortalDistrictOrgSelector() {
        if (deploymentConfiguration.getAppType() != AppType.PORTAL) {
            return false;
        }

        DistrictSetupModel districtSetupModel = districtService.getDistrictSetupModelCache(false);
        if (districtSetupModel == null || districtSetupModel.getDistrictModel() == null) {
            return false;
        }

        for (PortalAppModel organizationSetupModel : districtSetupModel.getDistrictModel().getOrganizations()) {
            if (organizationManager.getCurrentOrgId() == organizationSetupModel.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The title defaults to the my_profile string unless auth options supply a non-empty label.
     * The icon is the theme's profile icon string, or the built-in person drawable when that is
     * empty. The section has an empty header.
     */
    private DrawerItemSection getMyProfileSection() {
        List<DrawerItem> drawerItems = new ArrayList<>();
        String title = context.getString(R.string.my_profile);

        String myProfileMenuLabel = organizationManager.getAppSettings().getAuthOptions().getMyProfileMenuLabel();

        if (!StringUtils.isNullOrEmpty(myProfileMenuLabel)) {
            title = myProfileMenuLabel;
        }

        String iconSource = organizationManager.getAppTheme().getProfileIcon();
        if (StringUtils.isNullOrEmpty(iconSource)) {
            drawerItems.add(new DrawerItem(
                    R.drawable.baseline_person_white_48,
                    title,
                    AppSystemFunction.MyProfile,
                    null,
                    false,
                    0
            ));
        } else {
            drawerItems.add(new DrawerItem(
                    iconSource,
                    title,
                    AppSystemFunction.MyProfile,
                    null,
                    false,
                    0
            ));
        }

        return new DrawerItemSection("", drawerItems);
    }

    /**
     * Icon priority runs in three steps: the organization selector icon string from preferences;
     * then the deployment's mySitesIcon resolved as a drawable name in this package; then
     * nav_schools when the name is empty, unknown or the lookup throws. The title serves as both
     * section header and item label.
     */
    private DrawerItemSection getMySchoolsSection() {
        List<DrawerItem> mySchoolsList = new ArrayList<>();

        String title = organizationManager.getMySchoolsTitle();

        String portalOrgMenuIcon = preferencesManager.getOrganizationSelectorMenuIcon();
        if (!StringUtils.isNullOrEmpty(portalOrgMenuIcon)) {
            mySchoolsList.add(new DrawerItem(
                    portalOrgMenuIcon,
                    title,
                    AppSystemFunction.DistrictMySites,
                    null, false, 0));
        } else {
            int mySitesIconRes = R.drawable.nav_schools;
            String mySitesIconSource = deploymentConfiguration.getMySitesIcon();
            if (!StringUtils.isNullOrEmpty(mySitesIconSource)) {
                try {
                    int resId = context.getResources().getIdentifier(
                                mySitesIconSource,
                                "drawable",
                                context.getPackageName());
                    if (resId != 0) {
                        mySitesIconRes = resId;
                    }
                } catch (Exception e) {
                    // Failed to get resource. Return default
                }
            }

            mySchoolsList.add(new DrawerItem(
                    mySitesIconRes,
                    title,
                    AppSystemFunction.DistrictMySites,
                    null, false, 0));
          }

        return new DrawerItemSection(title, mySchoolsList);
    }

    /**
     * Returns false when video tours are disabled, or as soon as any server item already uses
     * VideoHighlights.
     */
    private boolean canAddDefaultVideoHighlightsMenuItem(List<MenuSection> menuSectionList) {
        if (!deploymentConfiguration.isVideoTourEnabled()) {
            return false;
        }

        Iterator<MenuSection> sectionIterator = menuSectionList.iterator();
        while (sectionIterator.hasNext()) {
            MenuSection section = sectionIterator.next();
            Iterator<MenuItem> itemIterator = section.getMenuItems().iterator();
            while (itemIterator.hasNext()) {
                MenuItem item = itemIterator.next();
                if (AppSystemFunction.VideoHighlights.equals(item.getSystemFunction())) {
                    // Don't add default because one's already included
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Single-item section whose header and label are both the video_highlights string.
     */
    private DrawerItemSection getVideoHighlightsSection() {
        List<DrawerItem> items = new ArrayList<>();

        String title = context.getString(R.string.video_highlights);
        items.add(new DrawerItem(
                R.drawable.baseline_videocam_white_24,
                title,
                AppSystemFunction.VideoHighlights,
                null, false, 0
        ));

        return new DrawerItemSection(title, items);
    }

    /**
     * The Exit item uses AppSystemFunction.MySites, not DistrictMySites as in the My Schools
     * section; its header is empty.
     */
    private DrawerItemSection getPortalSection() {
        // Logout return back to portal
        List<DrawerItem> drawerItems = new ArrayList<>();
        String label = context.getString(R.string.exit);
        drawerItems.add(new DrawerItem(
                R.drawable.ic_exit_to_app_white_24dp,
                label,
                AppSystemFunction.MySites,
                null, false, 0
        ));

        return new DrawerItemSection("", drawerItems);
    }

    /**
     * An item needs a system function, a non-empty icon and a non-empty name. Web items also need
     * a link URL, and OpenResource items need a link that ResourceUrlParser accepts.
     */
    private boolean isMenuItemValid(MenuItem menuItem) {
        if (menuItem.getSystemFunction() == null ||
                StringUtils.isNullOrEmpty(menuItem.getIcon()) ||
                StringUtils.isNullOrEmpty(menuItem.getName())) {
            return false;
        }

        if (menuItem.getSystemFunction() == AppSystemFunction.Web &&
                StringUtils.isNullOrEmpty(menuItem.getLinkUrl())) {
            return false;
        }

        if (menuItem.getSystemFunction() == AppSystemFunction.OpenResource &&
                !ResourceUrlParser.isValidResourceUrl(menuItem.getLinkUrl())) {
            return false;
        }

        return true;
    }
}
