/*
 * Builds a newsfeed category row with a name and an on/off switch. The constructor injects the
 * organization and preferences managers. The first onFinishInflate inflates
 * list_item_newsfeedcategory, binds the name and switch, and routes every checked change of the
 * switch to newsfeedCategoryToggleClick. Rows made in code must come from build so that the
 * binding happens.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the beans, inflates list_item_newsfeedcategory, binds the name and switch
 * and forwards the switch's checked changes.
 */
public final class NewsfeedCategoryListItem_ extends NewsfeedCategoryListItem implements HasViews, OnViewChangedListener {

    /**
     * Set on first inflate so the row's layout and listener are set up once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewsfeedCategoryListItem_(Context context) {
        super(context);
        init_();
    }

    public static NewsfeedCategoryListItem build(Context context) {
        NewsfeedCategoryListItem_ instance = new NewsfeedCategoryListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_newsfeedcategory, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this row's own during registration and injection,
        // then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getContext());
        preferencesManager = PreferencesManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        newsfeedCategoryName = ((TextView) hasViews.internalFindViewById(R.id.newsfeedCategoryName));
        newsfeedCategoryToggle = ((Switch) hasViews.internalFindViewById(R.id.newsfeedCategoryToggle));
        // The listener is attached only when the switch exists in the layout.
        if (newsfeedCategoryToggle != null) {
            // Android calls this for setChecked from code as well as for user taps, so setting a
            // row's state while the listener is attached also reaches the handler.
            newsfeedCategoryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The isChecked value is dropped, since newsfeedCategoryToggleClick takes no
                    // arguments.
                    NewsfeedCategoryListItem_.this.newsfeedCategoryToggleClick();
                }
            });
        }
    }
}
