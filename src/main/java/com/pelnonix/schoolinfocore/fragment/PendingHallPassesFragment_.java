/*
 * Completes PendingHallPassesFragment. onCreate reads an optional title argument and obtains the
 * content tracker, adapter and theme service instances. onCreateView inflates
 * fragment_pending_hall_passes when needed, and onViewCreated fires the notification that binds
 * the list and back button, wires the click listener, then runs the base and local after-views
 * hooks. FragmentBuilder_ carries only the title; the hall-pass list must still be passed with
 * setHallPasses on the built fragment.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.HallPassAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PendingHallPassesFragment_
    extends PendingHallPassesFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so init_ registers on it; the previous notifier is restored
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate, so the parent sees its services already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates only when the parent supplies no view; attachToRoot is false because the
            // fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_pending_hall_passes, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so they do not outlive the destroyed view.
        contentView_ = null;
        hallPassListView = null;
        backButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        // The adapter is obtained in onCreate, before any view exists; the after-views hook later
        // attaches it to the list.
        hallPassAdapter = HallPassAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers binding and the hooks each time the view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PendingHallPassesFragment_.FragmentBuilder_ builder() {
        return new PendingHallPassesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        hallPassListView = ((RecyclerView) hasViews.internalFindViewById(R.id.dialogPendingHallPassesListView));
        backButton = ((Button) hasViews.internalFindViewById(R.id.dialogPendingHallPassesBackButton));
        // The listener is wired only when the layout contains the button; otherwise onBackClick is
        // never reached.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PendingHallPassesFragment_.this.onBackClick();
                }

            });
        }
        // The base hook runs first, then the local one that themes the button and fills the list.
        afterViewsContentFragmentBase();
        afterViewsPendingHallPassesFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Null arguments or no title key leave title at the parent's value.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PendingHallPassesFragment_.FragmentBuilder_, PendingHallPassesFragment> {


        @Override
        public PendingHallPassesFragment build() {
            PendingHallPassesFragment_ fragment_ = new PendingHallPassesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored under the same key that TITLE_ARG names, so injectFragmentArguments_ finds it.
         */
        public PendingHallPassesFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

}
