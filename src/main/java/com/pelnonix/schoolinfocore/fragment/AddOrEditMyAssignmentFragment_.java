/*
 * Wires the fragment at runtime: it injects arguments and service instances, runs the after-inject
 * hook, finds views, attaches the click and checked listeners, and routes menu items to the
 * annotated handlers. onCreate installs this instance's view-change notifier while init_ registers
 * the fragment with it. onViewCreated then fires onViewChanged, which binds the view fields and
 * runs the after-views hooks, base class first. FragmentBuilder_ creates instances of this
 * subclass and passes an optional title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.DateTimePickerDialogFactory_;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddOrEditMyAssignmentFragment_
    extends AddOrEditMyAssignmentFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Argument key shared by FragmentBuilder_.title and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to the notifier installed here; the previous notifier is
        // restored once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the DAOs and services exist before any view
        // work starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // null-checks views before attaching listeners.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the annotated layout when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_add_or_edit_assignment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; they are found again on the next onViewChanged.
        contentView_ = null;
        assignmentContainer = null;
        assignmentType = null;
        assignmentName = null;
        assignmentDate = null;
        assignmentNotes = null;
        assignmentSelectClass = null;
        assignmentSetReminder = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each service comes from its getInstance_ factory for the current activity; the
        // after-inject hook runs only after all of them are set.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        itemSelectorDialogFactory = FilteredItemSelectorDialogFactory_.getInstance_(getActivity());
        shareDialogFactory = ShareDialogFactory_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        dateTimePickerDialogFactory = DateTimePickerDialogFactory_.getInstance_(getActivity());
        // Opens the DAOs through initOrmLite.
        afterInjectAddOrEditMyAssignmentFragment();
        // Without this, onCreateOptionsMenu is not called and the done and share items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment once its view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        assignmentContainer = hasViews.internalFindViewById(R.id.assignmentContainer);
        assignmentType = hasViews.internalFindViewById(R.id.assignmentType);
        assignmentName = hasViews.internalFindViewById(R.id.assignmentName);
        assignmentDate = hasViews.internalFindViewById(R.id.assignmentDate);
        assignmentNotes = hasViews.internalFindViewById(R.id.assignmentNotes);
        assignmentSelectClass = hasViews.internalFindViewById(R.id.assignmentSelectClass);
        assignmentSetReminder = hasViews.internalFindViewById(R.id.assignmentSetReminder);
        if (assignmentSelectClass != null) {
            assignmentSelectClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddOrEditMyAssignmentFragment_.this.selectClassClick();
                }
            });
        }

        if (assignmentSetReminder != null) {
            assignmentSetReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AddOrEditMyAssignmentFragment_.this.onSetReminderChanged(buttonView, isChecked);
                }
            });
        }
        // Base after-views first, then this fragment's, which reads editMode and
        // currentAssignment, so their setters must run before the view is created.
        afterViewsContentFragmentBase();
        afterViewsAddOrEditMyAssignmentFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The title is assigned only when the key is present; otherwise the inherited field
            // keeps its value.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Looks up the share item before super inflates the menu; the overridden version assigns
        // it again after inflating.
        actionAssignmentShare = ((MenuItem) menu.findItem(R.id.actionAssignmentShare));
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done and share go to their handlers and consume the event; other ids fall through to
        // super.
        switch (item.getItemId()) {
            case R.id.actionAssignmentDone:
                actionAssignmentDoneSelected();
                return true;
            case R.id.actionAssignmentShare:
                actionAssignmentShareSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AddOrEditMyAssignmentFragment> {


        @Override
        public AddOrEditMyAssignmentFragment build() {
            // Builds this subclass rather than the base, so the wiring above applies, and attaches
            // the collected arguments.
            AddOrEditMyAssignmentFragment_ fragment_ = new AddOrEditMyAssignmentFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Same key as TITLE_ARG, read back in injectFragmentArguments_.
            args.putString("title", title);
            return this;
        }
    }
}
