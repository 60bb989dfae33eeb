/*
 * Subclass of GridMenuItemProvider that sets its menuProvider field to a MenuProvider_ built for
 * the held context; getInstance_ makes a new instance on each call.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;

public final class GridMenuItemProvider_
    extends GridMenuItemProvider
{

    private Context context_;

    private GridMenuItemProvider_(Context context) {
        context_ = context;
        init_();
    }

    public static GridMenuItemProvider_ getInstance_(Context context) {
        return new GridMenuItemProvider_(context);
    }

    private void init_() {
        menuProvider = MenuProvider_.getInstance_(context_);
    }

    /**
     * Replaces the context and rebuilds menuProvider, so the old MenuProvider_ is no longer
     * referenced from here.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
