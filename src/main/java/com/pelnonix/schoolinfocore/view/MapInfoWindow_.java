/*
 * Builds the map info window view. The first onFinishInflate inflates map_info_window and binds
 * the title, additional info, two address lines and image, so callers can fill the view straight
 * after build. No services are injected.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates map_info_window and binds its views, so bind can be called right after
 * build.
 */
public final class MapInfoWindow_ extends MapInfoWindow implements HasViews, OnViewChangedListener {

    /**
     * Keeps map_info_window from being inflated into this view more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapInfoWindow_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns the view with its layout already inflated and its five fields bound.
     */
    public static MapInfoWindow build(Context context) {
        MapInfoWindow_ instance = new MapInfoWindow_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.map_info_window, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // With no services to inject, init_ only registers this view on its own notifier between
        // the swap and the restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null if map_info_window lacks that id.
        title = ((TextView) hasViews.internalFindViewById(R.id.infoWindowTitle));
        info = ((TextView) hasViews.internalFindViewById(R.id.infoWindowAdditionalInfo));
        addressLine1 = ((TextView) hasViews.internalFindViewById(R.id.infoWindowAddress1));
        addressLine2 = ((TextView) hasViews.internalFindViewById(R.id.infoWindowAddress2));
        image = ((ImageView) hasViews.internalFindViewById(R.id.infoWindowImage));
    }
}
