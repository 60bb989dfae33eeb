/*
 * Shows the signed-in user's conversation list and keeps it current from three sources: the cached
 * list shown at once, a server refresh run in the background, and live socket events passed to the
 * adapter. When the view is ready, it does one of three things: shows a login prompt, opens a
 * single conversation requested before display, or builds the list and starts a refresh. Paging
 * state in nextPageIndex is reset by each refresh that returns new content and is advanced by
 * load-more calls. Socket subscriptions are set up on resume, after refreshes and on reconnect,
 * and are torn down on pause. The paused flag and conversationIdToOpen both block that setup.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ConversationAdapter;
import com.pelnonix.schoolinfocore.event.ConversationCreatedEvent;
import com.pelnonix.schoolinfocore.event.ConversationEditedEvent;
import com.pelnonix.schoolinfocore.event.SocketServiceStateChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.v2.SystemFunction;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.ContentOnlineResult;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ChatLogger;
import com.pelnonix.schoolinfocore.service.ContentTrackerService;
import com.pelnonix.schoolinfocore.service.ConversationService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.socket.SocketEventHandler;
import com.pelnonix.schoolinfocore.socket.event.ConversationDeleted;
import com.pelnonix.schoolinfocore.socket.event.ConversationRenamed;
import com.pelnonix.schoolinfocore.socket.event.MessageCreatedInConversation;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.NeedToLoginView;
import com.pelnonix.schoolinfocore.view.NetworkStatusIndicator;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_conversations)
public class ConversationsFragment extends ConversationFragmentBase{

    @ViewById(R.id.addConversationButton)
    protected FloatingActionButton addConversationButton;
    @ViewById(R.id.conversationsListView)
    protected RecyclerView conversationsListView;
    @ViewById(R.id.conversationsRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.conversationsLoginView)
    protected NeedToLoginView loginView;
    @ViewById(R.id.conversationsEmptyView)
    protected SiaShadowLayout emptyView;
    @ViewById(R.id.conversationsNetworkIndicator)
    protected NetworkStatusIndicator networkIndicator;

    @Bean protected UserProfileService userProfileService;
    @Bean protected ConversationAdapter conversationAdapter;
    @Bean protected ContentTrackerService contentTrackerService;
    @Bean protected AppThemeService appThemeService;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected ConversationService conversationService;
    @Bean protected ChatLogger chatLogger;
    @Bean protected Toaster toaster;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected PreferencesManager preferencesManager;

    /**
     * Page index for the next load-more request. Paging starts at 2, and -1 marks that the server
     * had no more content. For example, pages 2 and 3 load and the index becomes 4; page 4 returns
     * nothing, so the index becomes -1 and later calls do nothing.
     */
    private int nextPageIndex = 2;

    /**
     * Set before display to jump straight into one conversation. While it is non-null, afterViews
     * skips building the list and setupSocketEvents does nothing; onPause clears it so the list is
     * used next time.
     */
    private UUID conversationIdToOpen = null;
    public void setConversationIdToOpen(UUID conversationIdToOpen){
        this.conversationIdToOpen = conversationIdToOpen;
    }

    @Click(R.id.addConversationButton)
    protected void onAddConversationClick(){
        // checkNetworkAndShowToast tells the user about the offline case itself, so this only
        // stops.
        if(!networkCheckerService.checkNetworkAndShowToast()){
            return;
        }

        UserProfileModel userProfile = userProfileService.getUserProfile();
        // A null profile falls through to the restricted screen, the same as a user without the
        // ManageConversations right.
        if(userProfile != null && userProfile.hasRight(SystemFunction.ManageConversations)){
            CreateConversationFragment fragment = CreateConversationFragment_.builder().build();
            mainActivity.openFragment(fragment, true);
        } else {
            RestrictedCreateConversationFragment fragment = RestrictedCreateConversationFragment_.builder().build();
            mainActivity.openFragment(fragment, true);
        }
    }

    @UiThread
    protected void openConversation(ConversationModel model){
        ChatFragment fragment = ChatFragment_.builder().build();
        fragment.setConversation(model);
        mainActivity.openFragment(fragment, true);
    }

    @AfterViews
    protected void afterViewsConversationsFragment() {
        // Without stored auth data nothing is loaded: the list, add button and network indicator
        // are hidden and only the login view is shown.
        if(!preferencesManager.hasAuthData()){
            refreshLayout.setVisibility(View.GONE);
            addConversationButton.setVisibility(View.GONE);
            networkIndicator.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            return;
        }

        if(conversationIdToOpen != null){
            openConversationFromNotification(conversationIdToOpen);
        } else {
            // The cached conversations are shown right away, then refreshConversations replaces
            // them in the background if the server returns new content. onRefreshDone is handed to
            // the adapter as the callback that stops the pull-to-refresh spinner.
            appThemeService.setTheme(emptyView);
            appThemeService.setThemeForFloatingButton(addConversationButton);
            conversationAdapter.initAdapter(conversationsListView, emptyView, this::onRefreshDone);
            conversationAdapter.setClickListener(this::openConversation);
            conversationAdapter.refreshItems(conversationService.getConversationsCache());
            setupRefreshLayout();
            refreshConversations();
            mainActivity.hideProgress();
        }
    }

    @Background
    protected void openConversationFromNotification(UUID conversationId){
        mainActivity.showProgress();
        ConversationModel conversationToOpen = conversationService.getConversation(organizationManager.getCurrentOrgId(), conversationId);
        mainActivity.hideProgress();
        if(conversationToOpen != null){
            openConversation(conversationToOpen);
        } else {
            toaster.showToast("Unable to open conversation");
        }
    }

    private void setupSocketEvents(List<ConversationModel> conversations){
        // Subscriptions are skipped in five cases: while paused, when there is no activity or
        // socket service, while a single conversation is being opened, and for an empty or null
        // list. So the handlers below are only registered once at least one conversation is
        // subscribed.
        if(paused ||
                mainActivity == null ||
                mainActivity.getSocketService() == null ||
                conversationIdToOpen != null ||
                conversations == null ||
                conversations.size() == 0){
            return;
        }

        // Each conversation id is subscribed on the socket so its events arrive. loadNextPage
        // calls this with just the new page, adding to the earlier subscriptions.
        for(ConversationModel conversation : conversations){
            mainActivity.getSocketService().subscribe(conversation.getId());
        }

       // These handlers pass message-created, deleted and renamed events to the adapter, which
       // updates the list rows.
       mainActivity.getSocketService().on(new SocketEventHandler<MessageCreatedInConversation>() {
           @Override
           public void onSocketEvent(MessageCreatedInConversation event) {
               conversationAdapter.onMessageCreated(event);
           }
       });

        mainActivity.getSocketService().on(new SocketEventHandler<ConversationDeleted>() {
            @Override
            public void onSocketEvent(ConversationDeleted event) {
                conversationAdapter.onConversationDeleted(event);
            }
        });

        mainActivity.getSocketService().on(new SocketEventHandler<ConversationRenamed>() {
            @Override
            public void onSocketEvent(ConversationRenamed event) {
                conversationAdapter.onConversationRenamed(event);
            }
        });
    }

    /**
     * Undoes setupSocketEvents: it drops every conversation subscription and removes the handlers
     * for the three event types. Called from onPause.
     */
    private void unsubscribeFromSocketEvents(){
        if(mainActivity == null || mainActivity.getSocketService() == null){
            return;
        }

        mainActivity.getSocketService().unsubscribeFromAll();
        mainActivity.getSocketService().off(MessageCreatedInConversation.class);
        mainActivity.getSocketService().off(ConversationDeleted.class);
        mainActivity.getSocketService().off(ConversationRenamed.class);
    }

    @Background
    protected void loadNextPage(){
        // -1 means an earlier request found no more content, so no request is sent.
        if(nextPageIndex == -1){
            return;
        }

        ContentOnlineResult<ConversationModel> result = conversationService.getConversations(nextPageIndex);
        // On new content, the page is subscribed, appended and the index moves on. Otherwise
        // load-more is turned off in the adapter, and paging stays stopped until a refresh with
        // new content resets it to 2.
        if(result.hasNewContent()){
            setupSocketEvents(result.getItems());
            conversationAdapter.loadMoreCompleted(result.getItems());
            nextPageIndex++;
        } else {
            if(conversationAdapter != null){
                conversationAdapter.disableLoadMore();
            }
            nextPageIndex = -1;
        }
    }

    private void setupRefreshLayout() {
        refreshLayout.setEnabled(true);
        ConversationsFragment fragment = this;
        // Offline, no refresh is started, so the spinner is stopped here; with network,
        // refreshConversations runs in the background.
        refreshLayout.setOnRefreshListener(() -> {
            if(networkCheckerService.hasNetwork()){
                fragment.refreshConversations();
            } else {
                refreshLayout.setRefreshing(false);
            }
        });
        appThemeService.setRefreshLayoutTheme(refreshLayout);
    }

    @Background
    protected void refreshConversations(){
        // Fetched with a null page index, unlike the numbered pages used by loadNextPage. If the
        // fragment paused during the call, the result is dropped so no subscriptions are made for
        // a hidden screen.
        ContentOnlineResult<ConversationModel> conversationsResult = conversationService.getConversations(null);
        if(paused){
            return;
        }

        // Subscriptions are only made while the socket is connected; a later connection is handled
        // by onSocketServiceStateChangedEvent.
        if(mainActivity.isSocketServiceConnected()){
            setupSocketEvents(conversationsResult.getItems());
        }

        // Only new content replaces the list. It also restarts paging at 2 and re-enables
        // load-more in case loadNextPage had disabled it.
        if(conversationsResult.hasNewContent()) {
            nextPageIndex = 2;
            conversationAdapter.enableLoadMore(this::loadNextPage);
            conversationAdapter.refreshItems(conversationsResult.getItems());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onRefreshDone(){
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
        mainActivity.setTitle(getString(R.string.conversations));
        mainActivity.displayMenuButtonOnToolbar();
        mainActivity.enableMenu();
        Utils.hideKeyboard(mainActivity);

        if(mainActivity.isSocketServiceConnected()){
            setupSocketEvents(conversationService.getConversationsCache());
        }

        // Marks conversations content as seen for the current organization, here and again on
        // pause.
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.CONVERSATIONS);
    }

    @Override
    public void onPause() {
        // Reverses the bus registration and socket setup from onResume. Clearing
        // conversationIdToOpen lets a later view creation build the list instead of reopening the
        // same conversation.
        super.onPause();
        Bus.unregister(this);
        unsubscribeFromSocketEvents();
        contentTrackerService.contentSeen(organizationManager.getCurrentOrgId(), ContentCacheType.CONVERSATIONS);
        this.conversationIdToOpen = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainActivity.setConversationRunning(false);
    }

    @Subscribe
    public void onConversationCreated(ConversationCreatedEvent e){
        refreshConversations();
    }

    @Subscribe
    public void onConversationEdited(ConversationEditedEvent e){
        refreshConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketServiceStateChangedEvent(SocketServiceStateChangedEvent e){
        if(e.isConnected()) {
            setupSocketEvents(conversationService.getConversationsCache());
        }
    }
}
