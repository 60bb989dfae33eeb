/*
 * Subclass of RestrictedCreateConversationFragment that carries out its AndroidAnnotations
 * annotations. It injects the service beans, inflates the layout and binds the view fields. It
 * also sends button clicks to onCreateClick, runs refreshParticipants on a background executor and
 * runs loadParticipants on the main thread. The sequence is onCreate running init_, then
 * onCreateView inflating the layout, then onViewCreated triggering onViewChanged, which binds
 * views and calls the after-views method. onDestroyView clears the root and every bound view so
 * late callbacks see null.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConversationService_;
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

public final class RestrictedCreateConversationFragment_
    extends RestrictedCreateConversationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Null before onCreateView and after onDestroyView; while null, internalFindViewById returns
     * null for every id.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in while init_ registers the listener, so the
        // registration lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is used if present; otherwise the declared layout is inflated
        // without attaching it to the container, which the fragment framework attaches itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_restricted_create_conversation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the view fields lets the base class's late callbacks detect a destroyed view
        // through its null checks.
        contentView_ = null;
        name = null;
        loading = null;
        container = null;
        createButton = null;
        participantSpinner = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registering here lets notifyViewChanged in onViewCreated reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean is obtained with the hosting activity as context before super.onCreate runs.
        apiClient = ApiClient_.getInstance_(getActivity());
        conversationService = ConversationService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only once the view exists, so the view fields are null before this
        // point.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        name = ((EditText) hasViews.internalFindViewById(R.id.restrictedCreateConversationNameInput));
        loading = ((LinearLayout) hasViews.internalFindViewById(R.id.restrictedCreateConversationLoading));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.restrictedCreateConversationContainer));
        createButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.restrictedCreateConversationButton));
        participantSpinner = ((Spinner) hasViews.internalFindViewById(R.id.restrictedCreateConversationSpinner));
        // The click listener is attached only when the layout contains the button.
        if (createButton!= null) {
            createButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RestrictedCreateConversationFragment_.this.onCreateClick();
                }

            });
        }
        // The after-views method runs last because it uses createButton and participantSpinner,
        // which must already be bound.
        afterViewCreateConversationFragment();
    }

    @Override
    protected void loadParticipants(final List<ConversationParticipantModel> participants) {
        // On the main thread the load runs directly; from any other thread it is posted to the UI
        // thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadParticipants(participants);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RestrictedCreateConversationFragment_.super.loadParticipants(participants);
                }
            }, 0L);
        }
    }

    @Override
    protected void refreshParticipants() {
        // The fetch runs on the background executor so the network call stays off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RestrictedCreateConversationFragment_.super.refreshParticipants();
                } catch (Throwable e) {
                    // Any Throwable from the fetch goes to the default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RestrictedCreateConversationFragment>
    {


        @Override
        public RestrictedCreateConversationFragment build() {
            // The builder always returns this subclass, so the annotation-driven setup happens,
            // with any arguments collected by the builder attached.
            RestrictedCreateConversationFragment_ fragment_ = new RestrictedCreateConversationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
