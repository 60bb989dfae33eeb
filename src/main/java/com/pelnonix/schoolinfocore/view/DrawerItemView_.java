/*
 * Builds a navigation drawer row. The constructor injects the organization manager and the content
 * tracker service, and the first onFinishInflate inflates drawer_item and binds the container,
 * label, icon and indicator through this instance's notifier. A row built in code must come from
 * build so that the inflate and binding happen.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the beans, inflates drawer_item and binds its views.
 */
public final class DrawerItemView_ extends DrawerItemView implements HasViews, OnViewChangedListener {

    /**
     * Keeps drawer_item from being inflated twice into the same row.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DrawerItemView_(Context context) {
        super(context);
        init_();
    }

    public static DrawerItemView build(Context context) {
        DrawerItemView_ instance = new DrawerItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.drawer_item, this);
            // Calls onViewChanged below, which fills the view fields; before this they are null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration is aimed at this row's own notifier, and the outer notifier is restored
        // after the services are set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getContext());
        contentTrackerService = ContentTrackerService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerItemContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.drawerItemContainer));
        drawerItemText = ((TextView) hasViews.internalFindViewById(R.id.drawerItemText));
        iconImageView = ((ImageView) hasViews.internalFindViewById(R.id.iconImageView));
        // indicator is kept as a plain View with no cast, so the layout may use any view type for
        // drawerItemIndicator.
        indicator = hasViews.internalFindViewById(R.id.drawerItemIndicator);
    }
}
