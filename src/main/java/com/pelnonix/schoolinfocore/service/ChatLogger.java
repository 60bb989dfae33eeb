/*
 * Writes chat diagnostics to Android's Log at the error, warning and info levels under one fixed
 * tag, so they can be filtered together.
 */
package com.pelnonix.schoolinfocore.service;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ChatLogger {
    public static final String TAG = "ChatLogger";
    
    public void error(String message) {
        android.util.Log.e(TAG, message);
    }
    
    public void warning(String message) {
        android.util.Log.w(TAG, message);
    }
    
    public void info(String message) {
        android.util.Log.i(TAG, message);
    }
}
