/*
 * Builds the network status indicator. Each constructor injects the network checker service. The
 * first onFinishInflate inflates network_status_indicator, binds its text view and then calls
 * afterViewsNetworkStatusIndicator. Code-built instances must come from build so that the inflate
 * and hook run.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkStatusIndicator_ extends NetworkStatusIndicator implements HasViews, OnViewChangedListener {

    /**
     * Keeps network_status_indicator from being inflated twice into this view.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NetworkStatusIndicator_(Context context) {
        super(context);
        init_();
    }

    public NetworkStatusIndicator_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * As in the other constructors, networkCheckerService is null until init_ runs after the super
     * constructor.
     */
    public NetworkStatusIndicator_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NetworkStatusIndicator build(Context context) {
        NetworkStatusIndicator_ instance = new NetworkStatusIndicator_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.network_status_indicator, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped so this view registers on its own notifier, then the
        // prior one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Passes the attributes through and then inflates and binds, like build(Context).
     */
    public static NetworkStatusIndicator build(Context context, AttributeSet attrs) {
        NetworkStatusIndicator_ instance = new NetworkStatusIndicator_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        indicator = (TextView) hasViews.internalFindViewById(R.id.networkIndicatorText);
        // The after-views hook runs once indicator is set, which is null if the layout lacks
        // networkIndicatorText.
        afterViewsNetworkStatusIndicator();
    }
}
