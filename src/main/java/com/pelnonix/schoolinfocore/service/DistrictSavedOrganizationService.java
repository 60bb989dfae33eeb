/*
 * Makes sure an organization chosen by id has a saved entry with its name and icon. When no entry
 * exists yet, it looks the organization up in the district's organization list.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit2.Response;

@EBean
public class DistrictSavedOrganizationService {
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected ApiClient apiClient;

    // Saves the organization from the district list if it is not stored yet
    @Background
    public void setSavedOrganization(final int organizationId) {
        // An existing entry wins, so its stored name and icon are not refreshed here and no
        // request is made.
        if (preferencesManager.getSavedOrganization(organizationId) != null) {
            return;
        }

        // The list is requested for the deployment's site id and handled asynchronously, so this
        // method returns before anything is saved.
        apiClient.instance()
                .getDistrictOrganizations(deploymentConfiguration.getSiteId())
                .enqueue(new SimpleCallback<List<DistrictOrganizationListItem>>() {
                    @Override
                    public void success(Response<List<DistrictOrganizationListItem>> response) {
                        List<DistrictOrganizationListItem> organizations = response.body();

                        // A null or empty body saves nothing.
                        if (organizations == null || organizations.size() == 0) {
                            return;
                        }

                        // Only the first item with a matching id is saved; with no match nothing
                        // is stored.
                        for (DistrictOrganizationListItem item : organizations) {
                            if (item.getId() == organizationId) {
                                SavedOrganization savedOrganization = new SavedOrganization();
                                savedOrganization.setId(organizationId);
                                savedOrganization.setIconUrl(item.getIconUrl());
                                savedOrganization.setName(item.getName());

                                preferencesManager.addOrUpdateOrganization(savedOrganization);

                                return;
                            }
                        }
                    }

                    // Failures are ignored, and the organization stays unsaved until a later call
                    // succeeds.
                    @Override
                    public void error(Response<?> response, String errorMessage, Throwable error) {
                    }
                });
    }
}
