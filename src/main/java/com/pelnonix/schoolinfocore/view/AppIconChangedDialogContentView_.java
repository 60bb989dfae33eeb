/*
 * Sets up the content view for the app-icon-changed dialog. The constructor registers this view as
 * a listener on its own notifier. onFinishInflate then inflates app_icon_changed into the view
 * once and fires that notifier, so onViewChanged stores the appIcon view in appIconView before the
 * parent's onFinishInflate runs.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates app_icon_changed and binds the icon view.
 */
public final class AppIconChangedDialogContentView_ extends AppIconChangedDialogContentView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when onFinishInflate is called again, for example by build
     * and then by a layout inflater.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppIconChangedDialogContentView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Views built in code are not inflated by a LayoutInflater, so build triggers inflation and
     * binding itself.
     */
    public static AppIconChangedDialogContentView build(Context context) {
        AppIconChangedDialogContentView_ instance = new AppIconChangedDialogContentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.app_icon_changed, this);
            // The notification must come after inflation, because the lookup in onViewChanged only
            // finds children that already exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in so the registration attaches to it, and the previous
        // one is put back so the shared current notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: T comes from the caller's assignment, so a view of another type
        // fails with a ClassCastException there.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appIconView = ((ImageView) hasViews.internalFindViewById(R.id.appIcon));
    }
}
