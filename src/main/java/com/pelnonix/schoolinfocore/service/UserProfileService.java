package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.network.ApiClient;

import retrofit2.Response;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The logged-in user's profile (api/me). The last one received is kept in memory for the process
 * and in PreferencesManager, which LogoutService clears.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserProfileService {

    private UserProfileModel currentUserProfile;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Asks the server, so it must not run on the main thread. A received profile is kept and
     * returned; when the server refuses (no user logged in) or does not answer, the kept profile
     * is returned, or null.
     */
    public UserProfileModel getLatestUserProfile() {
        try {
            Response<UserProfileModel> response = apiClient.instance().getProfileData().execute();
            if (response.isSuccessful() && response.body() != null) {
                setUserProfile(response.body());
                return currentUserProfile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getUserProfile();
    }

    /**
     * The kept profile, without asking the server; null when none is kept.
     */
    public UserProfileModel getUserProfile() {
        if (currentUserProfile == null) {
            currentUserProfile = preferencesManager.getUserProfile();
        }
        return currentUserProfile;
    }

    /**
     * The kept profile's user id, or null.
     */
    public Integer getUserId() {
        UserProfileModel userProfile = getUserProfile();
        return userProfile != null ? userProfile.getUserId() : null;
    }

    public String getUserName() {
        UserProfileModel userProfile = getUserProfile();
        return userProfile != null ? userProfile.getUserName() : null;
    }

    /**
     * Drops the in-memory profile, so the next read takes the stored one.
     */
    public void clearCurrentUserData() {
        currentUserProfile = null;
    }

    private void setUserProfile(UserProfileModel userProfile) {
        currentUserProfile = userProfile;
        preferencesManager.setUserProfile(userProfile);
    }
}
