/*
 * Concrete subclass that carries out the wiring declared by the annotations on
 * NewAppVersionDialogContentView. The constructor fetches the service singletons while a private
 * notifier is installed. build then forces inflation, which makes that notifier call
 * onViewChanged. onViewChanged looks up the views, attaches the click handlers, and runs the
 * after-views hook. setAppInfo is routed to the main thread.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.AppInfo;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewAppVersionDialogContentView_
    extends NewAppVersionDialogContentView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a repeated onFinishInflate call, from build or from the framework, from adding a
     * second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewAppVersionDialogContentView_(Context context) {
        super(context);
        init_();
    }

    public static NewAppVersionDialogContentView build(Context context) {
        NewAppVersionDialogContentView_ instance = new NewAppVersionDialogContentView_(context);
        // This call is what inflates the children; an instance made with the constructor alone has
        // no child views and null view fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.new_app_version_dialog_content, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while registering this listener and then restored, so
        // the shared current notifier is left as it was for other objects.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Services are assigned in the constructor, before inflation, so they are non-null by the
        // time the after-views hook themes the buttons.
        appThemeService = AppThemeService_.getInstance_(getContext());
        preferencesManager = PreferencesManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        updateButton = ((Button) hasViews.internalFindViewById(R.id.newAppVersionUpdateButton));
        ignoreButton = ((Button) hasViews.internalFindViewById(R.id.newAppVersionIgnoreButton));
        laterButton = ((Button) hasViews.internalFindViewById(R.id.newAppVersionLaterButton));
        infoText = ((TextView) hasViews.internalFindViewById(R.id.newAppVersionText));
        // A listener is attached only when its view exists in the inflated layout; a missing id
        // leaves that field null and the button without a handler.
        if (updateButton != null) {
            updateButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewAppVersionDialogContentView_.this.onUpdateClick();
                }

            }
            );
        }
        if (ignoreButton != null) {
            ignoreButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewAppVersionDialogContentView_.this.onIgnoreClick();
                }

            }
            );
        }
        if (laterButton != null) {
            laterButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewAppVersionDialogContentView_.this.onLaterClick();
                }

            }
            );
        }
        // Runs last so every view field is assigned before the buttons are themed.
        afterViewsPasswordResetDialogContentView();
    }

    @Override
    public void setAppInfo(final AppInfo appInfo) {
        // On the main thread the text is set synchronously; from any other thread the update is
        // queued with no delay, and this call returns before the text changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setAppInfo(appInfo);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    NewAppVersionDialogContentView_.super.setAppInfo(appInfo);
                }

            }, 0L);
        }
    }

}
