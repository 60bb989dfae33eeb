/*
 * Lets the user pick people to add to an existing conversation and sends the choice to the server.
 * Once views are bound, the top bar is themed and the list is filled at once from the participant
 * cache. Background threads then load the app roles and refetch the conversation's current
 * members, and both results come back to the UI thread, where the available participants are shown
 * again. Members already in the conversation are dropped from the list, and earlier selections
 * survive a reload. The search box and the role dialog both drive the adapter's filter, while bus
 * events keep the select-all checkbox in step with the adapter.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ParticipantAdapter;
import com.pelnonix.schoolinfocore.event.ConversationEditedEvent;
import com.pelnonix.schoolinfocore.event.ConversationParticipantSelectionChanged;
import com.pelnonix.schoolinfocore.event.ParticipantFilteringCompleted;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.AddParticipantsToConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ConversationService;
import com.pelnonix.schoolinfocore.service.LoadingDialogService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

@EFragment(R.layout.fragment_add_participants)
public class AddParticipantsFragment extends ConversationFragmentBase {

    @ViewById(R.id.addParticipantsDone)
    protected FloatingActionButton doneButton;
    @ViewById(R.id.addParticipantsListView)
    protected RecyclerView participantList;
    @ViewById(R.id.addParticipantsEmptyView)
    protected TextView emptyView;
    @ViewById(R.id.addParticipantsFilter)
    protected SearchView participantFilter;
    @ViewById(R.id.addParticipantsRoleSelectorButton)
    protected Button roleSelectorButton;
    @ViewById(R.id.addParticipantsContainer)
    protected LinearLayout participantContainer;
    @ViewById(R.id.addParticipantsLoading)
    protected LinearLayout loading;
    @ViewById(R.id.addParticipantsSelectAll)
    protected AppCompatCheckBox selectAllCheckbox;

    @ViewById(R.id.addParticipantsTopBar)
    protected LinearLayout topBar;
    @ViewById(R.id.addParticipantsSeparator)
    protected View separator;

    @Bean
    protected ParticipantAdapter participantAdapter;
    @Bean
    protected ConversationService conversationService;
    @Bean
    protected ApiClient apiClient;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected Toaster toaster;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected LoadingDialogService loadingDialogService;
    @Bean
    protected AppThemeService appThemeService;

    private MaterialDialog roleSelectorDialog;
    /**
     * Conversation being edited. Its id addresses both server calls, and its participant list
     * decides who is hidden from the list; on a successful add it also receives the new members.
     */
    private ConversationModel conversation;
    /**
     * True only while setSelectAllChecked runs, so that a check change made by code does not flip
     * the selection of every filtered item.
     */
    private boolean disableSelectAllCheckedChangeListener = false;

    /**
     * Must be called before the views are bound, since the setup that follows reads this model
     * without a null check.
     */
    public void setConversation(ConversationModel conversation) {
        this.conversation = conversation;
    }

    @AfterViews
    protected void afterViewsAddParticipantFragment() {
        appThemeService.setThemeForFloatingButton(doneButton);

        //Set top bar
        AppTheme theme = appThemeService.getCurrentAppTheme();
        topBar.setBackgroundColor(theme.getNavbarColor());
        roleSelectorButton.setTextColor(theme.getNavbarTextColor());
        selectAllCheckbox.setTextColor(theme.getNavbarTextColor());
        separator.setBackgroundColor(theme.getNavbarTextColor());

        //Set checkbox color
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked},
                new int[] {}
        };
        // Both states use the navbar text color, so the box tint matches the top bar whether or
        // not it is checked.
        int[] colors = new int[] {
                theme.getNavbarTextColor(),
                theme.getNavbarTextColor()
        };

        CompoundButtonCompat.setButtonTintList(selectAllCheckbox, new ColorStateList(states, colors));

        // The adapter has to be bound to its list and empty view before any participants are
        // loaded into it.
        participantAdapter.init(participantList, emptyView);

        loadAppRoles();
        // The cached list is shown first so the screen has content while the network refresh runs;
        // an empty cache shows the loading panel instead.
        showParticipants(conversationService.getParticipantsCache());
        refreshParticipants();

        setupSelectAllCheckbox();
    }

    private void setupSelectAllCheckbox() {
        // Applies the new state only to items that pass the current filter, not to the whole list.
        selectAllCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (disableSelectAllCheckedChangeListener)
                return;

            participantAdapter.changeSelectionForFilteredItems(selectAllCheckbox.isChecked());
        });
    }

    /**
     * Tries the cached settings for the current organization first and calls the network only when
     * the cache has no settings or an empty role list. The result, which may still be null, goes
     * to setupRoleSelectorDialog on the UI thread.
     */
    @Background
    protected void loadAppRoles() {
        List<AppRole> roles = null;

        AppSettings appSettings = appSettingsService.getAppSettingsFromCache(organizationManager.getCurrentOrgId());
        if (appSettings != null) {
            roles = appSettings.getAuthOptions().getAllRoles();
        }

        if (roles == null || roles.size() == 0) {
            appSettings = appSettingsService.getAppSettingsFromNetwork(organizationManager.getCurrentOrgId());
            if (appSettings != null) {
                roles = appSettings.getAuthOptions().getAllRoles();
            }
        }

        setupRoleSelectorDialog(roles);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupRoleSelectorDialog(List<AppRole> roles) {
        // View fields are cleared when the view is destroyed, so a role load that finishes
        // afterwards is dropped here.
        if (roleSelectorButton == null)
            return;

        // With no roles there is nothing to filter by, so the selector button stays hidden.
        if (roles == null || roles.size() == 0) {
            roleSelectorButton.setVisibility(View.GONE);
            return;
        }

        // An 'everyone' entry is put at index 0 with id Integer.MAX_VALUE as a marker; picking it
        // clears the role filter instead of filtering by a name.
        roles.add(0, new AppRole(Integer.MAX_VALUE, getString(R.string.everyone)));
        roleSelectorButton.setVisibility(View.VISIBLE);

        roleSelectorDialog = new MaterialDialog.Builder(mainActivity)
                .title("Filter by Role")
                .items(roles)
                .itemsCallback((dialog, itemView, position, text) -> {
                    // The position indexes straight into roles because the dialog shows that same
                    // list, including the added first entry.
                    AppRole role = roles.get(position);
                    this.roleSelectorButton.setText(role.getName());
                    if (role.getId() == Integer.MAX_VALUE) {
                        this.participantAdapter.getFilter().setRoleFilter(null);
                    } else {
                        this.participantAdapter.getFilter().setRoleFilter(role.getName());
                    }
                    // The filter is re-run with the current search text, so the role filter and
                    // the text filter apply together.
                    this.participantAdapter.getFilter().filter(this.participantFilter.getQuery());
                })
                .build();
    }

    /**
     * A null or empty list counts as not loaded yet: the list and done button are hidden and the
     * loading panel is shown.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showParticipants(List<ConversationParticipantModel> participants) {
        // A background refresh can finish after the view is destroyed; the cleared fields make
        // this return early.
        if (participantContainer == null)
            return;

        if (participants == null || participants.size() == 0) {
            participantContainer.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            return;
        }

        //Remove participants already in conversation from list
        List<Integer> currentParticipantIds = new ArrayList<>();
        // Collects ids of current members. For example, with members 3 and 7 and an incoming list
        // of 3, 5 and 7, only 5 stays.
        for (ConversationParticipantModel participant : conversation.getParticipants()) {
            currentParticipantIds.add(participant.getUserId());
        }

        //Keep previously selected participant added when filtering
        List<Integer> selectedParticipantIds = participantAdapter.getSelectedUserIds();
        // Selections are read from the adapter before it is reloaded, so someone picked from the
        // cached list stays checked when the refreshed list replaces it. Entries are removed from
        // the passed list itself through the iterator.
        for (Iterator<ConversationParticipantModel> iter = participants.iterator(); iter.hasNext(); ) {
            ConversationParticipantModel model = iter.next();
            if (currentParticipantIds.contains(model.getUserId())) {
                iter.remove();
            } else if (selectedParticipantIds.contains(model.getUserId())) {
                model.setSelected(true);
            }
        }

        participantAdapter.loadParticipants(participants);

        // The filter is re-run on the new data only when a role filter is set.
        if (!StringUtils.isNullOrEmpty(participantAdapter.getFilter().getRoleFilter())) {
            participantAdapter.getFilter().filter(participantFilter.getQuery());
        }

        loading.setVisibility(View.GONE);
        participantContainer.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);

        // Runs on every successful load; setOnQueryTextListener replaces the earlier listener
        // rather than adding another.
        setupFilter();
    }

    /**
     * Syncs the checkbox with adapter state. The flag around setChecked stops the change listener
     * from pushing the value back, which would select or clear every filtered item.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setSelectAllChecked(boolean isChecked) {
        //Disable listener to prevent loop
        disableSelectAllCheckedChangeListener = true;

        selectAllCheckbox.setChecked(isChecked);

        disableSelectAllCheckedChangeListener = false;
    }

    /**
     * Themes the search view and keeps it expanded and focused. Each text change re-filters the
     * adapter, and a submit is consumed with no further action.
     */
    private void setupFilter() {
        appThemeService.setThemeForSearchView(participantFilter);
        appThemeService.setSearchViewColor(participantFilter, appThemeService.getCurrentAppTheme().getNavbarTextColor());

        participantFilter.setVisibility(View.VISIBLE);
        participantFilter.setActivated(true);
        participantFilter.onActionViewExpanded();
        participantFilter.setQueryHint(getString(R.string.search));
        participantFilter.setFocusable(true);
        participantFilter.setIconified(false);
        participantFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                participantAdapter.getFilter().filter(newText);

                return true;
            }
        });
    }

    @Click(R.id.addParticipantsRoleSelectorButton)
    protected void onRoleSelectorClick() {
        // The dialog exists only after roles have loaded and were non-empty, so an earlier tap
        // does nothing.
        if (roleSelectorDialog != null)
            roleSelectorDialog.show();
    }

    /**
     * Sends the selected ids to the server. On success the chosen users are copied from the
     * participant cache into the local conversation, the conversation cache is updated, an edited
     * event is posted and the screen closes.
     */
    @Click(R.id.addParticipantsDone)
    protected void onDoneClick() {
        //Only proceed if network is available
        if (!networkCheckerService.checkNetworkAndShowToast())
            return;

        Utils.hideKeyboard(mainActivity);
        // Disabled so a second tap cannot send the request again while it is in flight; only the
        // error path enables it again.
        doneButton.setEnabled(false);

        final List<Integer> addedIds = participantAdapter.getSelectedUserIds();

        // With nothing selected the screen simply closes and no request is made.
        if (addedIds.size() == 0) {
            mainActivity.onBackPressed();
            return;
        }

        loadingDialogService.showDialog(mainActivity);
        mainActivity.showProgress();
        AddParticipantsToConversationCommand command = new AddParticipantsToConversationCommand(conversation.getId(), addedIds);
        Call<Void> httpCall = apiClient.instance().addParticipantsToConversation(command);
        httpCall.enqueue(new SimpleCallback<Void>() {
            @Override
            public void success(Response<Void> response) {
                //Update local model
                for (Integer participantId : addedIds) {
                    // Users missing from the participant cache are skipped, so the local list can
                    // end up shorter than the list of ids that was sent.
                    ConversationParticipantModel addedParticipant = conversationService.getParticipantFromCache(conversation.getOrgId(), participantId);
                    if (addedParticipant != null)
                        conversation.getParticipants().add(addedParticipant);
                }

                //Update conversation cache with new conversation
                conversationService.updateConversationCache(conversation);

                //Update list
                Bus.postSticky(new ConversationEditedEvent(conversation));

                loadingDialogService.hideDialog();
                toaster.showToast("Successfully added participant(s)");
                mainActivity.onBackPressed();
            }

            @Override
            public void error(Response<?> response, String errorBody, Throwable e) {
                // The dialog is hidden and the button re-enabled so the user can try again.
                loadingDialogService.hideDialog();
                toaster.showToast(R.string.something_went_wrong_try_again);
                doneButton.setEnabled(true);
            }
        });
    }

    /**
     * Refetches the conversation's current members so that anyone added elsewhere is hidden too.
     * If the response is unsuccessful or an IOException is thrown, the old member list is kept. In
     * every case the service's available participants are shown afterwards.
     */
    @Background
    protected void refreshParticipants() {
        //Get Participants
        Response<List<ConversationParticipantModel>> participantResponse = null;
        try {
            participantResponse = apiClient.instance().getConversationParticipants(conversation.getId()).execute();
            if (participantResponse.isSuccessful()) {
                conversation.setParticipants(participantResponse.body());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        showParticipants(conversationService.getAvailableParticipants());
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setTitle(getString(R.string.add_participants));
        // Registration is tied to the resumed state, so selection and filter events are handled
        // only while this screen is in front.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * Unselecting any item always clears select-all. Selecting one checks the box only if that
     * completes the filtered set, for example the last of three visible items.
     */
    @Subscribe
    public void onParticipantSelectionChanged(ConversationParticipantSelectionChanged event) {
        //Uncheck select all checkbox if an element is being unselected
        if (!event.getParticipant().isSelected()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(participantAdapter.isEveryFilteredParticipantSelected());
        }
    }

    @Subscribe
    public void onParticipantFilteringCompleted(ParticipantFilteringCompleted event) {
        // After filtering, the visible set has changed, so the box is worked out again for the new
        // set.
        setSelectAllChecked(participantAdapter.isEveryFilteredParticipantSelected());
    }
}
