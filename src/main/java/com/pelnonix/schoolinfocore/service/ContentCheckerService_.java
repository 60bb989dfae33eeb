/*
 * Builds one shared ContentCheckerService, fills its repository and REST client from their
 * generated factories, and moves checkContents onto the background executor.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.db.ContentRepository_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentCheckerService_
    extends ContentCheckerService
{

    private Context context_;
    private static ContentCheckerService_ instance_;

    private ContentCheckerService_(Context context) {
        context_ = context;
    }

    /**
     * Single shared instance, built on the first call from the application context.
     */
    public static ContentCheckerService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set aside while the bean is built and put back afterwards,
            // so building it attaches nothing to a view that is being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContentCheckerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both collaborators come from their own getInstance_ factories, called with the
        // application context kept in context_.
        contentRepository = ContentRepository_.getInstance_(context_);
        contentRestClient = ContentRestClient_.getInstance_(context_);
    }

    @Override
    public void checkContents() {
        // Returns at once. The check runs on the shared background executor, and any throwable
        // goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The super call runs ContentCheckerService.checkContents, the real loop over
                    // content types; calling checkContents here would only queue another task.
                    ContentCheckerService_.super.checkContents();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
