/*
 * Wires MyAssignmentsFragment into the fragment lifecycle. onCreate injects the title argument and
 * four service beans before the base class's onCreate runs. onCreateView inflates the assignments
 * layout, and onViewCreated fires the view notifier. The notifier's onViewChanged binds the list
 * and the empty-state layout, then runs the base and subclass after-views hooks in that order.
 * Toolbar taps for adding an assignment and for the classes screen go to their handlers, and
 * builder() creates the fragment with its title stored in the arguments bundle.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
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
 * Subclass of MyAssignmentsFragment that injects its beans and the title argument, binds the list
 * and routes the toolbar actions. Create it with builder().
 */
public final class MyAssignmentsFragment_
    extends MyAssignmentsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key written by the builder's title method and read back by injectFragmentArguments_.
     */
    public static final String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in while init_ runs, so registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous notifier is restored after the base
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so any binding attempted outside that
        // window comes out null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is kept; the layout is inflated only when the base
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_assignments, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view and its bound children so a fragment kept on the back stack holds no
        // detached views; onViewChanged binds them again when the view is rebuilt.
        contentView_ = null;
        myAssignmentsList = null;
        myAssignmentsNoAssignments = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        confirmDialogService = ConfirmDialogService_.getInstance_(getActivity());
        // Runs only after every bean above is assigned, so the hook can use them.
        afterInjectMyAssignmentsFragment();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAssignmentsFragment_.FragmentBuilder_ builder() {
        return new MyAssignmentsFragment_.FragmentBuilder_();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionAssignmentAdd:
                actionAssignmentAddSelected();
                return true;
            case R.id.actionMyClasses:
                actionMyClassesSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myAssignmentsList = ((RecyclerView) hasViews.internalFindViewById(R.id.myAssignmentsList));
        myAssignmentsNoAssignments = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myAssignmentsNoAssignments));
        // The base class's after-views hook runs before this class's, and both run only after the
        // two views above are bound.
        afterViewsContentFragmentBase();
        afterViewsMyAssignmentsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                // Only a present key overwrites title, so a title set on the field directly
                // survives when the builder was given none.
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyAssignmentsFragment_.FragmentBuilder_, MyAssignmentsFragment>
    {

        @Override
        public MyAssignmentsFragment build() {
            MyAssignmentsFragment_ fragment_ = new MyAssignmentsFragment_();
            // The builder's bundle becomes the fragment's arguments, which onCreate later reads
            // back through injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyAssignmentsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}

