package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The portal's source of schools that have no app of their own (model/local/ExternalSchool).
 * PortalAppActivity is injected with it; no request of it is made yet.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ExternalSchoolService {

    @RootContext
    protected Context context;
}
