/*
 * Prepares a MyAssignmentClassesFragment during onCreate: it reads the title argument, fills five
 * service and adapter fields, runs the after-inject step and turns on the options menu. Once the
 * view exists, onViewChanged binds the class list and the no-classes panel, then runs the base and
 * own after-views steps in that order. Selecting the add action in the toolbar is routed to
 * actionClassAddSelected.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MyClassesAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MyAssignmentClassesFragment that injects its beans and the title argument, binds the
 * list of classes and routes the add action. MyAssignmentsFragment opens it.
 */
public final class MyAssignmentClassesFragment_
    extends MyAssignmentClassesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's title method and injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this fragment on its own notifier; the previous notifier
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the classes layout only if the base classes returned no view.
            contentView_ = inflater.inflate(R.layout.fragment_my_assignment_classes, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Both bound views are dropped with the view and bound again in onViewChanged when a new
        // one is created.
        myClassesList = null;
        myClassesNoClasses = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments come first, so title is set before the after-inject step and the base onCreate
        // run.
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        myClassesAdapter = MyClassesAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        confirmDialogService = ConfirmDialogService_.getInstance_(getActivity());
        // Runs after all five fields are assigned, so it can use any of them.
        afterInjectMyAssignmentClassesFragment();
        // Without this the host does not ask the fragment for its menu, and onOptionsItemSelected
        // below is not reached.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAssignmentClassesFragment_.FragmentBuilder_ builder() {
        return new MyAssignmentClassesFragment_.FragmentBuilder_();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add action is handled here, and returning true reports it as consumed; any
        // other item falls through to the base classes.
        switch (item.getItemId()) {
            case R.id.actionClassAdd:
                actionClassAddSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myClassesList = ((RecyclerView) hasViews.internalFindViewById(R.id.myClassesList));
        myClassesNoClasses = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myClassesNoClasses));
        // The base after-views step runs first, then the fragment's own, both after the two views
        // are bound.
        afterViewsContentFragmentBase();
        afterViewsMyAssignmentClassesFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                // title changes only when the key is present in the arguments.
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyAssignmentClassesFragment_.FragmentBuilder_, MyAssignmentClassesFragment>
    {

        @Override
        public MyAssignmentClassesFragment build() {
            MyAssignmentClassesFragment_ fragment_ = new MyAssignmentClassesFragment_();
            // The collected arguments are read back in onCreate by injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyAssignmentClassesFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}

