/*
 * Every openResource overload leads to findResource, which runs off the main thread. It maps the
 * resource's cache type to a node class and searches the stored list by node id. On a hit, it
 * passes the node to openNode, which moves itself to the main thread and opens the matching screen
 * or action. On a miss with network, it parks the request in the pending fields and asks for that
 * content again. The answer returns through one of the Subscribe handlers, and each of them goes
 * through onContentChanged or resourceNotChanged. The lookup thread and the posting thread share
 * the pending fields and the registered flag, and those are read and written only under the
 * instance lock.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.event.content.AppStoreLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.event.content.PicturesChangedEvent;
import com.pelnonix.schoolinfocore.event.content.QuickLinksChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ResourceSetNotChangedEvent;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment;
import com.pelnonix.schoolinfocore.fragment.AppStoreLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment_;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment_;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment;
import com.pelnonix.schoolinfocore.fragment.DocumentsFragment_;
import com.pelnonix.schoolinfocore.fragment.EventsFragment;
import com.pelnonix.schoolinfocore.fragment.EventsFragment_;
import com.pelnonix.schoolinfocore.fragment.FormsFragment;
import com.pelnonix.schoolinfocore.fragment.FormsFragment_;
import com.pelnonix.schoolinfocore.fragment.InfoPageFragment_;
import com.pelnonix.schoolinfocore.fragment.InfoPagesFragment;
import com.pelnonix.schoolinfocore.fragment.InfoPagesFragment_;
import com.pelnonix.schoolinfocore.fragment.MapFragment;
import com.pelnonix.schoolinfocore.fragment.MapFragment_;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment;
import com.pelnonix.schoolinfocore.fragment.PicturesFragment_;
import com.pelnonix.schoolinfocore.fragment.QuickLinksFragment;
import com.pelnonix.schoolinfocore.fragment.QuickLinksFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.Resource;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.Subscribe;

/**
 * Opens one node of the current organization's content (a Resource, see ResourceUrlParser) in the
 * screen that shows that kind of node, the same way a tap in the content's own list does. The
 * node is looked up in the cached content first. When it is not there, the content is checked on
 * the server and the node is opened when the changed event of its type arrives; a "not changed"
 * answer means it does not exist. Only one resource waits at a time, and the service is on the
 * Bus only while one waits. The root context must be the MainActivity.
 */
@EBean
public class ResourceViewerService {

    /**
     * Shown for an unparsable link, a context that is not a MainActivity, a type with no node
     * class, no network before the server check, a node that is not found, and a type without a
     * case in openNode.
     */
    private static final String UNABLE_TO_OPEN_LINK = "Unable to open link";

    /**
     * Must be the MainActivity for anything to open: openResource checks this before the lookup,
     * and openNode casts it without checking again.
     */
    @RootContext
    protected Context context;

    /**
     * Gives both the stored lists and the server check, whose answer comes back as a changed or
     * not-changed event.
     */
    @Bean
    protected ContentManager contentManager;

    /**
     * Asked before the server check, and again in openNode for leaf forms and for locations, even
     * when the node was found in the cache.
     */
    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * Used only to build the form viewer for a leaf form.
     */
    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Builds, from a quick link's URL, the address that openQuickLink opens in the app or in the
     * browser.
     */
    @Bean
    protected ReachUrlService reachUrlService;

    /**
     * Used only for leaf documents, which open their file directly.
     */
    @Bean
    protected FileService fileService;

    @Bean
    protected Toaster toaster;

    /**
     * The resource that waits for a server answer, or null when nothing waits. A new request
     * overwrites it, so a resource that was waiting before is dropped without a toast.
     */
    private Resource pendingResource;
    /**
     * Read together with pendingTitle under the lock in onContentChanged, before takePending
     * clears the resource.
     */
    private boolean pendingAddToBackStack;
    private String pendingTitle;
    /**
     * Tracks Bus registration, so register and unregister each run once per wait, however many
     * requests replace the pending one.
     */
    private boolean registered;

    /**
     * With no title, the opened screen uses the node's own name.
     */
    public void openResource(Resource resource, boolean addToBackStack) {
        openResource(resource, addToBackStack, null);
    }

    /**
     * A link that ResourceUrlParser does not accept only shows a toast.
     */
    public void openResource(String url, boolean addToBackStack, String title) {
        Resource resource = ResourceUrlParser.parseResourceUrl(url);
        if (resource == null) {
            toaster.showToast(UNABLE_TO_OPEN_LINK);
            return;
        }
        openResource(resource, addToBackStack, title);
    }

    /**
     * A non-empty title replaces the node's name as the title of the screen that opens.
     */
    public void openResource(Resource resource, boolean addToBackStack, String title) {
        // instanceof is also false for a null context, so that case shows the toast before any
        // lookup is made.
        if (resource == null || !(context instanceof MainActivity)) {
            toaster.showToast(UNABLE_TO_OPEN_LINK);
            return;
        }
        findResource(resource, addToBackStack, title);
    }

    /**
     * Runs in the background because the cache is read from files. The resource is made pending
     * before the server check starts, so its changed event cannot arrive unseen.
     */
    @Background
    protected void findResource(Resource resource, boolean addToBackStack, String title) {
        // The cache type selects the node class used to read that content. Null means this type
        // has no list to search.
        Class nodeClass = ContentManager.mapDataNodeClassFromContentCacheType(resource.getContentCacheType());
        if (nodeClass == null) {
            toaster.showToast(UNABLE_TO_OPEN_LINK);
            return;
        }

        // The first lookup uses what is stored already. findNode treats a null list as not found.
        List<? extends DataNode> cachedItems = contentManager.getContent(nodeClass, false, false);
        DataNode node = findNode(cachedItems, resource);
        if (node != null) {
            // openNode switches to the main thread by itself, so it can be called straight from
            // this background thread.
            openNode(resource.getContentCacheType(), node, addToBackStack, title);
            return;
        }

        // Without a network the server cannot be asked, so nothing would ever answer.
        if (!networkCheckerService.hasNetwork()) {
            toaster.showToast(UNABLE_TO_OPEN_LINK);
            return;
        }

        setPending(resource, addToBackStack, title);
        // The return value is not used. The answer is awaited as a changed or not-changed event of
        // this type, which the handlers below receive.
        contentManager.getContent(nodeClass, true, true);
    }

    /**
     * The handlers differ only in their event class and the cache type they pass on. A content
     * type that links can name needs both a handler here and a case in openNode.
     */
    @Subscribe
    public void onContactsChanged(ContactsChangedEvent event) {
        onContentChanged(ContentCacheType.CONTACTS, event.getItems());
    }

    @Subscribe
    public void onDocumentsChanged(DocumentsChangedEvent event) {
        onContentChanged(ContentCacheType.DOCUMENTS, event.getItems());
    }

    @Subscribe
    public void onFormsChanged(FormsChangedEvent event) {
        onContentChanged(ContentCacheType.FORMS, event.getItems());
    }

    @Subscribe
    public void onCalendarsChanged(CalendarsChangedEvent event) {
        onContentChanged(ContentCacheType.CALENDARS, event.getItems());
    }

    @Subscribe
    public void onLocationsChanged(LocationsChangedEvent event) {
        onContentChanged(ContentCacheType.LOCATIONS, event.getItems());
    }

    @Subscribe
    public void onPicturesChanged(PicturesChangedEvent event) {
        onContentChanged(ContentCacheType.PICTURES, event.getItems());
    }

    @Subscribe
    public void onAppsChanged(AppStoreLinksChangedEvent event) {
        onContentChanged(ContentCacheType.APP_STORE_LINKS, event.getItems());
    }

    @Subscribe
    public void onQuickLinksChanged(QuickLinksChangedEvent event) {
        onContentChanged(ContentCacheType.QUICK_LINKS, event.getItems());
    }

    @Subscribe
    public void onInfoPagesChanged(InfoPagesChangedEvent event) {
        onContentChanged(ContentCacheType.INFO_PAGES, event.getItems());
    }

    /**
     * The server has no newer content of this type, and the cached one was searched already.
     */
    @Subscribe
    public void resourceNotChanged(ResourceSetNotChangedEvent event) {
        // The wait ends only when the event's type matches the waiting one. A not-changed answer
        // for another type leaves the wait and the registration in place.
        Resource resource = takePending(event.getContentCacheType());
        if (resource != null) {
            toaster.showToast(UNABLE_TO_OPEN_LINK);
        }
    }

    /**
     * Runs on the posting thread. Changes of other types, or with nothing pending, are ignored.
     */
    private void onContentChanged(ContentCacheType contentCacheType, List<? extends DataNode> items) {
        boolean addToBackStack;
        String title;
        Resource resource;
        // All three fields are read in one locked block, so a setPending on the lookup thread
        // cannot change the title or the back-stack flag between reading them and taking the
        // resource. takePending locks the same object, and Java locks are reentrant.
        synchronized (this) {
            addToBackStack = pendingAddToBackStack;
            title = pendingTitle;
            resource = takePending(contentCacheType);
        }
        if (resource == null) {
            return;
        }

        // Searches the list carried by the event, not the cache, using the same node id.
        DataNode node = findNode(items, resource);
        if (node != null) {
            // Runs on the Bus's posting thread. openNode posts itself to the main thread when this
            // is not the main thread.
            openNode(contentCacheType, node, addToBackStack, title);
        } else {
            toaster.showToast(UNABLE_TO_OPEN_LINK);
        }
    }

    /**
     * Returns null for a null list. Otherwise the match by node id comes from DataNodeUtils.
     */
    private DataNode findNode(List<? extends DataNode> items, Resource resource) {
        if (items == null) {
            return null;
        }
        return DataNodeUtils.getDataNodeById(items, resource.getNodeId());
    }

    /**
     * Called from findResource's background thread. The lock pairs it with takePending, which can
     * run on the posting thread.
     */
    private synchronized void setPending(Resource resource, boolean addToBackStack, String title) {
        pendingResource = resource;
        pendingAddToBackStack = addToBackStack;
        pendingTitle = title;
        if (!registered) {
            Bus.register(this);
            registered = true;
        }
    }

    /**
     * Returns the pending resource if it is of the given type and clears it, or null.
     */
    private synchronized Resource takePending(ContentCacheType contentCacheType) {
        // Example: with a DOCUMENTS resource waiting, a ContactsChangedEvent gets null here and
        // changes nothing, while a DocumentsChangedEvent gets the resource and ends the wait.
        if (pendingResource == null || pendingResource.getContentCacheType() != contentCacheType) {
            return null;
        }
        Resource resource = pendingResource;
        pendingResource = null;
        // pendingAddToBackStack is not reset, because setPending writes it again before any later
        // read can use it.
        pendingTitle = null;
        // After this, no more content events reach this instance until the next setPending
        // registers it again.
        if (registered) {
            Bus.unregister(this);
            registered = false;
        }
        return resource;
    }

    /**
     * A folder opens the content's list screen on that folder, and a single node opens as it does
     * from its list. Empty nodes open nothing, as in the lists.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void openNode(ContentCacheType contentCacheType, DataNode node, boolean addToBackStack, String title) {
        // The cast relies on the instanceof check in openResource.
        MainActivity mainActivity = (MainActivity) context;

        switch (contentCacheType) {
            case CONTACTS: {
                ContactDataNode contact = (ContactDataNode) node;
                if (contact.isEmpty()) {
                    return;
                }
                // A non-leaf contact opens the list with it as parent. A leaf opens the details
                // screen, which is given no title, so a given title is not used there.
                if (!contact.isLeaf()) {
                    ContactsFragment fragment = ContactsFragment_.builder().build();
                    fragment.setParentNode(contact);
                    fragment.setFragmentTitle(getTitle(title, contact.getName()));
                    mainActivity.openFragment(fragment, addToBackStack);
                } else {
                    ContactDetailsFragment details = ContactDetailsFragment_.builder().build();
                    details.setContact(contact);
                    mainActivity.openFragment(details, addToBackStack);
                }
                break;
            }
            case DOCUMENTS: {
                DocumentDataNode document = (DocumentDataNode) node;
                if (document.isEmpty()) {
                    return;
                }
                if (!document.isLeaf()) {
                    DocumentsFragment fragment = DocumentsFragment_.builder().build();
                    fragment.setFragmentTitle(getTitle(title, document.getName()));
                    fragment.setParentDocument(document);
                    mainActivity.openFragment(fragment, addToBackStack);
                } else {
                    // No screen is pushed for a leaf document, so addToBackStack and the title
                    // have no effect on it.
                    fileService.downloadAndOpenSiaFile(document.getFile());
                }
                break;
            }
            case FORMS: {
                FormDataNode form = (FormDataNode) node;
                if (form.isEmpty()) {
                    return;
                }
                if (!form.isLeaf()) {
                    FormsFragment fragment = FormsFragment_.builder().build();
                    fragment.setParentForm(form);
                    fragment.setFragmentTitle(getTitle(title, form.getName()));
                    mainActivity.openFragment(fragment, addToBackStack);
                } else if (networkCheckerService.checkNetworkAndShowToast()) {
                    mainActivity.openFragment(FormsFragment.buildFormViewerFragment(form, preferencesManager), addToBackStack);
                }
                break;
            }
            case CALENDARS: {
                CalendarDataNode calendar = (CalendarDataNode) node;
                if (calendar.isEmpty()) {
                    return;
                }
                // The all-events calendar opens its events even when it is not a leaf. Every other
                // non-leaf calendar opens the calendar list on that folder.
                if (calendar.isLeaf() || calendar.isAllEventsCalendar()) {
                    // As in the calendar list, an alternate web address replaces the event list.
                    if (!StringUtils.isNullOrEmpty(calendar.getAlternateWeb())) {
                        WebFragment.openUrl(mainActivity, getTitle(title, calendar.getName()), calendar.getAlternateWeb(), addToBackStack);
                    } else {
                        EventsFragment fragment = EventsFragment_.builder().build();
                        fragment.setFragmentTitle(getTitle(title, calendar.getName()));
                        fragment.setParentCalendar(calendar);
                        mainActivity.openFragment(fragment, addToBackStack);
                    }
                } else {
                    CalendarsFragment fragment = CalendarsFragment_.builder().build();
                    fragment.setFragmentTitle(getTitle(title, calendar.getName()));
                    fragment.setParentCalendar(calendar);
                    mainActivity.openFragment(fragment, addToBackStack);
                }
                break;
            }
            case LOCATIONS: {
                LocationDataNode location = (LocationDataNode) node;
                if (location.isEmpty()) {
                    return;
                }
                // The map needs the network, as when it is opened from the menu.
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                MapFragment fragment = MapFragment_.builder().build();
                // A non-leaf location becomes the map's root node. A leaf is set as the primary
                // location in SINGLE_LOCATION mode.
                if (!location.isLeaf()) {
                    fragment.setRootLocationNode(location);
                } else {
                    fragment.setMapMode(MapFragment.MapMode.SINGLE_LOCATION);
                    fragment.setPrimaryLocation(location);
                }
                mainActivity.openFragment(fragment, addToBackStack);
                break;
            }
            case PICTURES: {
                PictureDataNode picture = (PictureDataNode) node;
                if (picture.isEmpty()) {
                    return;
                }
                if (!picture.isLeaf()) {
                    PicturesFragment fragment = PicturesFragment_.builder().build();
                    fragment.setParentPicture(picture);
                    fragment.setFragmentTitle(getTitle(title, picture.getName()));
                    mainActivity.openFragment(fragment, addToBackStack);
                } else {
                    // A leaf picture opens through PicturesFragment.openPicture, which is given
                    // neither the back-stack flag nor the title.
                    PicturesFragment.openPicture(mainActivity, picture);
                }
                break;
            }
            case APP_STORE_LINKS: {
                AppStoreLinkDataNode app = (AppStoreLinkDataNode) node;
                if (app.isEmpty()) {
                    return;
                }
                if (!app.isLeaf()) {
                    AppStoreLinksFragment fragment = AppStoreLinksFragment_.builder().build();
                    fragment.setParentAppNode(app);
                    fragment.setFragmentTitle(getTitle(title, app.getName()));
                    mainActivity.openFragment(fragment, addToBackStack);
                } else {
                    // openApp is given the back-stack flag but not the title.
                    AppStoreLinksFragment.openApp(mainActivity, app, addToBackStack);
                }
                break;
            }
            case QUICK_LINKS: {
                QuickLinkDataNode quickLink = (QuickLinkDataNode) node;
                if (quickLink.isEmpty()) {
                    return;
                }
                if (!quickLink.isLeaf()) {
                    QuickLinksFragment fragment = QuickLinksFragment_.builder().build();
                    fragment.setParentNode(quickLink);
                    fragment.setFragmentTitle(getTitle(title, quickLink.getName()));
                    mainActivity.openFragment(fragment, addToBackStack);
                } else {
                    // The given title goes on to openQuickLink, where it is the first choice for
                    // the page title.
                    openQuickLink(mainActivity, quickLink, addToBackStack, title);
                }
                break;
            }
            case INFO_PAGES: {
                InfoPageDataNode infoPage = (InfoPageDataNode) node;
                if (infoPage.isEmpty()) {
                    return;
                }
                if (!infoPage.isLeaf()) {
                    InfoPagesFragment fragment = InfoPagesFragment_.builder().build();
                    fragment.setParentInfoPage(infoPage);
                    fragment.setFragmentTitle(getTitle(title, infoPage.getName()));
                    mainActivity.openFragment(fragment, addToBackStack);
                } else {
                    // The info page is opened by its node id, and the builder takes the title
                    // directly instead of through setFragmentTitle.
                    mainActivity.openFragment(InfoPageFragment_.builder()
                            .infoPageId(infoPage.getNodeId())
                            .title(getTitle(title, infoPage.getName()))
                            .build(), addToBackStack);
                }
                break;
            }
            default:
                // Reached for any cache type without a case above, including one that a node was
                // found for.
                toaster.showToast(UNABLE_TO_OPEN_LINK);
                break;
        }
    }

    /**
     * Same as a tap on a quick link: in the app, or in the browser after a confirmation when the
     * link says so.
     */
    private void openQuickLink(final MainActivity mainActivity, QuickLinkDataNode quickLink, boolean addToBackStack, String title) {
        // Built before the branch, because both the in-app page and the browser open this address.
        final String reachUrl = reachUrlService.createReachUrl(quickLink.getUrl());
        if (!quickLink.isOpenInBrowser()) {
            // Example: with no given title and an empty name, the subtitle is used, and if the
            // subtitle is empty too, the Website string is used.
            String linkTitle = getTitle(title, quickLink.getName());
            if (StringUtils.isNullOrEmpty(linkTitle)) {
                linkTitle = quickLink.getSubtitle();
            }
            if (StringUtils.isNullOrEmpty(linkTitle)) {
                linkTitle = mainActivity.getString(R.string.Website);
            }
            WebFragment.openUrl(mainActivity, linkTitle, reachUrl, addToBackStack);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
            alertDialogBuilder.setTitle(R.string.Leave_App);
            alertDialogBuilder.setMessage(R.string.Opening_External_Browser);
            // Only Open leaves the app, by sending an ACTION_VIEW intent for the address. Cancel
            // just closes the dialog.
            alertDialogBuilder.setPositiveButton(R.string.Open, (dialog, id) ->
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reachUrl))));
            alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
            alertDialogBuilder.show();
        }
    }

    /**
     * An empty title counts as absent. getTitle("", "Staff") and getTitle(null, "Staff") both give
     * "Staff", while getTitle("News", "Staff") gives "News".
     */
    private static String getTitle(String title, String nodeName) {
        return StringUtils.isNullOrEmpty(title) ? nodeName : title;
    }
}
