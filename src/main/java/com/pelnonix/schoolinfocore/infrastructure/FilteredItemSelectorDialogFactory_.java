/*
 * Fills the base factory's context field from the context it is given, so the filter dialog's
 * views and builder are created with it.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

public final class FilteredItemSelectorDialogFactory_
    extends FilteredItemSelectorDialogFactory
{

    private Context context_;

    private FilteredItemSelectorDialogFactory_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static FilteredItemSelectorDialogFactory_ getInstance_(Context context) {
        return new FilteredItemSelectorDialogFactory_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Switches to another context; builders made after this use it for their views.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
