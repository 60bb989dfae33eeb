package com.pelnonix.schoolinfocore.service;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelnonix.schoolinfocore.model.dto.v2.RegisterDevice;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The device's push token, which the API also takes as the device id. SiaFirebaseMessagingService
 * stores each new token that Firebase issues; while none is stored, this service asks
 * FirebaseInstanceId for the instance's token, stores it and registers the device with the server
 * (api/registerDevice), once.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FirebaseTokenService {

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected UserProfileService userProfileService;

    /**
     * The stored token. While there is none, Firebase is asked for it: a token Firebase already
     * has is stored and returned at once; otherwise null is returned and the token is stored when
     * Firebase delivers it.
     */
    public synchronized String getToken() {
        String token = preferencesManager.getCurrentFirebaseToken();
        if (!StringUtils.isNullOrEmpty(token)) {
            return token;
        }

        Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
        if (instanceIdTask.isComplete()) {
            if (instanceIdTask.isSuccessful() && instanceIdTask.getResult() != null) {
                return onTokenReceived(instanceIdTask.getResult().getToken());
            }
            return null;
        }

        instanceIdTask.addOnSuccessListener(result -> onTokenReceived(result.getToken()));
        return null;
    }

    private synchronized String onTokenReceived(String token) {
        if (StringUtils.isNullOrEmpty(token) || token.equals(preferencesManager.getCurrentFirebaseToken())) {
            return token;
        }
        preferencesManager.setCurrentFirebaseToken(token);
        registerDevice(token);
        return token;
    }

    /**
     * Ties the token to the app's organization (a multi-site app sends its site id instead) and to
     * the logged-in user, if any, as LoginActivity does after a login. Failures are only printed.
     */
    @Background
    protected void registerDevice(String token) {
        try {
            Integer orgId = null;
            Integer siteId = null;

            if (deploymentConfiguration.getAppType() == AppType.MULTI_SITE) {
                siteId = deploymentConfiguration.getSiteId();
            } else {
                orgId = organizationManager.getCurrentOrgId();
            }

            RegisterDevice registerDevice = new RegisterDevice(userProfileService.getUserName(), orgId, siteId, token);
            apiClient.instance().registerDevice(registerDevice).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
