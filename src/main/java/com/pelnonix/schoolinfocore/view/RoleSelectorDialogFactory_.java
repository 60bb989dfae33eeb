package com.pelnonix.schoolinfocore.view;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.AppSettingsService_;

/**
 * Injects the settings service. Each getInstance_ call returns a new factory with its own role
 * list.
 */
public final class RoleSelectorDialogFactory_ extends RoleSelectorDialogFactory {
    private Context context_;

    private RoleSelectorDialogFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static RoleSelectorDialogFactory_ getInstance_(Context context) {
        return new RoleSelectorDialogFactory_(context);
    }

    private void init_() {
        appSettingsService = AppSettingsService_.getInstance_(context_);
    }

    /**
     * Swaps the context and injects the service again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
