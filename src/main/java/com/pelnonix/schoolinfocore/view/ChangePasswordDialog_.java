/*
 * Concrete subclass that carries out the wiring ChangePasswordDialog declares through annotations.
 * The constructor assigns the singleton beans, and build inflates the layout. Inflation triggers
 * onViewChanged, which looks up every view field, attaches the click listeners and then calls the
 * after-views hook. changePassword is overridden to run the parent body on a background executor,
 * and enableChangePasswordButton to run it on the main thread. Instances should come from build so
 * that inflation happens.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePasswordDialog_
    extends ChangePasswordDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and the views are bound once, whether it is
     * reached through build or through XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChangePasswordDialog_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate by hand because a view made with new is not inflated from XML; without
     * this call the view fields would stay null.
     */
    public static ChangePasswordDialog build(Context context) {
        ChangePasswordDialog_ instance = new ChangePasswordDialog_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_change_password, this);
            // Fires onViewChanged below, which is what assigns the view fields.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier so the listener registration lands on it, then
        // restores the previous notifier once the beans are assigned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = ApiClient_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        toaster = Toaster_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.changePasswordContainer));
        oldPassword = ((EditText) hasViews.internalFindViewById(R.id.changePasswordOldPassword));
        newPassword = ((EditText) hasViews.internalFindViewById(R.id.changePasswordNewPassword));
        confirmPassword = ((EditText) hasViews.internalFindViewById(R.id.changePasswordConfirmPassword));
        changePasswordButton = ((Button) hasViews.internalFindViewById(R.id.changePasswordChangePasswordButton));
        cancelButton = ((Button) hasViews.internalFindViewById(R.id.changePasswordCancelButton));
        // The null checks let binding proceed if a button is missing from the layout; that
        // button's click handler then never fires.
        if (changePasswordButton!= null) {
            changePasswordButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChangePasswordDialog_.this.onChangePasswordClick();
                }

            }
            );
        }
        if (cancelButton!= null) {
            cancelButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChangePasswordDialog_.this.onCancelButtonClick();
                }

            }
            );
        }
        // Called last so the hook sees every field assigned.
        afterViewsChangePasswordDialog();
    }

    @Override
    protected void enableChangePasswordButton() {
        // Compares threads: on the main thread the parent body runs at once, otherwise it is
        // posted to the UI thread with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enableChangePasswordButton();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChangePasswordDialog_.super.enableChangePasswordButton();
                }

            }
            , 0L);
        }
    }

    @Override
    protected void changePassword() {
        // Submits the parent body to the background executor with no delay, so the click handler
        // returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChangePasswordDialog_.super.changePassword();
                } catch (Throwable e) {
                    // Any throwable from the parent body goes to the default uncaught-exception
                    // handler instead of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
