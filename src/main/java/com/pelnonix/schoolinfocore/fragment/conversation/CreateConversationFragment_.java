/*
 * Subclass that supplies the base fragment's dependencies, views, click handlers and threading.
 * onCreate obtains each bean for the host activity and registers the fragment for view-change
 * notification. After the view is created, it looks up every view by id, attaches the two click
 * handlers and calls the base class's after-view setup. Methods that need the UI thread run inline
 * when already on the main thread and are posted to it otherwise. The two loading methods run on a
 * background executor. Destroying the view clears the view fields, which the base class checks for
 * null.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public final class CreateConversationFragment_ extends CreateConversationFragment implements HasViews, OnViewChangedListener {

    /**
     * Collects listeners registered during init_ and notifies them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The root view from onCreateView. It is null before creation and after onDestroyView, and
     * then internalFindViewById returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while init_ runs, so the registration
        // inside init_ lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one. Otherwise it inflates the layout without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_create_conversation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulling the views here lets the base class's null checks on container,
        // roleSelectorButton and createButton detect a destroyed view when late callbacks arrive.
        super.onDestroyView();
        contentView_ = null;
        container = null;
        loading = null;
        participantListView = null;
        emptyView = null;
        participantFilter = null;
        name = null;
        createButton = null;
        roleSelectorButton = null;
        selectAllCheckbox = null;
        separator = null;
        topBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean is obtained for the host activity through its getInstance_ call.
        apiClient = ApiClient_.getInstance_(getActivity());
        conversationService = ConversationService_.getInstance_(getActivity());
        appSettingsService = AppSettingsService_.getInstance_(getActivity());
        participantAdapter = ParticipantAdapter_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        loadingDialogService = LoadingDialogService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then runs the base setup, so that
        // setup happens after super.onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null for an id that is missing from the layout. The click handlers
        // below are attached only to the views that were found.
        container = (LinearLayout) hasViews.internalFindViewById(R.id.createConversationContainer);
        loading = (LinearLayout) hasViews.internalFindViewById(R.id.createConversationLoading);
        participantListView = (RecyclerView) hasViews.internalFindViewById(R.id.createConversationParticipantListView);
        emptyView = (TextView) hasViews.internalFindViewById(R.id.createConversationEmptyView);
        participantFilter = (SearchView) hasViews.internalFindViewById(R.id.createConversationFilter);
        name = (EditText) hasViews.internalFindViewById(R.id.createConversationNameInput);
        createButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.createConversationButton);
        roleSelectorButton = (Button) hasViews.internalFindViewById(R.id.createConversationRoleSelectorButton);
        selectAllCheckbox = (AppCompatCheckBox) hasViews.internalFindViewById(R.id.createConversationSelectAll);
        separator = hasViews.internalFindViewById(R.id.createConversationSeparator);
        topBar = (LinearLayout) hasViews.internalFindViewById(R.id.createConversationTopBar);
        if (roleSelectorButton != null) {
            roleSelectorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateConversationFragment_.this.onRoleSelectorClick();
                }
            });
        }
        if (createButton != null) {
            createButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CreateConversationFragment_.this.onCreateClick();
                }
            });
        }
        // The base setup runs last, after every view field and click handler has been set.
        afterViewCreateConversationFragment();
    }

    @Override
    protected void setupRoleSelectorDialog(final List<AppRole> roles) {
        // Runs inline on the main thread. Otherwise it posts to the main thread with no delay, so
        // the call returns before the body runs.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.setupRoleSelectorDialog(roles);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    CreateConversationFragment_.super.setupRoleSelectorDialog(roles);
                }
            }, 0L);
        }
    }

    @Override
    protected void setSelectAllChecked(final boolean checked) {
        // Uses the same main-thread dispatch as setupRoleSelectorDialog, so the flag and
        // setChecked always run on the UI thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.setSelectAllChecked(checked);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    CreateConversationFragment_.super.setSelectAllChecked(checked);
                }
            }, 0L);
        }
    }

    @Override
    protected void showParticipants(final List<ConversationParticipantModel> participants) {
        // Same dispatch. This lets refreshParticipants hand its result over from the background
        // thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            super.showParticipants(participants);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    CreateConversationFragment_.super.showParticipants(participants);
                }
            }, 0L);
        }
    }

    @Override
    protected void loadAppRoles() {
        // The base method runs on an executor thread. Anything it throws is passed to the default
        // uncaught handler instead of being silently dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CreateConversationFragment_.super.loadAppRoles();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void refreshParticipants() {
        // Runs the participant fetch off the main thread, with the same handling of thrown errors.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CreateConversationFragment_.super.refreshParticipants();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CreateConversationFragment> {

        @Override
        public CreateConversationFragment build() {
            CreateConversationFragment_ fragment_ = new CreateConversationFragment_();
            // The builder's arguments are attached before the instance is returned. build() always
            // creates the subclass, so the wiring above applies.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
