/*
 * Extends EventsFragment so that its services, adapters, title argument and views are filled in
 * through the AndroidAnnotations runtime, and so that chosen methods run on the right thread.
 * onCreate installs this instance's notifier while init_ registers the listener, reads the
 * arguments and fetches the singletons. onCreateView keeps the root so internalFindViewById can
 * search it, and onViewCreated fires onViewChanged, which binds the view fields and then runs the
 * base and EventsFragment after-view hooks in that order. UI methods are re-posted to the main
 * thread when called off it, and initEventListData is always handed to a background executor.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.EventAdapter_;
import com.pelnonix.schoolinfocore.adapter.GroupedEventAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler_;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventsFragment_
    extends EventsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key that the builder's title() writes and injectFragmentArguments_ reads back into
     * the title field, so both sides always agree.
     */
    public static final String TITLE_ARG = "title";
    /**
     * Collects the listeners registered while it is the current notifier and calls them once the
     * view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before creation and after onDestroyView, and every
     * view lookup goes through it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call inside
        // init_ attach to it. Restoring the previous one afterwards keeps objects created later
        // from being attached here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the fields are already set when the
        // superclass's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet or after destruction, every lookup yields null, and so does every bound
        // field.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass supplies no view, and it is not attached
        // to the container because the fragment manager attaches the returned view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_events, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every bound view reference after the superclass has run stops the fragment from
        // holding a destroyed hierarchy while it outlives its view.
        contentView_ = null;
        eventsRoot = null;
        selectedDateEventsListView = null;
        selectedDateEmptyView = null;
        eventsListView = null;
        eventListEmptyView = null;
        eventFilter = null;
        eventFilterContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is called during onCreate, when the fragment is attached, and each
        // getInstance_ receives that activity as its context.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        eventAdapter = EventAdapter_.getInstance_(getActivity());
        eventListAdapter = GroupedEventAdapter_.getInstance_(getActivity());
        filterHandler = SiaRecyclerViewFilterHandler_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super so the base class finishes first, and it uses the contentView_
        // stored in onCreateView to bind the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EventsFragment_.FragmentBuilder_ builder() {
        return new EventsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves its field null rather than throwing.
        eventsRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.eventsRoot));
        selectedDateEventsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.selectedDateEvents));
        selectedDateEmptyView = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.selectedDateEmptyView));
        eventsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.eventsListView));
        eventListEmptyView = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.eventsListEmptyView));
        eventFilter = ((SearchView) hasViews.internalFindViewById(R.id.eventFilter));
        eventFilterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.eventFilterContainer));
        // The base class's after-view setup runs before the events-specific one, which may rely on
        // it.
        afterViewsContentFragmentBase();
        afterViewsEventsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no title key, the title field keeps whatever value it already had.
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The subscribe action is consumed here and returns true; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.actionSubscribe) {
            actionSubscribeSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void enableFilter() {
        // On the main thread the call is direct and synchronous. From any other thread it is
        // posted with an empty id and zero delay, so the caller returns before the work has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.enableFilter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    EventsFragment_.super.enableFilter();
                }

            }
            , 0);
        }
    }

    @Override
    protected void clearSearchFocus() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.clearSearchFocus();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    EventsFragment_.super.clearSearchFocus();
                }

            }
            , 0);
        }
    }

    @Override
    protected void onCalendarsChangedDone(final CalendarDataNode updatedCalendar) {
        // The updated calendar is captured as a final parameter, so the posted task sees the same
        // node the caller passed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.onCalendarsChangedDone(updatedCalendar);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    EventsFragment_.super.onCalendarsChangedDone(updatedCalendar);
                }

            }
            , 0);
        }
    }

    @Override
    protected void setup() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setup();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    EventsFragment_.super.setup();
                }

            }
            , 0);
        }
    }

    @Override
    protected void presentSelectedDayEvents(final int year, final int month, final int day) {
        // The date parts are captured unchanged for the deferred call on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.presentSelectedDayEvents(year, month, day);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    EventsFragment_.super.presentSelectedDayEvents(year, month, day);
                }

            }
            , 0);
        }
    }

    @Override
    protected void initEventListData() {
        // This is always queued on the background executor, even when called from the main thread,
        // so the caller never waits for the data to load.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EventsFragment_.super.initEventListData();
                } catch (Throwable e) {
                    // A failure is passed to the default uncaught-exception handler of the worker
                    // thread instead of vanishing inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds instances of this subclass, filling the args bundle inherited from FragmentBuilder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<EventsFragment_.FragmentBuilder_, EventsFragment>
    {


        @Override
        public EventsFragment build() {
            // The subclass is created so that injection and view binding take place, but it is
            // returned as the base type.
            EventsFragment_ fragment_ = new EventsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EventsFragment_.FragmentBuilder_ title(String title) {
            // Returns this for chaining. For example, builder().title("News").build() gives a
            // fragment whose title field holds "News" once onCreate has run.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
