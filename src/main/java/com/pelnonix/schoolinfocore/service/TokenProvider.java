/*
 * Reads the access or refresh token from the auth data stored by PreferencesManager on each call.
 * Returns null when the manager is not set or no auth data is stored.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.local.AuthData;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class TokenProvider {

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Synchronized on the shared instance, so the two getters never read auth data at the same
     * time.
     */
    public synchronized String getAccessToken() {
        if(preferencesManager == null) {
            return  null;
        }

        AuthData authData = preferencesManager.getAuthData();

        if(authData == null) {
            return null;
        }

        return authData.getAccess_token();
    }

    public synchronized String getRefreshToken() {
        if(preferencesManager == null) {
            return  null;
        }

        AuthData authData = preferencesManager.getAuthData();

        if(authData == null) {
            return null;
        }

        return authData.getRefresh_token();
    }

}
