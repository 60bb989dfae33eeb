/*
 * Shows at most one toast at a time from this shared object, cancelling any toast it still has on
 * screen before showing the new message. Every overload ends in showToastInternal, which runs on
 * the main thread; the resource-ID overloads resolve the text first on the caller's thread.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.widget.Toast;

import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class Toaster {

    @RootContext
    protected Context context;
    /**
     * Last toast shown, kept so that the next message or cancelToast can cancel it; it is never
     * cleared.
     */
    private Toast toast;

    public void showToast(int messageId) {
        showToast(messageId, null);
    }
    public void showToast(int messageId, Integer duration) {
        String message = context.getString(messageId);
        showToastInternal(message, duration);
    }
    public void showToast(String message) {
        showToast(message, null);
    }
    public void showToast(String message, Integer duration) {
        showToastInternal(message, duration);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showToastInternal(String message, Integer duration) {
        // Null or empty text shows nothing and leaves the current toast on screen.
        if (StringUtils.isNullOrEmpty(message)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        if (duration == null) {
            duration = Toast.LENGTH_SHORT;
        }
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void cancelToast() {
        if (toast == null) {
            return;
        }
        toast.cancel();
    }

}
