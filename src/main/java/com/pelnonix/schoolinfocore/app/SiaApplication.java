/*
 * Starts up the process: once the preferences and deployment beans are injected, init installs the
 * debug crash handler, a shared default EventBus, the home grid reset and the resource caching
 * job, while onCreate starts connectivity monitoring. The steps in init read the injected beans,
 * so they run in the @AfterInject hook rather than at construction.
 */
package com.pelnonix.schoolinfocore.app;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.evernote.android.job.JobManager;
import com.pelnonix.schoolinfocore.event.SiaEventBusIndex;
import com.pelnonix.schoolinfocore.infrastructure.ConnectivityMonitor;
import com.pelnonix.schoolinfocore.infrastructure.SiaUncaughtExceptionHandler;
import com.pelnonix.schoolinfocore.job.ResourceCachingJob;
import com.pelnonix.schoolinfocore.job.creator.ResourceCachingJobCreator;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.PreferencesManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.greenrobot.eventbus.EventBus;

@EApplication
public class SiaApplication extends MultiDexApplication {

    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        setupConnectivityMonitor();
    }

    @AfterInject
    protected void init() {
        // Must run before anything that can throw, so the debug handler is already in place.
        initExceptionHandler();
        initDefaultEventBus();
        initWebView();
        resetGridMenuPosition();
        // Any exception here is only logged, so the app still starts without the periodic caching
        // job.
        initJobManager();
    }

    private void initJobManager() {
        try {
            JobManager.create(this).addJobCreator(new ResourceCachingJobCreator());
            ResourceCachingJob.scheduleJob();
        } catch (Exception ex) {
            Log.e("JobManager", "Failed to initialize JobManager");
        }
    }
    private void initExceptionHandler() {
        // Loads the deployment configuration first, because isDebugMode is read from it on the
        // next line.
        deploymentConfiguration.setupDeploymentConfiguration(this, false);
        if (deploymentConfiguration.isDebugMode()) {
            // The custom handler is installed only in debug mode; otherwise the platform default
            // stays in place.
            Thread.setDefaultUncaughtExceptionHandler(new SiaUncaughtExceptionHandler(getApplicationContext()));
        }
    }

    private void setupConnectivityMonitor() {
        ConnectivityMonitor.setup(this);
    }

    private void initDefaultEventBus() {
        // Subscriber exceptions are not rethrown to the poster, the index lets subscribers be
        // found without reflection, and the result becomes the instance that EventBus.getDefault()
        // returns.
        EventBus.builder()
                .throwSubscriberException(false)
                .addIndex(new SiaEventBusIndex())
                .installDefaultEventBus();
    }

    private void resetGridMenuPosition() {
        // Each launch starts the home grid on its first page.
        preferencesManager.setCurrentHomeGridPage(0);
    }

    private void initWebView() {
    }
}
