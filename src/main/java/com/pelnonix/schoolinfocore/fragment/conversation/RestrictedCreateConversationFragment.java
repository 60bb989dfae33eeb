/*
 * Lets the user start a conversation with one admin chosen from a spinner. After the views are
 * bound, the spinner is filled from the cached participants and then again from a background
 * fetch. Each load keeps only admins and shows the form only when at least one exists. Tapping
 * create sends a command with the current organization, the chosen user and a name; on success it
 * posts a ConversationCreatedEvent and opens a ChatFragment for the new conversation, unless the
 * inherited paused flag is set.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ParticipantSpinnerAdapter;
import com.pelnonix.schoolinfocore.event.ConversationCreatedEvent;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.CreateConversationCommand;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ConversationService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

@EFragment(R.layout.fragment_restricted_create_conversation)
public class RestrictedCreateConversationFragment extends ConversationFragmentBase {
    @Bean protected ApiClient apiClient;
    @Bean protected ConversationService conversationService;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected Toaster toaster;
    @Bean protected AppThemeService appThemeService;
    @Bean protected NetworkCheckerService networkCheckerService;

    @ViewById(R.id.restrictedCreateConversationNameInput) protected EditText name;
    @ViewById(R.id.restrictedCreateConversationLoading) protected LinearLayout loading;
    @ViewById(R.id.restrictedCreateConversationContainer) protected LinearLayout container;
    @ViewById(R.id.restrictedCreateConversationButton) protected FloatingActionButton createButton;
    @ViewById(R.id.restrictedCreateConversationSpinner) protected Spinner participantSpinner;

    /**
     * Kept in sync by the spinner listener; it stays null until an item is selected or when
     * nothing is selected, and onCreateClick stops while it is null.
     */
    private ConversationParticipantModel selectedParticipant;
    private ParticipantSpinnerAdapter participantSpinnerAdapter;

    @Click(R.id.restrictedCreateConversationButton)
    protected void onCreateClick() {
        // With no network it returns before the controls are touched, so they stay enabled.
        if (!networkCheckerService.checkNetworkAndShowToast()) return;
        // Disabling before validation blocks repeated taps; each exit path below must enable the
        // controls again.
        createButton.setEnabled(false);
        participantSpinner.setEnabled(false);

        if (selectedParticipant == null) {
            toaster.showToast("Select a participant");
            createButton.setEnabled(true);
            participantSpinner.setEnabled(true);

            return;
        }

        String nameStr = name.getText().toString();
        // A blank or whitespace-only name falls back to the participant's full name; for example,
        // three spaces in the input give the full name as the conversation name.
        if (StringUtils.isNullOrWhiteSpace(nameStr)) nameStr = selectedParticipant.getFullName();

        // The command always carries exactly one participant id.
        CreateConversationCommand command = new CreateConversationCommand(
                organizationManager.getCurrentOrgId(),
                Collections.singletonList(selectedParticipant.getUserId()),
                nameStr
        );
        // Each callback below hides the progress indicator again, so it is not left showing.
        mainActivity.showProgress();

        apiClient.instance().createConversation(command).enqueue(new SimpleCallback<ConversationModel>() {
            @Override
            public void success(Response<ConversationModel> response) {
                // While paused, the returned conversation is neither announced nor opened, but the
                // progress indicator is still hidden. The controls are not re-enabled on success.
                if (!paused) {
                    ConversationModel newConversation = response.body();
                    Bus.post(new ConversationCreatedEvent(newConversation));
                    ChatFragment chatFragment = ChatFragment_.builder().build();
                    chatFragment.setConversation(newConversation);
                    mainActivity.openFragment(chatFragment, true);
                }

                mainActivity.hideProgress();
            }

            @Override
            public void error(Response<?> response, String message, Throwable t) {
                // While paused, no toast is shown, but the controls are re-enabled and the progress
                // indicator is still hidden.
                if (!paused) {
                    // A null or empty server message is replaced by the generic retry string.
                    if (StringUtils.isNullOrEmpty(message)) message = getString(R.string.something_went_wrong_try_again);
                    toaster.showToast(message);
                }
                // The view fields are cleared together when the view is destroyed, so checking
                // createButton alone also covers participantSpinner.
                if (createButton != null) {
                    createButton.setEnabled(true);
                    participantSpinner.setEnabled(true);
                }
                mainActivity.hideProgress();
            }
        });
    }

    @AfterViews
    protected void afterViewCreateConversationFragment() {
        // The adapter must exist before setAdapter and before loadParticipants, which fills it.
        participantSpinnerAdapter = new ParticipantSpinnerAdapter(mainActivity);
        appThemeService.setThemeForFloatingButton(createButton);
        participantSpinner.setAdapter(participantSpinnerAdapter);
        participantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedParticipant = participantSpinnerAdapter.getParticipant(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedParticipant = null;
            }
        });

        // The cached list is shown at once, and the background refresh then overwrites it through
        // the same loadParticipants path.
        loadParticipants(conversationService.getParticipantsCache());
        refreshParticipants();
    }

    @Background
    protected void refreshParticipants() {
        // Runs off the main thread; loadParticipants moves the result back to the UI thread before
        // touching views.
        loadParticipants(conversationService.getAvailableParticipants());
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void loadParticipants(List<ConversationParticipantModel> participants) {
        // The fetch can finish after the view is destroyed and the fields are nulled; in that case
        // the result is dropped.
        if (participantSpinner == null) return;

        // Only admins are kept, and a null list counts as empty; for example, 5 participants with
        // 2 admins give a spinner of 2 entries.
        List<ConversationParticipantModel> admins = new ArrayList<>();
        if (participants != null)
            for (ConversationParticipantModel participant : participants)
                if (participant.isAdmin())
                    admins.add(participant);

        // With zero admins the form and button are hidden and the loading panel shows. An empty
        // cache therefore keeps the loading panel visible until the refresh returns an admin.
        if (admins.size() > 0) {
            participantSpinnerAdapter.loadParticipants(admins);
            loading.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title, back button and menu state are applied on each resume, so they are restored when
        // the user returns to this screen.
        mainActivity.setTitle(getString(R.string.create_conversation));
        mainActivity.displayBackButtonOnToolbar();
        mainActivity.disableMenu();
    }
}
