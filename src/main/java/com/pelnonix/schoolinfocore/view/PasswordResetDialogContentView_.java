/*
 * Subclass of PasswordResetDialogContentView that carries out what the parent's annotations
 * declare. The constructor injects the three service beans. onFinishInflate inflates the
 * password_reset layout once and fires the view-changed notification. onViewChanged then binds the
 * view fields, attaches the click listeners and runs the after-views hook. The UI-thread methods
 * run at once on the main thread and otherwise post to it, and sendResetEmail moves the parent's
 * body onto BackgroundExecutor. Code that creates the view in Java should use build, so the layout
 * is inflated.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswordResetDialogContentView_ extends PasswordResetDialogContentView
    implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when build has already called onFinishInflate and
     * the framework calls it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PasswordResetDialogContentView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate by hand because a view created with new is not inflated from XML;
     * without this call the bound fields would stay null.
     */
    public static PasswordResetDialogContentView build(Context context) {
        PasswordResetDialogContentView_ instance = new PasswordResetDialogContentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.password_reset, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call; only the inflation is guarded.
        super.onFinishInflate();
    }

    /**
     * Installs this view's own notifier so that the listener registration lands there, assigns the
     * beans, then restores the previous notifier for whatever encloses this view. Because the
     * beans are set in the constructor, before inflation, the after-views hook can already use
     * appThemeService.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appThemeService = AppThemeService_.getInstance_(getContext());
        apiClient = ApiClient_.getInstance_(getContext());
        organizationManager = OrganizationManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, which here is findViewById on this view.
        email = (AppCompatEditText) hasViews.internalFindViewById(R.id.passwordResetEmail);
        resetButton = (Button) hasViews.internalFindViewById(R.id.passwordResetButton);
        infoButton = (Button) hasViews.internalFindViewById(R.id.passwordResetInfoButton);
        errorText = (TextView) hasViews.internalFindViewById(R.id.passwordResetError);
        helpText = (TextView) hasViews.internalFindViewById(R.id.passwordResetHelp);
        infoText = (TextView) hasViews.internalFindViewById(R.id.passwordResetInfo);
        // Listeners are attached only when the buttons are found, so a layout without them leaves
        // taps unhandled.
        if (infoButton != null) {
            infoButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onInfoButtonClick();
                    }
                }
            );
        }
        if (resetButton != null) {
            resetButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSendPasswordRestLinkClick();
                    }
                }
            );
        }
        // Runs last, after every field is bound, because the hook themes resetButton and
        // infoButton.
        afterViewsPasswordResetDialogContentView();
    }

    @Override
    protected void setLoadingMode(final boolean loading) {
        // Compares the current thread with the main looper's thread. On the main thread the parent
        // runs synchronously; elsewhere the call is posted with zero delay and returns before the
        // UI changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingMode(loading);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordResetDialogContentView_.super.setLoadingMode(loading);
                }
            }, 0L);
        }
    }

    @Override
    protected void showError(final String msg) {
        // Same dispatch as setLoadingMode, so the error callback and the click handler can both
        // call this safely from any thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showError(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordResetDialogContentView_.super.showError(msg);
                }
            }, 0L);
        }
    }

    @Override
    protected void clearError() {
        // On the main thread, as in the click handler, the field is cleared before sendResetEmail
        // is queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearError();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordResetDialogContentView_.super.clearError();
                }
            }, 0L);
        }
    }

    @Override
    protected void sendResetEmail() {
        // The parent's body runs on BackgroundExecutor, so the click handler returns at once. Any
        // Throwable is passed to the default uncaught exception handler, as if the thread had
        // crashed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PasswordResetDialogContentView_.super.sendResetEmail();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
