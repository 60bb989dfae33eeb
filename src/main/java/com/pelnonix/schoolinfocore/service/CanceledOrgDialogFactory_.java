/*
 * Subclass that supplies the context and dependencies and makes showDialog run on the main thread.
 * Each getInstance_ call builds a new instance. rebind swaps the context and resolves the
 * dependencies again.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;

@SuppressWarnings("ALL")
public final class CanceledOrgDialogFactory_
    extends CanceledOrgDialogFactory
{

    private Context context_;

    private CanceledOrgDialogFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static CanceledOrgDialogFactory_ getInstance_(Context context) {
        return new CanceledOrgDialogFactory_(context);
    }

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void showDialog() {
        // On the main thread the dialog is shown right away. Otherwise it is queued to the UI
        // thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    CanceledOrgDialogFactory_.super.showDialog();
                }
            }, 0L);
        }
    }

}
