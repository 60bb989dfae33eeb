/*
 * Every read and write goes through prefs(), which opens the named preferences file on first use
 * and keeps it. readJson and writeJson turn objects into JSON and back, and the list helpers build
 * on them. For any list, set or collection of records, a change is made by reading the whole
 * stored value, changing that copy and writing all of it back. Most of those methods are
 * synchronized on the manager, so two such changes made through the same instance do not overwrite
 * each other. Values for one organization are passed through orgKey before they reach the file.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnonix.schoolinfocore.model.dto.HallPassReason;
import com.pelnonix.schoolinfocore.model.dto.HallPassStudent;
import com.pelnonix.schoolinfocore.model.dto.HallPassTeacher;
import com.pelnonix.schoolinfocore.model.dto.SponsorHitStatistics;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.ContentTracker;
import com.pelnonix.schoolinfocore.model.local.DownloadedFile;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.model.local.UrlCache;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The app's settings and small caches, kept in the app's SharedPreferences. Plain values are
 * stored as they are; objects and lists as Gson JSON. Values that belong to one organization are
 * stored under the key followed by "_" and the organization id. Every getter gives its default
 * when nothing is stored; changes are written with apply(), so they are visible to the next read
 * at once.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PreferencesManager {

    /**
     * The name of the preferences file. With a different name, the app would open an empty file
     * and every value stored so far would be lost to it.
     */
    private static final String PREFERENCES_NAME = "SchoolInfoPreferences";

    /**
     * These strings are the stored keys themselves. Renaming one leaves any value already saved
     * under the old key unread. For a per-organization value, orgKey adds the organization suffix
     * to the key.
     */
    private static final String AUTH_DATA = "AuthData";
    private static final String USER_PROFILE = "UserProfile";
    private static final String LAST_LOGIN_NAME = "LastLoginName";
    private static final String LOGIN_COMPLETED_ORG_IDS = "LoginCompletedOrgIds";
    private static final String LOGIN_SKIPPED_ORG_IDS = "LoginSkippedOrgIds";
    private static final String SAVED_ORGANIZATIONS = "SavedOrganizations";
    private static final String LAST_ORGANIZATION = "LastOrganization";
    private static final String ORGANIZATION_SELECTOR_TITLE = "OrganizationSelectorTitle";
    private static final String ORGANIZATION_SELECTOR_MENU_TITLE = "OrganizationSelectorMenuTitle";
    private static final String ORGANIZATION_SELECTOR_MENU_ICON = "OrganizationSelectorMenuIcon";
    private static final String CURRENT_PORTAL_DISTRICT_ID = "CurrentPortalDistrictId";
    private static final String DISTRICT_SETUP_MODEL = "DistrictSetupModel";
    private static final String SELECTED_NEARBY_SCHOOL_IDS = "SelectedNearbySchoolIds";
    private static final String APP_ICON_CHANGES_DISABLED = "AppIconChangesDisabled";
    private static final String ORGANIZATION_PASSWORD = "OrganizationPassword";
    private static final String FIRST_START_COMPLETED = "FirstStartCompleted";
    private static final String CURRENT_ROLE_ID = "CurrentRoleId";
    private static final String SELECTED_LANGUAGE_GTRAN_CODE = "SelectedLanguageGTranCode";
    private static final String CURRENT_FIREBASE_TOKEN = "CurrentFirebaseToken";
    private static final String OLD_FIREBASE_TOKEN = "OldFirebaseToken";
    private static final String MY_ALERTS_ENABLED = "MyAlertsEnabled";
    private static final String ENABLED_NEWSFEED_CATEGORIES = "EnabledNewsfeedCategories";
    private static final String OVER_18_CONFIRMED = "Over18Confirmed";
    private static final String VIDEO_TOUR_COMPLETED = "VideoTourCompleted";
    private static final String PRELOAD_COMPLETED = "PreloadCompleted";
    private static final String PRELOADED_IMAGE_IDS = "PreloadedImageIds";
    private static final String RESTARTED_AFTER_APP_SETTINGS_CHANGE = "RestartedAfterAppSettingsChange";
    private static final String CURRENT_HOME_GRID_PAGE = "CurrentHomeGridPage";
    private static final String HELP_OVERLAY_LEARNED = "HelpOverlayLearned";
    private static final String MY_SCHOOLS_HELP_LEARNED = "MySchoolsHelpLearned";
    private static final String SUPPLY_LIST_SHOPPING_INFO_LEARNED = "SupplyListShoppingInfoLearned";
    private static final String EVENT_LIST_VIEW_PREFERRED = "EventListViewPreferred";
    private static final String IGNORED_APP_VERSIONS = "IgnoredAppVersions";
    private static final String RECENT_EMOJIS = "RecentEmojis";
    private static final String DOWNLOADED_FILES = "DownloadedFiles";
    private static final String URL_CACHES = "UrlCaches";
    private static final String STUDENT_ID_CARD = "StudentIdCard";
    private static final String ASSOCIATED_STUDENT_ID = "AssociatedStudentId";
    private static final String HALL_PASS_TEACHERS = "HallPassTeachers";
    private static final String HALL_PASS_REASONS = "HallPassReasons";
    private static final String HALL_PASS_STUDENTS = "HallPassStudents";
    private static final String CONTENT_TRACKER = "ContentTracker";
    private static final String READ_NEWS_ITEM_IDS = "ReadNewsItemIds";
    private static final String SPONSOR_STATS = "SponsorStats";
    private static final String MUTED_CONVERSATIONS = "MutedConversations";

    /**
     * prefs() reads this context, so it must be set before any getter or setter runs.
     */
    @RootContext
    protected Context context;

    /**
     * Null until the first call to prefs(); after that, the same SharedPreferences object is
     * reused.
     */
    private SharedPreferences sharedPreferences;

    private SharedPreferences prefs() {
        // The file is opened lazily, in private mode, on the first access rather than when the
        // bean is created.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * For example, orgKey("CurrentRoleId", 12) gives "CurrentRoleId_12", so each organization's
     * role is stored under a separate key.
     */
    private static String orgKey(String key, int orgId) {
        return key + "_" + orgId;
    }

    private Gson gson() {
        return GsonProvider.getGson();
    }

    /**
     * Returns null when the key is absent. The Type argument lets callers pass a TypeToken type,
     * so Gson can rebuild generic lists and sets with the right element classes.
     */
    private <T> T readJson(String key, Type type) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        return gson().fromJson(json, type);
    }

    private void writeJson(String key, Object value) {
        // A null value removes the key rather than storing JSON "null", so a later readJson finds
        // nothing and returns null.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, gson().toJson(value)).apply();
        }
    }

    /**
     * A stored list, or a new empty one that the caller may change.
     */
    private <T> List<T> readList(String key, Type listType) {
        // The empty list is not written back; it is stored only if the caller changes it and saves
        // it.
        List<T> list = readJson(key, listType);
        return list != null ? list : new ArrayList<T>();
    }

    private Set<String> readStringSet(String key) {
        // A copy: the set that SharedPreferences returns must not be changed.
        return new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
    }

    // region Auth and profile

    public synchronized AuthData getAuthData() {
        // Null before any login is stored, and again after clearAuthData or setAuthData(null).
        return readJson(AUTH_DATA, AuthData.class);
    }

    public synchronized void setAuthData(AuthData authData) {
        writeJson(AUTH_DATA, authData);
    }

    /**
     * Parses the stored JSON on each call, only to test whether anything is there.
     */
    public boolean hasAuthData() {
        return getAuthData() != null;
    }

    public synchronized void clearAuthData() {
        prefs().edit().remove(AUTH_DATA).apply();
    }

    /**
     * The logged-in user's last known profile, kept by UserProfileService.
     */
    public UserProfileModel getUserProfile() {
        // Null while no profile is stored or after clearProfileData.
        return readJson(USER_PROFILE, UserProfileModel.class);
    }

    public void setUserProfile(UserProfileModel userProfile) {
        writeJson(USER_PROFILE, userProfile);
    }

    public void clearProfileData() {
        prefs().edit().remove(USER_PROFILE).apply();
    }

    public void setLastLoginName(String lastLoginName) {
        prefs().edit().putString(LAST_LOGIN_NAME, lastLoginName).apply();
    }

    /**
     * The user name of the last login with the app's own account, or null; the login screen starts
     * with it.
     */
    public String getLastLoginName() {
        return prefs().getString(LAST_LOGIN_NAME, null);
    }

    /**
     * Records whether the user logged in to, or skipped the login of, an organization.
     */
    public synchronized void setLoginInfo(int orgId, boolean loginCompleted, boolean loginSkipped) {
        // Both sets are read as copies, so they can be changed here and written back. For example,
        // with orgId 7, loginCompleted true and loginSkipped false, "7" is added to the completed
        // set and taken out of the skipped set.
        Set<String> completed = readStringSet(LOGIN_COMPLETED_ORG_IDS);
        Set<String> skipped = readStringSet(LOGIN_SKIPPED_ORG_IDS);
        String id = String.valueOf(orgId);
        if (loginCompleted) completed.add(id); else completed.remove(id);
        if (loginSkipped) skipped.add(id); else skipped.remove(id);
        // The two sets are written in one edit, so they are applied together and a reader never
        // sees only one of them changed.
        prefs().edit()
                .putStringSet(LOGIN_COMPLETED_ORG_IDS, completed)
                .putStringSet(LOGIN_SKIPPED_ORG_IDS, skipped)
                .apply();
    }

    public boolean isLoginCompleted(int orgId) {
        // Organization ids are kept as strings in the set, so the id is converted the same way as
        // in setLoginInfo before the lookup.
        return readStringSet(LOGIN_COMPLETED_ORG_IDS).contains(String.valueOf(orgId));
    }

    public boolean isLoginSkipped(int orgId) {
        return readStringSet(LOGIN_SKIPPED_ORG_IDS).contains(String.valueOf(orgId));
    }

    /**
     * True as soon as any organization's id is in the completed set, whatever that organization
     * is.
     */
    public boolean isAnyLoginCompleted() {
        return !readStringSet(LOGIN_COMPLETED_ORG_IDS).isEmpty();
    }

    public boolean isAnyLoginSkipped() {
        return !readStringSet(LOGIN_SKIPPED_ORG_IDS).isEmpty();
    }

    /**
     * Removes both sets for every organization at once, so afterwards each isLogin… check is
     * false.
     */
    public synchronized void clearLoginInfos() {
        prefs().edit()
                .remove(LOGIN_COMPLETED_ORG_IDS)
                .remove(LOGIN_SKIPPED_ORG_IDS)
                .apply();
    }

    // endregion

    // region Organizations

    /**
     * In the order they were added; never null.
     */
    public synchronized List<SavedOrganization> getSavedOrganizations() {
        // A TypeToken is needed because a plain List class would lose its element type, and Gson
        // would then build maps instead of SavedOrganization objects.
        return readList(SAVED_ORGANIZATIONS, new TypeToken<List<SavedOrganization>>() {}.getType());
    }

    public synchronized SavedOrganization getSavedOrganization(int organizationId) {
        // Re-reads and parses the whole list on each call and returns the first organization with
        // a matching id.
        for (SavedOrganization savedOrganization : getSavedOrganizations()) {
            if (savedOrganization.getId() == organizationId) {
                return savedOrganization;
            }
        }
        return null;
    }

    /**
     * A saved organization with the same id is replaced in its place; a new one is added at the
     * end.
     */
    public synchronized void addOrUpdateOrganization(SavedOrganization organization) {
        // For example, with saved ids [3, 8] and an organization with id 8, the second entry is
        // replaced and the order stays [3, 8]. An organization with id 5 would give [3, 8, 5].
        List<SavedOrganization> organizations = getSavedOrganizations();
        boolean replaced = false;
        for (int i = 0; i < organizations.size(); i++) {
            if (organizations.get(i).getId() == organization.getId()) {
                organizations.set(i, organization);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            organizations.add(organization);
        }
        // The whole list is written back, even when one entry was replaced.
        writeJson(SAVED_ORGANIZATIONS, organizations);
    }

    public synchronized void removeSavedOrganization(int organizationId) {
        // Unlike the loop in addOrUpdateOrganization, this does not stop at the first match, so
        // every entry with that id is removed. The list is written back even when nothing matched.
        List<SavedOrganization> organizations = getSavedOrganizations();
        Iterator<SavedOrganization> iterator = organizations.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == organizationId) {
                iterator.remove();
            }
        }
        writeJson(SAVED_ORGANIZATIONS, organizations);
    }

    /**
     * The organization opened last, or null when none is remembered.
     */
    public Integer getLastOrganization() {
        // getInt cannot tell a missing key from a stored 0, so contains decides whether null is
        // returned. The 0 passed below is never the result for a missing key.
        if (!prefs().contains(LAST_ORGANIZATION)) {
            return null;
        }
        return prefs().getInt(LAST_ORGANIZATION, 0);
    }

    public void setLastOrganization(int orgId) {
        prefs().edit().putInt(LAST_ORGANIZATION, orgId).apply();
    }

    public void clearLastOrganization() {
        prefs().edit().remove(LAST_ORGANIZATION).apply();
    }

    public String getOrganizationSelectorTitle() {
        // These three selector values are only read here. Each is null until something writes its
        // key.
        return prefs().getString(ORGANIZATION_SELECTOR_TITLE, null);
    }

    public String getOrganizationSelectorMenuTitle() {
        return prefs().getString(ORGANIZATION_SELECTOR_MENU_TITLE, null);
    }

    public String getOrganizationSelectorMenuIcon() {
        return prefs().getString(ORGANIZATION_SELECTOR_MENU_ICON, null);
    }

    /**
     * The id of the district that was opened last from the portal, 0 when none.
     */
    public int getCurrentPortalDistrictId() {
        // 0 doubles as "none", so a district id of 0 cannot be told apart from no district.
        return prefs().getInt(CURRENT_PORTAL_DISTRICT_ID, 0);
    }

    public void setCurrentPortalDistrictId(int districtId) {
        prefs().edit().putInt(CURRENT_PORTAL_DISTRICT_ID, districtId).apply();
    }

    /**
     * The district setup model that DistrictService keeps, or null.
     */
    public DistrictSetupModel getDistrictSetupModel() {
        return readJson(DISTRICT_SETUP_MODEL, DistrictSetupModel.class);
    }

    public void setDistrictSetupModel(DistrictSetupModel districtSetupModel) {
        writeJson(DISTRICT_SETUP_MODEL, districtSetupModel);
    }

    public synchronized List<Integer> getSelectedNearbySchoolIds() {
        return readList(SELECTED_NEARBY_SCHOOL_IDS, new TypeToken<List<Integer>>() {}.getType());
    }

    public synchronized void addSelectedNearbySchoolId(int schoolId) {
        List<Integer> ids = getSelectedNearbySchoolIds();
        // A duplicate id is not added, and nothing is written when the list would stay the same.
        if (!ids.contains(schoolId)) {
            ids.add(schoolId);
            writeJson(SELECTED_NEARBY_SCHOOL_IDS, ids);
        }
    }

    public synchronized void removeSelectedNearbySchoolId(int schoolId) {
        List<Integer> ids = getSelectedNearbySchoolIds();
        // Integer.valueOf makes this call List.remove(Object) rather than remove(int index). With
        // [3, 5] and schoolId 3, remove(3) by index would throw on a list of size 2, while this
        // removes the value 3.
        if (ids.remove(Integer.valueOf(schoolId))) {
            writeJson(SELECTED_NEARBY_SCHOOL_IDS, ids);
        }
    }

    /**
     * False until the user turns launcher icon changes off.
     */
    public boolean isAppIconChangesDisabled() {
        return prefs().getBoolean(APP_ICON_CHANGES_DISABLED, false);
    }

    public void setAppIconChangesDisabled(boolean disabled) {
        prefs().edit().putBoolean(APP_ICON_CHANGES_DISABLED, disabled).apply();
    }

    /**
     * The password the server accepted for the organization, or null.
     */
    public String getOrganizationPassword(int orgId) {
        // Stored as plain text under the organization's key. Null while none was saved for that
        // organization.
        return prefs().getString(orgKey(ORGANIZATION_PASSWORD, orgId), null);
    }

    public void setOrganizationPassword(int orgId, String password) {
        prefs().edit().putString(orgKey(ORGANIZATION_PASSWORD, orgId), password).apply();
    }

    public boolean isFirstStartCompleted(int orgId) {
        // False for any organization whose first start was never recorded.
        return prefs().getBoolean(orgKey(FIRST_START_COMPLETED, orgId), false);
    }

    public void setFirstStartCompleted(int orgId, boolean completed) {
        prefs().edit().putBoolean(orgKey(FIRST_START_COMPLETED, orgId), completed).apply();
    }

    /**
     * The user's role in the organization, -1 when no role is set.
     */
    public int getCurrentRoleId(int orgId) {
        // -1 is the default for an organization with no role saved, so -1 cannot be used as a role
        // id.
        return prefs().getInt(orgKey(CURRENT_ROLE_ID, orgId), -1);
    }

    public void setCurrentRoleId(int orgId, int roleId) {
        prefs().edit().putInt(orgKey(CURRENT_ROLE_ID, orgId), roleId).apply();
    }

    // endregion

    // region Language and push tokens

    /**
     * The chosen language's gTran code, or null until one is chosen.
     */
    public String getSelectedLanguageGTranCode() {
        return prefs().getString(SELECTED_LANGUAGE_GTRAN_CODE, null);
    }

    public void setSelectedLanguageGTranCode(String gTranCode) {
        prefs().edit().putString(SELECTED_LANGUAGE_GTRAN_CODE, gTranCode).apply();
    }

    public String getCurrentFirebaseToken() {
        // SharedPreferences holds one current token and one old token, each replaced on every set.
        return prefs().getString(CURRENT_FIREBASE_TOKEN, null);
    }

    public void setCurrentFirebaseToken(String token) {
        prefs().edit().putString(CURRENT_FIREBASE_TOKEN, token).apply();
    }

    public String getOldFirebaseToken() {
        return prefs().getString(OLD_FIREBASE_TOKEN, null);
    }

    public void setOldFirebaseToken(String token) {
        prefs().edit().putString(OLD_FIREBASE_TOKEN, token).apply();
    }

    // endregion

    // region My alerts

    /**
     * False while the organization's alerts were never set (see getMyAlertsState).
     */
    public boolean isMyAlertsEnabled(int orgId) {
        // A stored false and a never-set key both give false here. Callers that must tell them
        // apart use getMyAlertsState.
        return prefs().getBoolean(orgKey(MY_ALERTS_ENABLED, orgId), false);
    }

    /**
     * Null while the organization's alerts were never set.
     */
    public Boolean getMyAlertsState(int orgId) {
        String key = orgKey(MY_ALERTS_ENABLED, orgId);
        // The same contains test as getLastOrganization, so "never set" comes back as null instead
        // of false.
        if (!prefs().contains(key)) {
            return null;
        }
        return prefs().getBoolean(key, false);
    }

    public void setMyAlertEnabled(int orgId, boolean enabled) {
        prefs().edit().putBoolean(orgKey(MY_ALERTS_ENABLED, orgId), enabled).apply();
    }

    /**
     * The newsfeed category ids the device is subscribed to in the organization, or null while
     * they are not known.
     */
    public synchronized List<Integer> getEnabledNewsfeedCategories(int orgId) {
        // Null rather than an empty list when nothing is stored, so "not known" stays distinct
        // from "subscribed to no category".
        return readJson(orgKey(ENABLED_NEWSFEED_CATEGORIES, orgId), new TypeToken<List<Integer>>() {}.getType());
    }

    public synchronized void setEnabledNewsfeedCategories(int orgId, List<Integer> categoryIds) {
        writeJson(orgKey(ENABLED_NEWSFEED_CATEGORIES, orgId), categoryIds);
    }

    public synchronized void enableNewsfeedCategory(int orgId, int categoryId) {
        List<Integer> categoryIds = getEnabledNewsfeedCategories(orgId);
        // The first enable for an organization whose categories are not known starts a new list.
        if (categoryIds == null) {
            categoryIds = new ArrayList<>();
        }
        if (!categoryIds.contains(categoryId)) {
            categoryIds.add(categoryId);
        }
        // Written even when the id was already in the list, which also turns a null entry into a
        // stored list.
        setEnabledNewsfeedCategories(orgId, categoryIds);
    }

    public synchronized void disableNewsfeedCategory(int orgId, int categoryId) {
        List<Integer> categoryIds = getEnabledNewsfeedCategories(orgId);
        // Nothing is written when no list is stored or the id is not in it. Integer.valueOf
        // removes by value, as in removeSelectedNearbySchoolId.
        if (categoryIds != null && categoryIds.remove(Integer.valueOf(categoryId))) {
            setEnabledNewsfeedCategories(orgId, categoryIds);
        }
    }

    // endregion

    // region App state

    public boolean isOver18Confirmed() {
        return prefs().getBoolean(OVER_18_CONFIRMED, false);
    }

    public void setOver18Confirmed(boolean confirmed) {
        prefs().edit().putBoolean(OVER_18_CONFIRMED, confirmed).apply();
    }

    public boolean isVideoTourCompleted() {
        return prefs().getBoolean(VIDEO_TOUR_COMPLETED, false);
    }

    public void setVideoTourCompleted(boolean completed) {
        prefs().edit().putBoolean(VIDEO_TOUR_COMPLETED, completed).apply();
    }

    public boolean isPreloadCompleted() {
        return prefs().getBoolean(PRELOAD_COMPLETED, false);
    }

    public void setPreloadCompleted(boolean completed) {
        prefs().edit().putBoolean(PRELOAD_COMPLETED, completed).apply();
    }

    /**
     * The file names of the images bundled in the assets; empty when none were preloaded.
     */
    public Set<String> getPreloadedImageIds() {
        return readStringSet(PRELOADED_IMAGE_IDS);
    }

    public void savePreloadedImageIds(Set<String> imageIds) {
        // A copy is stored, so later changes to the caller's set do not reach the set held for
        // this key.
        prefs().edit().putStringSet(PRELOADED_IMAGE_IDS, new HashSet<>(imageIds)).apply();
    }

    public boolean isRestartedAfterAppSettingsChange() {
        return prefs().getBoolean(RESTARTED_AFTER_APP_SETTINGS_CHANGE, false);
    }

    public void setRestartedAfterAppSettingsChanged(boolean restarted) {
        prefs().edit().putBoolean(RESTARTED_AFTER_APP_SETTINGS_CHANGE, restarted).apply();
    }

    public int getCurrentHomeGridPage() {
        // Page 0 is the default when no page was saved.
        return prefs().getInt(CURRENT_HOME_GRID_PAGE, 0);
    }

    public void setCurrentHomeGridPage(int page) {
        prefs().edit().putInt(CURRENT_HOME_GRID_PAGE, page).apply();
    }

    public boolean isHelpOverlayLearned() {
        return prefs().getBoolean(HELP_OVERLAY_LEARNED, false);
    }

    public void setHelpOverlayLearned(boolean learned) {
        prefs().edit().putBoolean(HELP_OVERLAY_LEARNED, learned).apply();
    }

    public boolean isMySchoolsHelpLearned() {
        return prefs().getBoolean(MY_SCHOOLS_HELP_LEARNED, false);
    }

    public void setMySchoolsHelpLearned(boolean learned) {
        prefs().edit().putBoolean(MY_SCHOOLS_HELP_LEARNED, learned).apply();
    }

    public boolean isSupplyListShoppingInfoLearned() {
        return prefs().getBoolean(SUPPLY_LIST_SHOPPING_INFO_LEARNED, false);
    }

    public void setSupplyListShoppingInfoLearned(boolean learned) {
        prefs().edit().putBoolean(SUPPLY_LIST_SHOPPING_INFO_LEARNED, learned).apply();
    }

    public boolean isEventListViewPreferred() {
        return prefs().getBoolean(EVENT_LIST_VIEW_PREFERRED, false);
    }

    public void setEventListViewPreferred(boolean preferred) {
        prefs().edit().putBoolean(EVENT_LIST_VIEW_PREFERRED, preferred).apply();
    }

    /**
     * The app versions the user chose not to be told about again; never null.
     */
    public synchronized List<String> getIgnoredAppVersions() {
        // Returns a new empty list while nothing is stored. A version name is added at most once
        // by addIgnoredAppVersion.
        return readList(IGNORED_APP_VERSIONS, new TypeToken<List<String>>() {}.getType());
    }

    public synchronized void addIgnoredAppVersion(String versionName) {
        List<String> versions = getIgnoredAppVersions();
        // An already ignored version is not added again, and nothing is written then.
        if (!versions.contains(versionName)) {
            versions.add(versionName);
            writeJson(IGNORED_APP_VERSIONS, versions);
        }
    }

    /**
     * Most recent first; never null.
     */
    public synchronized List<String> getRecentEmojis() {
        return readList(RECENT_EMOJIS, new TypeToken<List<String>>() {}.getType());
    }

    public synchronized void setRecentEmojis(List<String> emojis) {
        // The list is stored exactly as given, so keeping it ordered and short is up to the
        // caller. A null list removes the key.
        writeJson(RECENT_EMOJIS, emojis);
    }

    // endregion

    // region Files and links

    public synchronized DownloadedFile getDownloadedFile(String url) {
        for (DownloadedFile downloadedFile : getDownloadedFiles()) {
            // A null url never matches, so the result is then always null.
            if (url != null && url.equals(downloadedFile.getUrl())) {
                return downloadedFile;
            }
        }
        return null;
    }

    /**
     * A record for the same URL is replaced.
     */
    public synchronized void addDownloadedFile(DownloadedFile downloadedFile) {
        List<DownloadedFile> downloadedFiles = getDownloadedFiles();
        // Removing by URL before adding keeps one record per URL. The new record always ends up
        // last, unlike the replace-in-place in addOrUpdateUrlCache.
        removeByUrl(downloadedFiles, downloadedFile.getUrl());
        downloadedFiles.add(downloadedFile);
        writeJson(DOWNLOADED_FILES, downloadedFiles);
    }

    public synchronized void removeDownloadedFile(String url) {
        List<DownloadedFile> downloadedFiles = getDownloadedFiles();
        removeByUrl(downloadedFiles, url);
        // The list is written back even when no record matched the URL.
        writeJson(DOWNLOADED_FILES, downloadedFiles);
    }

    private List<DownloadedFile> getDownloadedFiles() {
        return readList(DOWNLOADED_FILES, new TypeToken<List<DownloadedFile>>() {}.getType());
    }

    /**
     * Removes every record with that URL, not only the first. Records whose URL is null are never
     * removed here.
     */
    private static void removeByUrl(List<DownloadedFile> downloadedFiles, String url) {
        Iterator<DownloadedFile> iterator = downloadedFiles.iterator();
        while (iterator.hasNext()) {
            String fileUrl = iterator.next().getUrl();
            if (fileUrl != null && fileUrl.equals(url)) {
                iterator.remove();
            }
        }
    }

    /**
     * The entry for the link's own URL, or null.
     */
    public synchronized UrlCache getUrlCache(String url) {
        // Matches on the link's own URL only. A lookup by the address it resolved to goes through
        // getUrlCacheByResolvedUrl.
        for (UrlCache urlCache : getUrlCaches()) {
            if (url != null && url.equals(urlCache.getUrl())) {
                return urlCache;
            }
        }
        return null;
    }

    /**
     * The first entry whose link resolved to resolvedUrl, or null.
     */
    public synchronized UrlCache getUrlCacheByResolvedUrl(String resolvedUrl) {
        for (UrlCache urlCache : getUrlCaches()) {
            // Entries are scanned in stored order, so when several links resolved to the same
            // address, the earliest stored entry wins.
            if (resolvedUrl != null && resolvedUrl.equals(urlCache.getResolvedUrl())) {
                return urlCache;
            }
        }
        return null;
    }

    /**
     * An entry for the same URL is replaced in its place.
     */
    public synchronized void addOrUpdateUrlCache(UrlCache urlCache) {
        List<UrlCache> urlCaches = getUrlCaches();
        boolean replaced = false;
        for (int i = 0; i < urlCaches.size(); i++) {
            String url = urlCaches.get(i).getUrl();
            // An entry with a null URL is never replaced, so a new entry whose URL is null is
            // always appended.
            if (url != null && url.equals(urlCache.getUrl())) {
                urlCaches.set(i, urlCache);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            urlCaches.add(urlCache);
        }
        writeJson(URL_CACHES, urlCaches);
    }

    private List<UrlCache> getUrlCaches() {
        return readList(URL_CACHES, new TypeToken<List<UrlCache>>() {}.getType());
    }

    // endregion

    // region Student id card and hall pass

    public StudentIdCard getStudentIdCard(int orgId) {
        // Each organization keeps its own card under its own key. Null while none is stored for
        // it.
        return readJson(orgKey(STUDENT_ID_CARD, orgId), StudentIdCard.class);
    }

    /**
     * A null card removes the stored one.
     */
    public void setStudentIdCard(int orgId, StudentIdCard studentIdCard) {
        writeJson(orgKey(STUDENT_ID_CARD, orgId), studentIdCard);
    }

    public void clearStudentIdCard(int orgId) {
        prefs().edit().remove(orgKey(STUDENT_ID_CARD, orgId)).apply();
    }

    /**
     * The id associated with this device, or null while none is (0 clears it).
     */
    public Integer getAssociatedStudentId() {
        // 0 is the default, and any value that is not positive reads as null. So
        // setAssociatedStudentId(0) makes this return null, and a negative id does the same.
        int id = prefs().getInt(ASSOCIATED_STUDENT_ID, 0);
        return id > 0 ? id : null;
    }

    public void setAssociatedStudentId(int studentId) {
        prefs().edit().putInt(ASSOCIATED_STUDENT_ID, studentId).apply();
    }

    /**
     * The last list the server gave for the organization, or null.
     */
    public List<HallPassTeacher> getHallPassTeachers(int orgId) {
        // The same null-when-absent rule holds for the hall pass reason and student lists below,
        // each kept per organization.
        return readJson(orgKey(HALL_PASS_TEACHERS, orgId), new TypeToken<List<HallPassTeacher>>() {}.getType());
    }

    public void setHallPassTeachers(int orgId, List<HallPassTeacher> teachers) {
        writeJson(orgKey(HALL_PASS_TEACHERS, orgId), teachers);
    }

    public List<HallPassReason> getHallPassReasons(int orgId) {
        return readJson(orgKey(HALL_PASS_REASONS, orgId), new TypeToken<List<HallPassReason>>() {}.getType());
    }

    public void setHallPassReasons(int orgId, List<HallPassReason> reasons) {
        writeJson(orgKey(HALL_PASS_REASONS, orgId), reasons);
    }

    public List<HallPassStudent> getHallPassStudents(int orgId) {
        return readJson(orgKey(HALL_PASS_STUDENTS, orgId), new TypeToken<List<HallPassStudent>>() {}.getType());
    }

    public void setHallPassStudents(int orgId, List<HallPassStudent> students) {
        writeJson(orgKey(HALL_PASS_STUDENTS, orgId), students);
    }

    // endregion

    // region Content tracking, sponsors and conversations

    /**
     * Never null: a new, empty tracker while none is stored.
     */
    public synchronized ContentTracker getContentTracker() {
        // A missing tracker is not written; the new one is stored only when updateContentTracker
        // is called with it.
        ContentTracker contentTracker = readJson(CONTENT_TRACKER, ContentTracker.class);
        return contentTracker != null ? contentTracker : new ContentTracker();
    }

    public synchronized void updateContentTracker(ContentTracker contentTracker) {
        writeJson(CONTENT_TRACKER, contentTracker);
    }

    /**
     * Never null.
     */
    public synchronized HashSet<Integer> getReadNewsItemIds() {
        // The HashSet type token keeps the element type, so the set holds Integer values rather
        // than the doubles Gson gives for numbers of unknown type.
        HashSet<Integer> ids = readJson(READ_NEWS_ITEM_IDS, new TypeToken<HashSet<Integer>>() {}.getType());
        return ids != null ? ids : new HashSet<Integer>();
    }

    public synchronized void updateReadNewsItemIds(Set<Integer> readNewsItemIds) {
        writeJson(READ_NEWS_ITEM_IDS, readNewsItemIds);
    }

    /**
     * Each hit is appended at the end, so the list grows until clearSponsorStats removes it.
     */
    public synchronized void addSponsorStat(SponsorHitStatistics hitStatistics) {
        List<SponsorHitStatistics> stats = getSponsorStats();
        stats.add(hitStatistics);
        writeJson(SPONSOR_STATS, stats);
    }

    /**
     * The sponsor hits not yet sent, oldest first; never null.
     */
    public synchronized List<SponsorHitStatistics> getSponsorStats() {
        return readList(SPONSOR_STATS, new TypeToken<List<SponsorHitStatistics>>() {}.getType());
    }

    public synchronized void clearSponsorStats() {
        prefs().edit().remove(SPONSOR_STATS).apply();
    }

    public synchronized void muteConversation(UUID conversationId) {
        Set<String> muted = readStringSet(MUTED_CONVERSATIONS);
        // add returns false for an id that is already muted, so nothing is written then. Ids are
        // stored in their UUID string form.
        if (muted.add(conversationId.toString())) {
            prefs().edit().putStringSet(MUTED_CONVERSATIONS, muted).apply();
        }
    }

    // endregion
}
