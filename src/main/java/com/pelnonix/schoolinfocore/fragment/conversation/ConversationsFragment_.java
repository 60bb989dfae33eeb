/*
 * Subclass that supplies the fragment's services, views and threading. onCreate fills every
 * service field through its getInstance_ call and registers for view callbacks. Once the layout is
 * inflated and onViewCreated runs, onViewChanged looks up each view by id, wires the add button
 * and calls afterViewsConversationsFragment. Methods the parent marks for the UI thread or
 * background are overridden here to run the parent code through UiThreadExecutor or
 * BackgroundExecutor. onDestroyView nulls the view fields, so parent code that runs later sees
 * null views.
 */
package com.pelnonix.schoolinfocore.fragment.conversation;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ConversationAdapter_;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ChatLogger_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.ConversationService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.NeedToLoginView;
import com.pelnonix.schoolinfocore.view.NetworkStatusIndicator;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.util.UUID;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationsFragment_
    extends ConversationsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this fragment. onCreate installs it as the current notifier only while
     * init_ runs, so the listener registration in init_ lands here; the previous notifier is
     * restored afterwards.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the layout is inflated and after onDestroyView, so view lookups at
        // those times yield null fields.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the parent creates no view, fragment_conversations is inflated with attachToRoot
        // false, leaving the fragment system to add it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_conversations, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops references to the destroyed view hierarchy; the null check in onRefreshDone relies
        // on refreshLayout being cleared here.
        super.onDestroyView();
        contentView_ = null;
        networkIndicator = null;
        conversationsListView = null;
        addConversationButton = null;
        emptyView = null;
        refreshLayout = null;
        loginView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service is obtained through getInstance_ with the hosting activity, so the fragment
        // must already be attached when onCreate runs.
        conversationAdapter = ConversationAdapter_.getInstance_(getActivity());
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        conversationService = ConversationService_.getInstance_(getActivity());
        chatLogger = ChatLogger_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        userProfileService = UserProfileService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, so views are bound and the after-views setup runs at the
        // end of onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        networkIndicator = ((NetworkStatusIndicator) hasViews.internalFindViewById(R.id.conversationsNetworkIndicator));
        conversationsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.conversationsListView));
        addConversationButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.addConversationButton));
        emptyView = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.conversationsEmptyView));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.conversationsRefreshLayout));
        loginView = ((NeedToLoginView) hasViews.internalFindViewById(R.id.conversationsLoginView));
        // The click listener is only set when the button exists in the inflated layout.
        if (addConversationButton!= null) {
            addConversationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onAddConversationClick();
                }

            }
            );
        }
        // Called last, after every view field is assigned, because the setup reads them.
        afterViewsConversationsFragment();
    }

    /**
     * Builder returned by builder(). build creates this subclass and passes the collected
     * arguments, so fragments created this way have the injection and threading above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ConversationsFragment>
    {


        @Override
        public ConversationsFragment build() {
            ConversationsFragment_ fragment_ = new ConversationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    protected void openConversation(final ConversationModel model) {
        // Always posted to the main thread with no delay, even when already on it, so the chat
        // fragment opens after the current task finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConversationsFragment_.super.openConversation(model);
            }
        }, 0L);

    }

    @Override
    protected void onRefreshDone() {
        // Runs at once when already on the main thread; otherwise it is posted there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRefreshDone();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    ConversationsFragment_.super.onRefreshDone();
                }
            }, 0);
        }
    }

    @Override
    protected void openConversationFromNotification(final UUID conversationId) {
        // Runs the parent method on BackgroundExecutor with an empty id and serial and no delay.
        // Any Throwable is passed to the default uncaught-exception handler rather than staying
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConversationsFragment_.super.openConversationFromNotification(conversationId);
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadNextPage() {
        // Same background dispatch and error handling as openConversationFromNotification.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConversationsFragment_.super.loadNextPage();
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void refreshConversations() {
        // Same background dispatch, so callers such as afterViews, the refresh listener and the
        // bus subscribers return at once while the fetch runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ConversationsFragment_.super.refreshConversations();
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
