/*
 * Lists a conversation's participants and, for the conversation's owner, offers adding and
 * removing them. setConversation must be called before the views are bound, because the setup code
 * dereferences the conversation without a null check. After binding, the adapter shows the locally
 * held participants, then a network refresh replaces them only when the set of user ids differs.
 * Removal starts from a UserRemovedParticipantFromConversationEvent received over the Bus while
 * resumed. It asks for confirmation, calls the server, then updates the local list, the adapter
 * and the conversation cache.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ParticipantAdapter;
import com.pelnonix.schoolinfocore.event.UserRemovedParticipantFromConversationEvent;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.RemoveParticipantsFromConversationCommand;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService;
import com.pelnonix.schoolinfocore.service.ConversationService;
import com.pelnonix.schoolinfocore.service.LoadingDialogService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

@EFragment(R.layout.fragment_view_participants)
public class ViewParticipantsFragment extends ConversationFragmentBase {
    @Bean protected ApiClient apiClient;
    @Bean protected ConversationService conversationService;
    @Bean protected AppThemeService appThemeService;
    @Bean protected Toaster toaster;
    @Bean protected UserProfileService userProfileService;
    @Bean protected LoadingDialogService loadingDialogService;
    @Bean protected ConfirmDialogService confirmDialogService;
    @Bean protected ParticipantAdapter participantAdapter;

    @ViewById(R.id.viewParticipantListView) protected RecyclerView participantList;
    @ViewById(R.id.addParticipantButton) protected FloatingActionButton addButton;
    @ViewById(R.id.viewParticipantFilter) protected SearchView participantFilter;

    /**
     * Shared model whose participant list is replaced by the refresh and shrunk by removal, so
     * other holders of the same object see those changes.
     */
    private ConversationModel conversation;

    public void setConversation(ConversationModel c) {
        conversation = c;
    }

    @Click(R.id.addParticipantButton)
    protected void onAddParticipantClick() {
        // Only the owner of a conversation that is not closed can add participants; anyone else
        // returns silently, matching the rule that hides the button in afterViews.
        if (conversation.getOwner() == null || conversation.getOwner().getUserId() != userProfileService.getUserId() || conversation.isClosed())
            return;
        
        // The button is disabled only while the add screen is opened and is enabled again right
        // after.
        addButton.setEnabled(false);
        AddParticipantsFragment addParticipantsFragment = AddParticipantsFragment_.builder().build();
        addParticipantsFragment.setConversation(conversation);
        mainActivity.openFragment(addParticipantsFragment, true);
        addButton.setEnabled(true);
    }

    @AfterViews
    protected void afterViewsViewParticipantsFragment() {
        // Selection is off because the list only displays participants; removal comes through
        // events instead.
        participantAdapter.setDisableSelection(true);
        
        // With no owner, no admin id is set and remove mode is left unchanged.
        if (conversation.getOwner() != null) {
            int adminId = conversation.getOwner().getUserId();
            participantAdapter.setAdminId(adminId);
            // Remove mode is on only when the current user is the owner.
            participantAdapter.setRemoveMode(userProfileService.getUserId() == adminId);
        }

        // The adapter is attached to the RecyclerView before its data is loaded.
        participantAdapter.init(participantList);
        participantAdapter.loadParticipants(conversation.getParticipants());
        
        if (conversation.getOwner() != null && conversation.getOwner().getUserId() == userProfileService.getUserId()
                && !conversation.isClosed()) {
            addButton.setVisibility(View.VISIBLE);
            appThemeService.setThemeForFloatingButton(addButton);
        } else addButton.setVisibility(View.GONE);

        setupFilter();
        refreshParticipants();
    }

    private void setupFilter() {
        // The search box appears only with 10 or more participants; for example, 9 hide it. The
        // count is checked once here, so later refreshes do not change it.
        if (conversation.getParticipants().size() < 10) participantFilter.setVisibility(View.GONE);
        else {
            appThemeService.setThemeForSearchView(participantFilter);
            participantFilter.setActivated(true);
            participantFilter.onActionViewExpanded();
            participantFilter.setQueryHint(getString(R.string.search));
            participantFilter.setFocusable(true);
            participantFilter.setIconified(false);
            // Filtering runs on every text change; submit is consumed and does nothing more.
            participantFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    participantAdapter.getFilter().filter(newText);
                    return true;
                }
            });
        }
    }

    private void refreshParticipants() {
        // The result overwrites the model and adapter only when hasDifference reports a change; on
        // error nothing changes.
        apiClient.instance().getConversationParticipants(conversation.getId()).enqueue(new SimpleCallback<List<ConversationParticipantModel>>() {
            @Override
            public void success(Response<List<ConversationParticipantModel>> response) {
                List<ConversationParticipantModel> participants = response.body();
                if (hasDifference(participants)) {
                    conversation.setParticipants(participants);
                    participantAdapter.loadParticipants(participants);
                }
            }

            @Override
            public void error(Response<?> response, String message, Throwable t) {
                
            }
        });
    }

    private boolean hasDifference(List<ConversationParticipantModel> freshList) {
        // A size mismatch returns true at once; for example, 4 local against 5 fresh.
        if (freshList.size() != conversation.getParticipants().size()) return true;
        Set<Integer> existingIds = new HashSet<>();
        Set<Integer> freshIds = new HashSet<>();

        for (ConversationParticipantModel existingParticipant : conversation.getParticipants())
            existingIds.add(existingParticipant.getUserId());

        for (ConversationParticipantModel freshParticipant : freshList)
            freshIds.add(freshParticipant.getUserId());

        // Same-size lists are compared as sets of user ids, so order and other fields are ignored.
        // For example, ids 1,2,3 against 3,2,1 are equal, and 1,2,3 against 1,2,4 differ.
        // Duplicates collapse, so 1,1,2 against 1,2,2 also compare equal.
        return !existingIds.equals(freshIds);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setTitle(getString(R.string.participants));
        // Registering on resume and unregistering on pause means removal events are handled only
        // while this screen is in front.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    @Subscribe
    public void onUserRemovedParticipant(UserRemovedParticipantFromConversationEvent event) {
        String confirmMessage = String.format("Remove %s?", event.getParticipant().getFullName());
        // The removal request is sent only if the user confirms the dialog.
        confirmDialogService.showConfirmDialog(mainActivity, confirmMessage, "Remove", () -> removeParticipant(event.getParticipant()));
    }

    private void removeParticipant(ConversationParticipantModel participant) {
        // The command removes exactly one user id from this conversation.
        RemoveParticipantsFromConversationCommand command = new RemoveParticipantsFromConversationCommand(conversation.getId(), 
                
                Collections.singletonList(participant.getUserId()));
        // The loading dialog is hidden in both the success and error callbacks.
        loadingDialogService.showDialog(mainActivity);
        
        apiClient.instance().removeParticipantsFromConversation(command).enqueue(new SimpleCallback<Void>() {
            @Override
            public void success(Response<Void> response) {
                // List.remove matches by equals, so the local list shrinks only if the event's
                // participant equals one of its entries.
                conversation.getParticipants().remove(participant);
                participantAdapter.loadParticipants(conversation.getParticipants());
                // The updated conversation is written to the conversation cache.
                conversationService.updateConversationCache(conversation);
                loadingDialogService.hideDialog();
                toaster.showToast("Removed " + participant.getFullName());
            }

            @Override
            public void error(Response<?> response, String message, Throwable t) {
                // The server's message is ignored here; the generic retry text is shown and the
                // local list is left unchanged.
                toaster.showToast(R.string.something_went_wrong_try_again);
                loadingDialogService.hideDialog();
            }
        });
    }
}
