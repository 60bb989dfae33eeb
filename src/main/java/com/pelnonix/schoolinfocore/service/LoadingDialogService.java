package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import androidx.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EBean;

/**
 * One app-wide progress dialog, shown over the given screen while the user waits for the server.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LoadingDialogService {

    private MaterialDialog dialog;

    /**
     * Shows the "Please wait…" text.
     */
    public void showDialog(Context context) {
        showDialog(context, context.getString(R.string.please_wait));
    }

    public void showDialog(Context context, @StringRes int messageResId) {
        showDialog(context, context.getString(messageResId));
    }

    /**
     * A dialog still showing is closed first, so there is one at a time. The user cannot dismiss
     * it; hideDialog does.
     */
    public void showDialog(Context context, String message) {
        hideDialog();
        dialog = new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public void hideDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
