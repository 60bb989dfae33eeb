/*
 * Subclass of GridMenuItem that supplies what the annotations on it ask for. init_ injects the
 * OrganizationManager and ContentTrackerService beans while this instance's notifier is active.
 * onFinishInflate inflates grid_menu_item once and fires the notifier, which calls onViewChanged
 * to fill the image, title and indicator fields. The build factories create an instance in code
 * and trigger that inflation directly, so the views exist before bind is called.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GridMenuItem_ extends GridMenuItem implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice, because build calls onFinishInflate itself and
     * the framework may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GridMenuItem_(Context context) {
        super(context);
        init_();
    }

    public GridMenuItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GridMenuItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static GridMenuItem build(Context context) {
        GridMenuItem_ instance = new GridMenuItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as root attaches the layout's children directly beneath it.
            inflate(getContext(), R.layout.grid_menu_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the listener registration lands on it, then
        // restores the previous one at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.organizationManager = OrganizationManager_.getInstance_(getContext());
        this.contentTrackerService = ContentTrackerService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * A convenience builder to create the view in code (to be used for instance in ListView code or others)
     * without the need of a parent ViewGroup.
     */
    public static GridMenuItem build(Context context, AttributeSet attrs) {
        GridMenuItem_ instance = new GridMenuItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GridMenuItem build(Context context, AttributeSet attrs, int defStyle) {
        GridMenuItem_ instance = new GridMenuItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Fills the view fields from the inflated layout. They are null before this runs, which is why
     * GridMenuItem's handlers check indicator for null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        image = (ImageView) hasViews.internalFindViewById(R.id.gridItemImage);
        title = (TextView) hasViews.internalFindViewById(R.id.gridItemTitle);
        indicator = hasViews.internalFindViewById(R.id.gridItemIndicator);
    }
}
