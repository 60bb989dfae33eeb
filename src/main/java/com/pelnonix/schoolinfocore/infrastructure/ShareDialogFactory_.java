/*
 * Subclass that stores a Context and copies it into the inherited context field that
 * showShareDialogFor reads, both at construction and on rebind.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

public final class ShareDialogFactory_
    extends ShareDialogFactory
{

    private Context context_;

    private ShareDialogFactory_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static ShareDialogFactory_ getInstance_(Context context) {
        return new ShareDialogFactory_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        // Without init_ the share sheet would keep using the previous Context.
        context_ = context;
        init_();
    }

}
