/*
 * Serves each kind of school content (contacts, news, pictures and the rest) from a per-type JSON
 * cache, and asks a REST client to check for or fetch newer revisions. getContent returns cached
 * items at once and may start a remote check. Results of that check arrive later on a background
 * thread as ResourceSetChangedEvent, and onContentChanged turns them into a typed change event and
 * overwrites the cache. getContentOnline fetches synchronously instead. Three parallel mapping
 * methods link cache types, node classes and event classes, so a new content kind must be added to
 * all three.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.event.NewsfeedSlidesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.AbDaysChangedEvent;
import com.pelnonix.schoolinfocore.event.content.AppStoreLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.QuickLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ResourceSetChangedEvent;
import com.pelnonix.schoolinfocore.event.content.SponsorsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.VideoTourChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.v2.AbDayDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsfeedSlideDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.ContentOnlineResult;
import com.pelnonix.schoolinfocore.model.local.ContentTypeResources;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.serialization.DataTreeWrapper;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bean built through ContentManager_. The injected fields below are assigned only after
 * the constructor has run, so the constructor must not use them.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContentManager {

    @RootContext
    protected Context context;

    @Bean
    protected ContentRestClient contentRestClient;

    @Bean
    protected ContentRepository contentRepository;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected NewsItemReadTrackerService newsItemReadTrackerService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ContentTrackerService contentTrackerService;

    /**
     * Shared Gson from GsonProvider, used for every DataTree parse in this class.
     */
    private final Gson gson;

    public ContentManager() {
        // Registration happens in the constructor so onResourceSetChanged receives events from the
        // moment the singleton exists.
        Bus.register(this);
        this.gson = GsonProvider.getGson();
    }

    /**
     * Defaults checkRemote to true, so every call also asks the REST client to check for a newer
     * revision.
     */
    public List<ContactDataNode> getContacts(boolean showProgress) {
        return getContacts(showProgress, true);
    }

    /**
     * With checkRemote false, only the cache is read and no remote check is started.
     */
    public List<ContactDataNode> getContacts(boolean showProgress, boolean checkRemote) {
        return getContent(ContactDataNode.class, showProgress, checkRemote);
    }

    /**
     * Blocks on the REST call; see getContentOnline.
     */
    public ContentOnlineResult<ContactDataNode> getContactsOnline() {
        return getContentOnline(ContactDataNode.class);
    }

    public List<QuickLinkDataNode> getQuickLinks(boolean showProgress) {
        return getContent(QuickLinkDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<QuickLinkDataNode> getQuickLinksOnline() {
        return getContentOnline(QuickLinkDataNode.class);
    }

    public List<DocumentDataNode> getDocuments(boolean showProgress) {
        return getContent(DocumentDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<DocumentDataNode> getDocumentsOnline() {
        return getContentOnline(DocumentDataNode.class);
    }

    public List<AppStoreLinkDataNode> getAppStoreLinks(boolean showProgress) {
        return getContent(AppStoreLinkDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<AppStoreLinkDataNode> getAppStoreLinksOnline() {
        return getContentOnline(AppStoreLinkDataNode.class);
    }

    public List<PictureDataNode> getPictures(boolean showProgress) {
        return getContent(PictureDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<PictureDataNode> getPicturesOnline() {
        return getContentOnline(PictureDataNode.class);
    }

    public List<FormDataNode> getForms(boolean showProgress) {
        return getContent(FormDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<FormDataNode> getFormsOnline() {
        return getContentOnline(FormDataNode.class);
    }

    public List<SponsorDataNode> getSponsors(boolean showProgress) {
        return getContent(SponsorDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<SponsorDataNode> getSponsorsOnline() {
        return getContentOnline(SponsorDataNode.class);
    }

    public List<CalendarDataNode> getCalendars(boolean showProgress) {
        return getContent(CalendarDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<CalendarDataNode> getCalendarsOnline() {
        return getContentOnline(CalendarDataNode.class);
    }

    public List<LocationDataNode> getLocations(boolean showProgress) {
        return getContent(LocationDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<LocationDataNode> getLocationsOnline() {
        return getContentOnline(LocationDataNode.class);
    }

    public List<InfoPageDataNode> getInfoPages(boolean showProgress) {
        return getContent(InfoPageDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<InfoPageDataNode> getInfoPagesOnline() {
        return getContentOnline(InfoPageDataNode.class);
    }

    public List<NewsfeedSlideDataNode> getNewsfeedSlides(boolean showProgress) {
        return getContent(NewsfeedSlideDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<NewsfeedSlideDataNode> getNewsfeedSlidesOnline() {
        return getContentOnline(NewsfeedSlideDataNode.class);
    }

    /**
     * Each news item gets its read flag set from NewsItemReadTrackerService before it is returned.
     */
    public List<NewsDataNode> getNews(boolean showProgress) {
        return markReadNewsItems(getContent(NewsDataNode.class, showProgress, true));
    }

    public List<NewsDataNode> getNews(boolean showProgress, boolean checkRemote) {
        return markReadNewsItems(getContent(NewsDataNode.class, showProgress, checkRemote));
    }

    public ContentOnlineResult<NewsDataNode> getNewsOnline() {
        // Items are null only when there was neither a cache nor a response, and in that case read
        // marking is skipped.
        ContentOnlineResult<NewsDataNode> result = getContentOnline(NewsDataNode.class);
        if (result.getItems() != null) {
            result.setItems(markReadNewsItems(result.getItems()));
        }
        return result;
    }

    public List<AbDayDataNode> getAbDays(boolean showProgress) {
        return getContent(AbDayDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<AbDayDataNode> getAbDaysOnline() {
        return getContentOnline(AbDayDataNode.class);
    }

    public List<VideoTourDataNode> getVideoTour(boolean showProgress) {
        return getContent(VideoTourDataNode.class, showProgress, true);
    }

    public ContentOnlineResult<VideoTourDataNode> getVideoTourOnline() {
        return getContentOnline(VideoTourDataNode.class);
    }

    /**
     * Collects the current org id and every saved org id into a set, so an id listed twice is
     * processed once. For each org and each cache type it blanks revision.revisionHash in the
     * cached JSON and writes the JSON back. The items stay in the cache, but later checks send an
     * empty hash instead of the stored one.
     */
    public void clearAllRevisionHash() {
        Set<Integer> orgIds = new HashSet<>();
        orgIds.add(organizationManager.getCurrentOrgId());
        List<SavedOrganization> savedOrgs = preferencesManager.getSavedOrganizations();
        if (savedOrgs != null) {
            for (SavedOrganization savedOrg : savedOrgs) {
                orgIds.add(savedOrg.getId());
            }
        }
        for (Integer orgId : orgIds) {
            for (ContentCacheType contentCacheType : ContentCacheType.values()) {
                ContentCache cache = contentRepository.getContentCache(contentCacheType, orgId);
                if (cache != null && !StringUtils.isNullOrEmpty(cache.getJson())) {
                    try {
                        JSONObject jsonObject = new JSONObject(cache.getJson());
                        // If "revision" is missing or is not an object, getJSONObject throws
                        // JSONException. That is caught below, leaves this cache unchanged, and
                        // the loop goes on with the next type.
                        JSONObject revisionObj = jsonObject.getJSONObject("revision");
                        if (revisionObj != null) {
                            revisionObj.put("revisionHash", "");
                            String json = jsonObject.toString();
                            contentRepository.saveOrUpdateContentCache(contentCacheType, orgId, json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parses every cached type for the given org as a raw DataTree and copies its resource strings
     * into a set, which drops duplicates. Types with no cache, empty JSON or null resources add no
     * entry. The result may therefore be empty but is never null.
     */
    public List<ContentTypeResources> getAllResourcesFromCachedContent(int organizationId) {
        List<ContentTypeResources> allContentTypeResources = new ArrayList<>();
        for (ContentCacheType contentCacheType : ContentCacheType.values()) {
            ContentCache cache = contentRepository.getContentCache(contentCacheType, organizationId);
            if (cache != null && !StringUtils.isNullOrEmpty(cache.getJson())) {
                DataTree dataTree = gson.fromJson(cache.getJson(), DataTree.class);
                if (dataTree != null && dataTree.getResources() != null) {
                    ContentTypeResources ctr = new ContentTypeResources(contentCacheType,
                            new HashSet<String>(dataTree.getResources()));
                    allContentTypeResources.add(ctr);
                }
            }
        }
        return allContentTypeResources;
    }

    /**
     * BACKGROUND mode delivers on a background thread when the post comes from the main thread, so
     * JSON parsing and the cache write stay off the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onResourceSetChanged(ResourceSetChangedEvent event) {
        onContentChanged(event.getContentCacheType(), event.getResponse());
    }

    /**
     * Handles a remote response for one cache type. It parses the new tree, records tracked
     * updates, posts the matching change event, hides any progress indicator, and finally
     * overwrites the cache.
     */
    private <T extends DataNode> void onContentChanged(ContentCacheType contentCacheType, JsonElement response) {
        Class<T> forClass = mapDataNodeClassFromContentCacheType(contentCacheType);
        String json = response.toString();
        DataTree<T> newDataTree = gson.fromJson(json, new DataTreeWrapper(forClass));
        // Only for tracked types: compares the cached tree with the new one and reports an update
        // for the current org if DataNodeUtils finds a new item. This comparison has to run before
        // the cache write at the end of the method, or the old tree would already equal the new
        // one.
        if (ContentTrackerService.isTrackedContent(contentCacheType)) {
            ContentCache oldCache = contentRepository.getContentCache(contentCacheType);
            DataTree<T> oldDataTree = null;
            if (oldCache != null) {
                oldDataTree = gson.fromJson(oldCache.getJson(), new DataTreeWrapper(forClass));
            }
            if (DataNodeUtils.hasNewItem(context, oldDataTree, newDataTree)) {
                contentTrackerService.contentUpdated(organizationManager.getCurrentOrgId(), contentCacheType);
            }
        }

        Class theClass;
        try {
            theClass = mapContentChangeEventFromDataNode(forClass);
            if (theClass != null) {
                // Each change event class needs a constructor that takes a List. If it has none,
                // the exception is caught and logged, no event is posted, and the cache is still
                // saved below.
                Constructor ctor = theClass.getDeclaredConstructor(List.class);
                // News items are given read flags before posting, so subscribers see read state.
                // Items of every type are filtered for restriction the same way getContent filters
                // them.
                if (forClass.equals(NewsDataNode.class)) {
                    Bus.post(ctor.newInstance(filterRestrictedItems(markReadNewsItems((List) newDataTree.getItems()))));
                } else {
                    Bus.post(ctor.newInstance(filterRestrictedItems(newDataTree.getItems())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the show broadcast in getContent, which is sent while there is no cache.
        ProgressIntentReceiver.broadcastProgressHideIntent(context);
        // The cache is saved through the overload that takes no org id, after the event has been
        // posted.
        contentRepository.saveOrUpdateContentCache(contentCacheType, json);
    }

    /**
     * Returns the cached items, or null when nothing is cached yet. When checkRemote is set, the
     * client is asked to check using the cached revision hash, which is null when nothing is
     * cached. Newer content does not come back from this call; it arrives later through
     * onContentChanged and its change event, so a caller that gets null must wait for that event.
     */
    public <T extends DataNode> List<T> getContent(Class<T> forClass, boolean showProgressBar, boolean checkRemote) {
        ContentCacheType contentCacheType = mapContentCacheTypeFromDataNodeClass(forClass);
        ContentCache contentCache = contentRepository.getContentCache(contentCacheType);
        DataTree<T> dataTree;
        String revisionHash;
        if (contentCache != null) {
            dataTree = gson.fromJson(contentCache.getJson(), new DataTreeWrapper(forClass));
            revisionHash = dataTree.getRevision().getRevisionHash();
        }
        else {
            // A progress indicator is shown only on a cold cache, when the caller asks for one and
            // the network check passes.
            if (showProgressBar && networkCheckerService.checkNetworkAndShowToast()) {
                ProgressIntentReceiver.broadcastProgressShowIntent(context);
            }
            revisionHash = null;
            dataTree = null;
        }
        if (checkRemote) {
            // The check is requested whatever the network check above returned.
            contentRestClient.checkContent(revisionHash, contentCacheType);
        }
        if (dataTree != null) {
            return filterRestrictedItems(dataTree.getItems());
        }
        else {
            return null;
        }
    }

    /**
     * Synchronous fetch that sends the cached revision hash. A non-null response replaces the tree
     * and the cache and sets isOnline to true. A null response falls back to the cached tree with
     * isOnline false. With neither, the result has null items and false. This path writes the
     * cache directly, so it posts no change event and records no tracked update.
     */
    public <T extends DataNode> ContentOnlineResult<T> getContentOnline(Class<T> forClass) {
        ContentCacheType contentCacheType = mapContentCacheTypeFromDataNodeClass(forClass);
        ContentCache contentCache = contentRepository.getContentCache(contentCacheType);
        DataTree<T> dataTree = null;
        String revisionHash = null;
        if (contentCache != null) {
            dataTree = gson.fromJson(contentCache.getJson(), new DataTreeWrapper(forClass));
            revisionHash = dataTree.getRevision().getRevisionHash();
        }

        JsonObject json = contentRestClient.getContent(revisionHash, contentCacheType);
        boolean isOnline = false;
        if (json != null) {
            isOnline = true;
            dataTree = gson.fromJson(json, new DataTreeWrapper(forClass));
            contentRepository.saveOrUpdateContentCache(contentCacheType, json.toString());
        }

        if (dataTree != null) {
            return new ContentOnlineResult<>(filterRestrictedItems(dataTree.getItems()), isOnline);
        }
        return new ContentOnlineResult<>(null, false);
    }
    
    /**
     * Returns the same list when it is null or empty, or when auth data is stored. Otherwise it
     * builds a new list without restricted nodes. For example, three nodes with one restricted and
     * no auth data give a new list of two, and the input list is left unchanged.
     */
    private <T extends DataNode> List<T> filterRestrictedItems(List<T> dataNodes) {
        if (dataNodes == null || dataNodes.size() == 0 || preferencesManager.hasAuthData()) {
            return dataNodes;
        }
        List<T> filteredList = new ArrayList<>();
        for (T node : dataNodes) {
            if (!node.isRestricted()) {
                filteredList.add(node);
            }
        }
        return filteredList;
    }

    /**
     * Public static mapping from cache type to node class. Unmapped types return null. It must
     * stay in step with the two mappings below.
     */
    public static Class mapDataNodeClassFromContentCacheType(ContentCacheType contentCacheType) {
        if (contentCacheType == ContentCacheType.CONTACTS) {
            return ContactDataNode.class;
        }
        if (contentCacheType == ContentCacheType.QUICK_LINKS) {
            return QuickLinkDataNode.class;
        }
        if (contentCacheType == ContentCacheType.APP_STORE_LINKS) {
            return AppStoreLinkDataNode.class;
        }
        if (contentCacheType == ContentCacheType.PICTURES) {
            return PictureDataNode.class;
        }
        if (contentCacheType == ContentCacheType.DOCUMENTS) {
            return DocumentDataNode.class;
        }
        if (contentCacheType == ContentCacheType.FORMS) {
            return FormDataNode.class;
        }
        if (contentCacheType == ContentCacheType.SPONSORS) {
            return SponsorDataNode.class;
        }
        if (contentCacheType == ContentCacheType.CALENDARS) {
            return CalendarDataNode.class;
        }
        if (contentCacheType == ContentCacheType.LOCATIONS) {
            return LocationDataNode.class;
        }
        if (contentCacheType == ContentCacheType.INFO_PAGES) {
            return InfoPageDataNode.class;
        }
        if (contentCacheType == ContentCacheType.NEWSFEED_SLIDES) {
            return NewsfeedSlideDataNode.class;
        }
        if (contentCacheType == ContentCacheType.NEWS) {
            return NewsDataNode.class;
        }
        if (contentCacheType == ContentCacheType.AB_DAYS) {
            return AbDayDataNode.class;
        }
        if (contentCacheType == ContentCacheType.VIDEO_TOUR) {
            return VideoTourDataNode.class;
        }
        return null;
    }

    /**
     * Inverse of the mapping above. A class not listed returns null, and that null is then passed
     * on to the repository and the REST client.
     */
    private static <T extends DataNode> ContentCacheType mapContentCacheTypeFromDataNodeClass(Class<T> forClass) {
        if (forClass == ContactDataNode.class) {
            return ContentCacheType.CONTACTS;
        }
        if (forClass == QuickLinkDataNode.class) {
            return ContentCacheType.QUICK_LINKS;
        }
        if (forClass == AppStoreLinkDataNode.class) {
            return ContentCacheType.APP_STORE_LINKS;
        }
        if (forClass == PictureDataNode.class) {
            return ContentCacheType.PICTURES;
        }
        if (forClass == DocumentDataNode.class) {
            return ContentCacheType.DOCUMENTS;
        }
        if (forClass == FormDataNode.class) {
            return ContentCacheType.FORMS;
        }
        if (forClass == SponsorDataNode.class) {
            return ContentCacheType.SPONSORS;
        }
        if (forClass == CalendarDataNode.class) {
            return ContentCacheType.CALENDARS;
        }
        if (forClass == LocationDataNode.class) {
            return ContentCacheType.LOCATIONS;
        }
        if (forClass == InfoPageDataNode.class) {
            return ContentCacheType.INFO_PAGES;
        }
        if (forClass == NewsfeedSlideDataNode.class) {
            return ContentCacheType.NEWSFEED_SLIDES;
        }
        if (forClass == NewsDataNode.class) {
            return ContentCacheType.NEWS;
        }
        if (forClass == AbDayDataNode.class) {
            return ContentCacheType.AB_DAYS;
        }
        if (forClass == VideoTourDataNode.class) {
            return ContentCacheType.VIDEO_TOUR;
        }
        return null;
    }

    /**
     * Chooses the event posted by onContentChanged. A null result means no event is posted for
     * that class.
     */
    private <T extends DataNode> Class mapContentChangeEventFromDataNode(Class<T> forClass) {
        if (forClass == ContactDataNode.class) {
            return ContactsChangedEvent.class;
        }
        if (forClass == QuickLinkDataNode.class) {
            return QuickLinksChangedEvent.class;
        }
        if (forClass == AppStoreLinkDataNode.class) {
            return AppStoreLinksChangedEvent.class;
        }
        if (forClass == PictureDataNode.class) {
            return PicturesChangedEvent.class;
        }
        if (forClass == DocumentDataNode.class) {
            return DocumentsChangedEvent.class;
        }
        if (forClass == FormDataNode.class) {
            return FormsChangedEvent.class;
        }
        if (forClass == SponsorDataNode.class) {
            return SponsorsChangedEvent.class;
        }
        if (forClass == CalendarDataNode.class) {
            return CalendarsChangedEvent.class;
        }
        if (forClass == LocationDataNode.class) {
            return LocationsChangedEvent.class;
        }
        if (forClass == InfoPageDataNode.class) {
            return InfoPagesChangedEvent.class;
        }
        if (forClass == NewsfeedSlideDataNode.class) {
            return NewsfeedSlidesChangedEvent.class;
        }
        if (forClass == NewsDataNode.class) {
            return NewsChangedEvent.class;
        }
        if (forClass == AbDayDataNode.class) {
            return AbDaysChangedEvent.class;
        }
        if (forClass == VideoTourDataNode.class) {
            return VideoTourChangedEvent.class;
        }
        return null;
    }

    /**
     * Sets the read flag on each node in place and returns the same list. A null list passes
     * through unchanged.
     */
    private List<NewsDataNode> markReadNewsItems(List<NewsDataNode> newsItems) {
        if (newsItems == null) {
            return newsItems;
        }
        for (NewsDataNode newsDataNode : newsItems) {
            newsDataNode.setRead(newsItemReadTrackerService.isNewsItemRead(newsDataNode.getNodeId()));
        }
        return newsItems;
    }

}
