/*
 * Subclass that supplies what AddParticipantsFragment's annotations ask for: it injects the
 * service beans, inflates the layout, binds views and click handlers, and routes the threaded
 * methods. During onCreate it installs its own view-change notifier so that init_ can register the
 * fragment with it. After onViewCreated that notifier calls onViewChanged, which looks up each
 * view, attaches the click handlers and then runs afterViewsAddParticipantFragment. The UI-thread
 * methods run inline on the main thread and are posted to it otherwise, while the background
 * methods always go through BackgroundExecutor.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ParticipantAdapter_;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConversationService_;
import com.pelnonix.schoolinfocore.service.LoadingDialogService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddParticipantsFragment_
    extends AddParticipantsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in only around init_ and the previous one is
        // restored afterwards, so the registration made in init_ lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups made outside
        // that span find nothing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if it returns one. Otherwise the layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_add_participants, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields is what lets the null checks in showParticipants and
        // setupRoleSelectorDialog drop late background results.
        contentView_ = null;
        doneButton = null;
        participantList = null;
        emptyView = null;
        participantFilter = null;
        roleSelectorButton = null;
        participantContainer = null;
        loading = null;
        selectAllCheckbox = null;
        topBar = null;
        separator = null;
    }

    /**
     * Registers for view changes, then fetches each bean from its getInstance_ with the host
     * activity as context.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        appSettingsService = AppSettingsService_.getInstance_(getActivity());
        conversationService = ConversationService_.getInstance_(getActivity());
        participantAdapter = ParticipantAdapter_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        loadingDialogService = LoadingDialogService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, which binds the fields and runs the
        // after-views setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment; setConversation still has to be called on the built
     * instance.
     */
    public static AddParticipantsFragment_.FragmentBuilder_ builder() {
        return new AddParticipantsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        doneButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.addParticipantsDone));
        participantList = ((RecyclerView) hasViews.internalFindViewById(R.id.addParticipantsListView));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.addParticipantsEmptyView));
        participantFilter = ((SearchView) hasViews.internalFindViewById(R.id.addParticipantsFilter));
        roleSelectorButton = ((Button) hasViews.internalFindViewById(R.id.addParticipantsRoleSelectorButton));
        participantContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.addParticipantsContainer));
        loading = ((LinearLayout) hasViews.internalFindViewById(R.id.addParticipantsLoading));
        selectAllCheckbox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.addParticipantsSelectAll));
        topBar = ((LinearLayout) hasViews.internalFindViewById(R.id.addParticipantsTopBar));
        separator = (hasViews.internalFindViewById(R.id.addParticipantsSeparator));
        {
            // A click handler is attached only if the view is found in the layout.
            View view = hasViews.internalFindViewById(R.id.addParticipantsRoleSelectorButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddParticipantsFragment_.this.onRoleSelectorClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.addParticipantsDone);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddParticipantsFragment_.this.onDoneClick();
                    }

                }
                );
            }
        }
        // After-views setup runs last, once every view field and click handler is in place.
        afterViewsAddParticipantFragment();
    }

    @Override
    protected void showParticipants(final List<ConversationParticipantModel> participants) {
        // On the main thread the call runs inline and in order. From any other thread it is posted
        // with no delay, so it runs later and the caller does not wait.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showParticipants(participants);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AddParticipantsFragment_.super.showParticipants(participants);
                }

            }, 0);
        }
    }

    @Override
    protected void setupRoleSelectorDialog(final List<AppRole> roles) {
        // Same dispatch as showParticipants: inline on the main thread, posted otherwise.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupRoleSelectorDialog(roles);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AddParticipantsFragment_.super.setupRoleSelectorDialog(roles);
                }

            }, 0);
        }
    }

    @Override
    protected void setSelectAllChecked(final boolean isChecked) {
        // Same dispatch; a bus event delivered off the main thread still changes the checkbox on
        // the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSelectAllChecked(isChecked);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AddParticipantsFragment_.super.setSelectAllChecked(isChecked);
                }

            }, 0);
        }
    }

    @Override
    protected void loadAppRoles() {
        // Always runs on a background thread, even when called from the UI thread. Any throwable
        // is passed to the default uncaught exception handler rather than being swallowed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddParticipantsFragment_.super.loadAppRoles();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void refreshParticipants() {
        // Same background dispatch as loadAppRoles, so the blocking execute call never runs on the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddParticipantsFragment_.super.refreshParticipants();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds an AddParticipantsFragment_ and hands it the arguments collected by the builder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AddParticipantsFragment_.FragmentBuilder_, AddParticipantsFragment>
    {


        @Override
        public AddParticipantsFragment build() {
            AddParticipantsFragment_ fragment_ = new AddParticipantsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
