/*
 * Builds a new StudentIdCardService_ on each getInstance_ call, wiring ApiClient,
 * OrganizationManager, FirebaseTokenService and PreferencesManager from the given context; rebind
 * swaps the context and wires them again. updateIdCard is queued on BackgroundExecutor, so callers
 * return at once.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.BackgroundExecutor;

public final class StudentIdCardService_
    extends StudentIdCardService
{

    private Context context_;

    private StudentIdCardService_(Context context) {
        context_ = context;
        init_();
    }

    public static StudentIdCardService_ getInstance_(Context context) {
        return new StudentIdCardService_(context);
    }

    private void init_() {
        apiClient = ApiClient_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        firebaseTokenService = FirebaseTokenService_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void updateIdCard() {
        // getStudentIdCard returns its stored card before this task has run.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    StudentIdCardService_.super.updateIdCard();
                } catch (Throwable e) {
                    // A Throwable thrown by the refresh is passed to the default
                    // uncaught-exception handler for the thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
