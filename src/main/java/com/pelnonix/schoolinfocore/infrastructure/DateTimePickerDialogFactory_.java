/*
 * Fills the base factory's context field from the context it is given, so the factory builds its
 * dialogs with that context.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

public final class DateTimePickerDialogFactory_
    extends DateTimePickerDialogFactory
{

    private Context context_;

    private DateTimePickerDialogFactory_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static DateTimePickerDialogFactory_ getInstance_(Context context) {
        return new DateTimePickerDialogFactory_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Switches to another context; dialogs built after this use it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
