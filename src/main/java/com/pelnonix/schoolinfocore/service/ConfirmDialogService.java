/*
 * Shows one modal "Are you sure" confirmation dialog at a time, with its icon and button colours
 * taken from the current app theme. Each convenience overload turns string resources into text and
 * fills in the Ok and cancel labels. All of them then call the six-argument method. That method
 * first closes any dialog still open, so the `dialog` field only ever tracks the newest one. The
 * button handlers run the caller's action, then dismiss the clicked dialog. hideDialog lets
 * callers close whatever is currently tracked.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class ConfirmDialogService {

    @Bean
    protected AppThemeService appThemeService;

    private Dialog dialog;

    /**
     * Because this calls the six-argument method, the subclass's switch to the UI thread also
     * applies to every overload.
     */
    public void showConfirmDialog(Context context, String content, Runnable onPositive) {
        showConfirmDialog(context, content, context.getString(R.string.Ok), context.getString(R.string.cancel), onPositive, null);
    }

    public void showConfirmDialog(Context context, @StringRes int content, Runnable onPositive) {
        showConfirmDialog(context, context.getString(content), context.getString(R.string.Ok), context.getString(R.string.cancel), onPositive, null);
    }

    public void showConfirmDialog(Context context, String content, String positiveText, Runnable onPositive) {
        showConfirmDialog(context, content, positiveText, context.getString(R.string.cancel), onPositive, null);
    }

    public void showConfirmDialog(Context context, @StringRes int content, @StringRes int positiveText, Runnable onPositive) {
        String negativeText = context.getString(R.string.cancel);
        showConfirmDialog(context, context.getString(content), context.getString(positiveText), negativeText, onPositive, null);
    }

    public void showConfirmDialog(Context context, @StringRes int content, @StringRes int positiveText, @StringRes int negativeText, Runnable onPositive, Runnable onNegative) {
        showConfirmDialog(context, context.getString(content), context.getString(positiveText), context.getString(negativeText), onPositive, onNegative);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showConfirmDialog(Context context, String content, String positiveText, String negativeText, Runnable onPositive, Runnable onNegative) {
        // Without this, an earlier dialog would stay on screen after the field stops referencing
        // it, and hideDialog could no longer close it.
        hideDialog();

        AppTheme currentAppTheme = appThemeService.getCurrentAppTheme();
        // The icon tint and both button colours use whichever of the navbar and navbar-text
        // colours the helper picks as darker.
        int darkerColor = DisplayUtils.chooseTheDarkerColor(currentAppTheme.getNavbarColor(), currentAppTheme.getNavbarTextColor());

        Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_warning_white_36);
        ImageUtils.setColorFilter(iconDrawable, darkerColor);

        // With cancelable(false), back or an outside tap cannot close the dialog. Only the two
        // buttons or hideDialog can.
        dialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .title(R.string.Are_you_sure)
                .content(content)
                .icon(iconDrawable)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .positiveColor(darkerColor)
                .negativeColor(darkerColor)
                .onPositive((dialog, which) -> {
                    // Callbacks may be null, and every overload except the two full ones passes
                    // null for onNegative.
                    if (onPositive != null) {
                        onPositive.run();
                    }

                    // This dismisses the clicked dialog passed in and drops the field's reference
                    // to it, unless the action already replaced it with a new dialog.
                    dialog.dismiss();
                    if (this.dialog == dialog) {
                        this.dialog = null;
                    }
                })
                .onNegative((dialog, which) -> {
                    if (onNegative != null) {
                        onNegative.run();
                    }

                    dialog.dismiss();
                    if (this.dialog == dialog) {
                        this.dialog = null;
                    }
                })
                .build();

        dialog.show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideDialog() {
        // The null check makes a repeated call, or a call with nothing showing, do nothing.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
