package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.AppThemeService_;

/**
 * Sets the root context and the theme service. Each getInstance_ call returns a new adapter.
 */
public final class StudentBadgeAdapter_ extends StudentBadgeAdapter {
    private Context context_;

    private StudentBadgeAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static StudentBadgeAdapter_ getInstance_(Context context) {
        return new StudentBadgeAdapter_(context);
    }

    private void init_() {
        appThemeService = AppThemeService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
