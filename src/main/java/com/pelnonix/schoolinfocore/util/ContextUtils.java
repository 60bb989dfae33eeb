package com.pelnonix.schoolinfocore.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtils {

    /**
     * True when nothing should be drawn or loaded with this context: it is null, or it belongs to
     * an activity that is finishing or destroyed (Glide refuses those). Wrapped contexts are
     * unwrapped to find the activity; other contexts, such as the application, are valid.
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }

        Context current = context;
        while (current instanceof ContextWrapper && !(current instanceof Activity)) {
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == null || base == current) {
                break;
            }
            current = base;
        }

        if (current instanceof Activity) {
            Activity activity = (Activity) current;
            return activity.isFinishing() || activity.isDestroyed();
        }

        return false;
    }
}
