package com.pelnonix.schoolinfocore.app;

import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

/**
 * Subclass of SiaApplication that injects its beans and runs the after-inject init before the
 * application's own onCreate work.
 */
public final class SiaApplication_
    extends SiaApplication
{
    private static SiaApplication INSTANCE_;

    public static SiaApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(SiaApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        // Beans and init come first, so onCreate's work sees the deployment configuration set up.
        init_();
        super.onCreate();
    }

    private void init_() {
        this.preferencesManager = PreferencesManager_.getInstance_(this);
        this.deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        init();
    }
}
