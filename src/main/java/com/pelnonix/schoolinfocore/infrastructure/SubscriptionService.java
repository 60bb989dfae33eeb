/*
 * Keeps the server's push-subscription record for this device in step with the user's alert
 * settings, one organization at a time, through asynchronous API calls. buildSubscription reads
 * the current and previous Firebase tokens from preferences and returns null when there is no
 * current token; the public entry points then skip the request. sendSubscription finishes
 * deployment setup before it enqueues the subscribe call. checkSubscriptionStatus asks the server
 * about a single organization. If the server wants a new device id, it discards the Firebase
 * instance id; if the device is already subscribed, it resets the badge counter. Request results
 * are never inspected.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.SubscriptionStatus;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.AppType;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.IOException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.api.BackgroundExecutor;

import retrofit2.Response;

/**
 * The generated subclass SubscriptionService_ fills the four injected fields below from the root
 * context.
 */
@EBean
public class SubscriptionService {

    @Bean
    protected ApiClient apiClient;
    @RootContext
    protected Context context;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    /**
     * The alert preference is stored before the token check, so with no token yet the choice is
     * still kept locally and only the server request is skipped.
     */
    public void subscribeForOrganization(final int organizationId) {
        final Subscription subscription = buildSubscription(true);

        preferencesManager.setMyAlertEnabled(organizationId, true);

        if (subscription == null)
            return;

        sendSubscription(organizationId, subscription);
    }

    /**
     * Each request carries the organization's current enabled flag, so this can also send
     * unsubscribes. For example, with saved organizations 3 and 7 and alerts on only for 3, two
     * requests go out: subscribe=true for 3 and subscribe=false for 7.
     */
    public void updateAllSubscriptions() {
        if (deploymentConfiguration.getAppType() == AppType.STANDALONE) {
            final Subscription subscription = buildSubscription(preferencesManager.isMyAlertsEnabled(deploymentConfiguration.getOrgId()));
            if (subscription != null)
                sendSubscription(deploymentConfiguration.getOrgId(), subscription);
        } else {
            for (final SavedOrganization savedOrganization : preferencesManager.getSavedOrganizations()) {
                final Subscription subscription = buildSubscription(preferencesManager.isMyAlertsEnabled(savedOrganization.getId()));
                if (subscription != null)
                    sendSubscription(savedOrganization.getId(), subscription);
            }
        }
    }

    /**
     * A null, empty or whitespace-only token returns at once, with no request.
     */
    public void checkSubscriptionStatus(final int organizationId) {
        final String deviceToken = preferencesManager.getCurrentFirebaseToken();
        if (StringUtils.isNullOrWhiteSpace(deviceToken))
            return;
        apiClient.instance().getSubscriptionStatus(organizationId, deviceToken).enqueue(new SimpleCallback<SubscriptionStatus>() {
            @Override
            public void success(final Response<SubscriptionStatus> response) {
                final SubscriptionStatus subscriptionStatus = response.body();
                // A request for a new device id takes precedence, so the badge is not reset in
                // that case even if the status also says subscribed.
                if (subscriptionStatus != null && subscriptionStatus.isNeedsNewDeviceId())
                    // This callback runs on the main thread, where the blocking delete fails, so
                    // it runs in the background.
                    BackgroundExecutor.execute(() -> {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();

                            //This will refresh the token.
                            FirebaseInstanceId.getInstance().getInstanceId();
                        } catch (final IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                else if (subscriptionStatus != null && subscriptionStatus.isSubscribed())
                    resetBadgeCounter(organizationId);
            }

            // Failures are dropped, with no retry and no change to local state.
            @Override
            public void error(final Response<?> response, final String errorMessage, final Throwable ex) {

            }
        });
    }

    /**
     * Sends only the device id, read again from preferences when this runs.
     */
    private void resetBadgeCounter(final int organizationId) {
        final Subscription subscription = new Subscription();
        subscription.setDeviceId(preferencesManager.getCurrentFirebaseToken());

        apiClient.instance().resetBadgeCounter(organizationId, subscription).enqueue(new SimpleCallback<ApiOperationResult>() {
            @Override
            public void success(final Response<ApiOperationResult> response) {

            }

            @Override
            public void error(final Response<?> response, final String errorMessage, final Throwable ex) {

            }
        });
    }

    /**
     * Deployment setup is completed first with the root context if it has not been done yet. The
     * call's outcome, success or error, is ignored.
     */
    private void sendSubscription(final int organizationId, final Subscription subscription) {
        if (!deploymentConfiguration.isSetupCompleted())
            deploymentConfiguration.setupDeploymentConfiguration(context, true);
        apiClient.instance().subscribe(organizationId, subscription).enqueue(new SimpleCallback<ApiOperationResult>() {
            @Override
            public void success(final Response<ApiOperationResult> response) {

            }

            @Override
            public void error(final Response<?> response, final String errorMessage, final Throwable ex) {

            }
        });
    }

    /**
     * Returns null when the current token is null or empty. The old token is passed on unchecked,
     * so it may be null.
     */
    private Subscription buildSubscription(final boolean enable) {
        final String deviceToken = preferencesManager.getCurrentFirebaseToken();
        if (StringUtils.isNullOrEmpty(deviceToken))
            return null;
        final String oldDeviceToken = preferencesManager.getOldFirebaseToken();

        final Subscription subscription = new Subscription();
        subscription.setSubscribe(enable);
        subscription.setDeviceId(deviceToken);
        subscription.setOldDeviceId(oldDeviceToken);

        return subscription;
    }
}
