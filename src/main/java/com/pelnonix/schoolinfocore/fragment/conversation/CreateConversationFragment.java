/*
 * Shows a screen for picking participants and naming a new conversation, then sends a create
 * request and opens the chat when it succeeds. Once the views are bound, it themes the top bar and
 * shows the cached participants at once. In the background it loads a fresh participant list and
 * the roles for a role filter, and hands both back to the UI thread. Text search and the role
 * filter both run through the participant adapter's filter. The select-all checkbox drives
 * selection of the filtered items, and bus events about selection and filtering set the checkbox
 * back without triggering that selection again.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.pelnonix.schoolinfocore.event.ConversationCreatedEvent;
import com.pelnonix.schoolinfocore.event.ConversationParticipantSelectionChanged;
import com.pelnonix.schoolinfocore.event.ParticipantFilteringCompleted;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.CreateConversationCommand;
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
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

@EFragment(R.layout.fragment_create_conversation)
public class CreateConversationFragment extends ConversationFragmentBase {
    @Bean
    protected ApiClient apiClient;

    @Bean
    protected ConversationService conversationService;

    @Bean
    protected AppSettingsService appSettingsService;

    /**
     * Holds the participant list, the current selection and the filter, and is shared by the
     * search box, the role dialog and the select-all checkbox.
     */
    @Bean
    protected ParticipantAdapter participantAdapter;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected Toaster toaster;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected LoadingDialogService loadingDialogService;

    @ViewById(R.id.createConversationContainer)
    protected LinearLayout container;

    @ViewById(R.id.createConversationRoleSelectorButton)
    protected Button roleSelectorButton;

    @ViewById(R.id.createConversationLoading)
    protected LinearLayout loading;

    @ViewById(R.id.createConversationParticipantListView)
    protected RecyclerView participantListView;

    @ViewById(R.id.createConversationEmptyView)
    protected TextView emptyView;

    @ViewById(R.id.createConversationFilter)
    protected SearchView participantFilter;

    @ViewById(R.id.createConversationNameInput)
    protected EditText name;

    @ViewById(R.id.createConversationButton)
    protected FloatingActionButton createButton;

    @ViewById(R.id.createConversationTopBar)
    protected LinearLayout topBar;

    @ViewById(R.id.createConversationSelectAll)
    protected AppCompatCheckBox selectAllCheckbox;

    @ViewById(R.id.createConversationSeparator)
    protected View separator;

    /**
     * Built only after roles have loaded. It stays null when no roles are found, and a click on
     * the role button then does nothing.
     */
    private MaterialDialog roleSelectorDialog;

    /**
     * Raised while setSelectAllChecked changes the checkbox from code, so the change listener does
     * not re-apply the selection to every filtered item.
     */
    private boolean disableSelectAllCheckedChangeListener = false;

    @Click(R.id.createConversationRoleSelectorButton)
    protected void onRoleSelectorClick() {
        if (roleSelectorDialog != null)
            roleSelectorDialog.show();
    }

    @Click(R.id.createConversationButton)
    protected void onCreateClick() {
        // Leaves the screen unchanged and sends nothing when the network check fails.
        if (!networkCheckerService.checkNetworkAndShowToast())
            return;

        List<Integer> participants = participantAdapter.getSelectedUserIds();
        // An empty selection never reaches the server; the user only gets a toast.
        if (participants.size() == 0) {
            toaster.showToast("You must select at least one participant.");
            return;
        }

        // The dialog, the progress indicator and the disabled button block a second tap while the
        // request is in flight. Both callback paths hide the indicators again.
        loadingDialogService.showDialog(mainActivity, R.string.creating_conv_please_wait);
        mainActivity.showProgress();
        createButton.setEnabled(false);

        // The name is sent exactly as typed and may be empty. The org id is the one that is
        // current when the button is tapped.
        CreateConversationCommand command = new CreateConversationCommand(organizationManager.getCurrentOrgId(), participants, name.getText().toString());

        apiClient.instance().createConversation(command).enqueue(new SimpleCallback<ConversationModel>() {
            @Override
            public void success(final Response<ConversationModel> response) {
                // If the fragment is paused when the reply arrives, the new conversation is
                // neither announced nor opened, but the progress indicator and the dialog are
                // still cleared.
                if (!paused) {
                    final ConversationModel conv = response.body();

                    // The event goes out before the chat screen opens.
                    Bus.post(new ConversationCreatedEvent(conv));

                    final ChatFragment fragment = ChatFragment_.builder().build();
                    fragment.setConversation(conv);
                    mainActivity.openFragment(fragment, true);
                }

                mainActivity.hideProgress();
                loadingDialogService.hideDialog();
            }

            @Override
            public void error(Response<?> response, String errorMessage, Throwable throwable) {
                // While paused, no toast is shown, but the screen is still restored.
                if (!paused) {
                    // A blank error message falls back to a generic try-again text.
                    if (StringUtils.isNullOrEmpty(errorMessage))
                        errorMessage = getString(R.string.something_went_wrong_try_again);
                    toaster.showToast(errorMessage);
                }
                // createButton is null once the view has been destroyed, so re-enabling it is
                // guarded.
                if (createButton != null)
                    createButton.setEnabled(true);
                mainActivity.hideProgress();
                loadingDialogService.hideDialog();
            }
        });
    }

    @AfterViews
    protected void afterViewCreateConversationFragment() {
        appThemeService.setThemeForFloatingButton(createButton);

        // The adapter must be bound to the list and the empty view before participants are loaded
        // into it below.
        participantAdapter.init(participantListView, emptyView);

        AppTheme theme = appThemeService.getCurrentAppTheme();
        name.setTextColor(theme.getNavbarTextColor());
        // The hint uses the navbar text color at 60% alpha, so it looks fainter than typed text.
        name.setHintTextColor(DisplayUtils.adjustAlpha(theme.getNavbarTextColor(), 0.6f));
        topBar.setBackgroundColor(theme.getNavbarColor());
        roleSelectorButton.setTextColor(theme.getNavbarTextColor());
        selectAllCheckbox.setTextColor(theme.getNavbarTextColor());
        separator.setBackgroundColor(theme.getNavbarTextColor());

        // A checked state followed by an empty catch-all state. Android uses the first entry that
        // matches, so the empty array covers the unchecked case.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };

        // Same color set for both states
        int[] colors = new int[]{
                theme.getNavbarTextColor(),
                theme.getNavbarTextColor()
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(selectAllCheckbox, colorStateList);

        setupSelectAllCheckbox();

        // Roles and a fresh participant list load on background threads while the cached list is
        // shown right away. When the cache is null or empty, the loading view stays up until the
        // refresh returns.
        loadAppRoles();
        showParticipants(conversationService.getParticipantsCache());
        refreshParticipants();
    }

    private void setupSelectAllCheckbox() {
        // Applies the checkbox's own state to the currently filtered items only, not to the whole
        // list.
        selectAllCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (disableSelectAllCheckedChangeListener) return;
            participantAdapter.changeSelectionForFilteredItems(selectAllCheckbox.isChecked());
        });
    }

    @Background
    protected void loadAppRoles() {
        // Tries cached settings first and falls back to a network fetch when there is no cached
        // copy or it lists no roles. roles stays null if both give nothing.
        AppSettings settings = appSettingsService.getAppSettingsFromCache(organizationManager.getCurrentOrgId());
        List<AppRole> roles = settings != null ? settings.getAuthOptions().getAllRoles() : null;

        if (roles == null || roles.size() == 0) {
            settings = appSettingsService.getAppSettingsFromNetwork(organizationManager.getCurrentOrgId());
            if (settings != null)
                roles = settings.getAuthOptions().getAllRoles();
        }

        // Hands the roles to the UI thread, where a null or empty list hides the role button.
        setupRoleSelectorDialog(roles);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setupRoleSelectorDialog(List<AppRole> roles) {
        if (roleSelectorButton == null) return; // view may already be destroyed
        if (roles == null || roles.size() == 0) {
            roleSelectorButton.setVisibility(View.GONE);
            return;
        }

        // Adds an Everyone entry at index 0. Its id, Integer.MAX_VALUE, marks "no role filter".
        // The list passed in is changed by this call.
        roles.add(0, new AppRole(Integer.MAX_VALUE, getString(R.string.everyone)));
        roleSelectorButton.setVisibility(View.VISIBLE);
        roleSelectorDialog = new MaterialDialog.Builder(mainActivity)
                .title("Filter by Role")
                .items(roles)
                .itemsCallback((dialog, view, which, text) -> {
                    // which indexes the same list the dialog shows, so index 0 is the Everyone
                    // entry.
                    AppRole role = roles.get(which);
                    roleSelectorButton.setText(role.getName());
                    // Everyone clears the role filter. Any other role filters by its name, not its
                    // id.
                    if (role.getId() == Integer.MAX_VALUE)
                        participantAdapter.getFilter().setRoleFilter(null);
                    else
                        participantAdapter.getFilter().setRoleFilter(role.getName());
                    // Re-runs filtering with the current search text so that the role filter and
                    // the text filter apply together.
                    participantAdapter.getFilter().filter(participantFilter.getQuery());
                })
                .build();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setSelectAllChecked(boolean checked) {
        // setChecked calls the listener synchronously, so the flag covers exactly that call.
        // Running on the UI thread keeps the flag and the listener from interleaving.
        disableSelectAllCheckedChangeListener = true;
        selectAllCheckbox.setChecked(checked);
        disableSelectAllCheckedChangeListener = false;
    }

    /**
     * Expands the search view and keeps it open. Each text change filters the adapter, and a
     * submit is consumed with no further action. It runs every time a non-empty list is shown, so
     * the listener is replaced each time.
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
            public boolean onQueryTextChange(String s) {
                participantAdapter.getFilter().filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }
        });
    }

    @Background
    protected void refreshParticipants() {
        // Fetched off the UI thread. A null or empty result keeps the loading view on screen.
        List<ConversationParticipantModel> participants = conversationService.getAvailableParticipants();
        showParticipants(participants);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showParticipants(List<ConversationParticipantModel> participants) {
        if (container == null) return; // view may already be destroyed

        // An empty list is treated as still loading: the form and the create button are hidden and
        // the loading view is shown.
        if (participants == null || participants.size() == 0) {
            container.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            return;
        }

        participantAdapter.loadParticipants(participants);
        // Filtering is re-run after a reload only when a role filter is set, using the current
        // query.
        if (!StringUtils.isNullOrEmpty(participantAdapter.getFilter().getRoleFilter()))
            participantAdapter.getFilter().filter(participantFilter.getQuery());

        loading.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        createButton.setVisibility(View.VISIBLE);
        // Runs only after participants exist, so the search box becomes active only with a list to
        // search.
        setupFilter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus subscription is tied to resume and pause, so selection and filtering events are
        // not handled while the fragment is paused.
        Bus.register(this);
        mainActivity.setTitle(getString(R.string.create_conversation));
        mainActivity.displayBackButtonOnToolbar();
        mainActivity.disableMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Subscribe
    public void onParticipantSelectionChanged(ConversationParticipantSelectionChanged event) {
        // Deselecting any participant always clears select-all. A new selection re-checks it only
        // if every filtered participant is now selected.
        if (!event.getParticipant().isSelected()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(participantAdapter.isEveryFilteredParticipantSelected());
        }
    }

    @Subscribe
    public void onParticipantFilteringCompleted(ParticipantFilteringCompleted event) {
        // When the filtered set changes, select-all shows whether every item in the new set is
        // selected.
        setSelectAllChecked(participantAdapter.isEveryFilteredParticipantSelected());
    }
}
