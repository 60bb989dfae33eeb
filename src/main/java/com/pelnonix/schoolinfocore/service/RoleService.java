package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppUserOrganizationConnection;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.util.StringUtils;

import retrofit2.Response;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Changes the logged-in user's role in an organization.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RoleService {

    @RootContext
    protected Context context;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Sends the user's connection to the organization with the role (api/me/organizations) and
     * waits for the answer, so it must not run on the main thread. When the server accepts it, the
     * role becomes the stored current role of the organization, and changed tells whether it
     * differs from the one stored before. Otherwise the result carries the server's message, or
     * the generic retry text.
     */
    public RoleUpdateResult updateRole(AppRole role, int orgId) {
        boolean changed = preferencesManager.getCurrentRoleId(orgId) != role.getId();
        String errorMessage = null;

        try {
            Response<ApiOperationResult> response = apiClient.instance()
                    .createOrUpdateAppUserOrganizationConnection(new AppUserOrganizationConnection(orgId, role.getId()))
                    .execute();
            ApiOperationResult result = response.body();

            if (response.isSuccessful() && result != null && result.isSuccess()) {
                preferencesManager.setCurrentRoleId(orgId, role.getId());
                return new RoleUpdateResult(true, changed, null);
            }

            if (result != null) {
                errorMessage = result.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils.isNullOrEmpty(errorMessage)) {
            errorMessage = context.getString(R.string.something_went_wrong_try_again);
        }
        return new RoleUpdateResult(false, false, errorMessage);
    }
}
