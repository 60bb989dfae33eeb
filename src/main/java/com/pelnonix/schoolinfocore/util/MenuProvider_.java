/*
 * Concrete MenuProvider that fills the injected fields by hand. init_ asks each service's
 * generated getInstance_ for an instance tied to the held context and sets the root context.
 * getInstance_ builds a new provider on each call.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

public final class MenuProvider_
    extends MenuProvider
{

    private Context context_;

    private MenuProvider_(Context context) {
        context_ = context;
        init_();
    }

    public static MenuProvider_ getInstance_(Context context) {
        return new MenuProvider_(context);
    }

    private void init_() {
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        districtService = DistrictService_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and re-runs init_, so all four service references and the root context
     * are replaced together.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
