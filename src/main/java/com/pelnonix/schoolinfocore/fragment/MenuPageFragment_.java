/*
 * Assigns the organization manager of a MenuPageFragment, inflates the menu page layout when the
 * base classes supply none, and binds the grid before running afterViewsMenuPageFragment. The
 * builder has no argument setters of its own.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.widget.SiaFitGridView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of MenuPageFragment that injects the organization manager and binds the grid.
 * MenuPagerAdapter builds one per page of the grid menu.
 */
public final class MenuPageFragment_
    extends MenuPageFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the fragment, then restores
        // the previous one after super.onCreate.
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
            // Fallback inflation of the menu page layout, unattached, used when no base class
            // returned a view.
            contentView_ = inflater.inflate(R.layout.fragment_menu_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // grid is cleared with the view and bound again in onViewChanged, so it is null while the
        // fragment has no view.
        grid = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resolved through getActivity, so the fragment must be attached before onCreate reaches
        // this.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MenuPageFragment_.FragmentBuilder_ builder() {
        return new MenuPageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The grid has to be bound before afterViewsMenuPageFragment, which runs straight after.
        grid = ((SiaFitGridView) hasViews.internalFindViewById(R.id.menuPageGrid));
        afterViewsMenuPageFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MenuPageFragment_.FragmentBuilder_, MenuPageFragment>
    {

        @Override
        public MenuPageFragment build() {
            MenuPageFragment_ fragment_ = new MenuPageFragment_();
            // Attaches whatever the builder collected; this fragment reads no arguments of its
            // own.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

