package com.pelnonix.schoolinfocore.service;

import com.google.gson.Gson;
import com.pelnonix.schoolinfocore.event.DistrictSetupModelChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import retrofit2.Response;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The district setup model: the district with its organizations and its setup options. One model
 * is kept in PreferencesManager: the deployment's district (its site id), fetched from
 * api/global/district/{districtId}/setup or preloaded from the assets, or, in a portal app, the
 * district that was opened last from the portal list. A fetched model that differs from the kept
 * one replaces it and is posted as DistrictSetupModelChangedEvent.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DistrictService {

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    private final Gson gson = GsonProvider.getGson();

    /**
     * Same as the two-argument form with checkRemote true.
     */
    public DistrictSetupModel getDistrictSetupModel(boolean forceRefresh) {
        return getDistrictSetupModel(forceRefresh, true);
    }

    /**
     * Without forceRefresh, a kept model is returned at once, and with checkRemote a newer one is
     * fetched in the background. With forceRefresh, or when no model is kept, the server is asked
     * and waited for, so this must not run on the main thread; the kept model (or null) is
     * returned when the server does not answer.
     */
    public DistrictSetupModel getDistrictSetupModel(boolean forceRefresh, boolean checkRemote) {
        DistrictSetupModel cachedModel = preferencesManager.getDistrictSetupModel();

        if (!forceRefresh && cachedModel != null) {
            if (checkRemote) {
                refreshDistrictSetupModel();
            }
            return cachedModel;
        }

        DistrictSetupModel fetchedModel = fetchDistrictSetupModel();
        return fetchedModel != null ? fetchedModel : cachedModel;
    }

    /**
     * The kept model, or null. With checkRemote a newer one is fetched in the background.
     */
    public DistrictSetupModel getDistrictSetupModelCache(boolean checkRemote) {
        if (checkRemote) {
            refreshDistrictSetupModel();
        }
        return preferencesManager.getDistrictSetupModel();
    }

    public void saveDistrictSetupModelCache(DistrictSetupModel districtSetupModel) {
        preferencesManager.setDistrictSetupModel(districtSetupModel);
    }

    /**
     * Keeps a district opened from the portal list as the district setup model, and its id as the
     * current portal district.
     */
    public void savePortalDistrictSetupModelCache(PortalAppModel districtModel) {
        DistrictSetupModel districtSetupModel = new DistrictSetupModel();
        districtSetupModel.setDistrictModel(districtModel);
        saveDistrictSetupModelCache(districtSetupModel);
        preferencesManager.setCurrentPortalDistrictId(districtModel.getId());
    }

    @Background
    protected void refreshDistrictSetupModel() {
        fetchDistrictSetupModel();
    }

    /**
     * Asks the server for the district's model: the portal district opened last in a portal app,
     * the deployment's site otherwise. Returns null when the server does not answer.
     */
    private DistrictSetupModel fetchDistrictSetupModel() {
        int districtId = deploymentConfiguration.getSiteId();
        if (deploymentConfiguration.getAppType() == AppType.PORTAL && preferencesManager.getCurrentPortalDistrictId() > 0) {
            districtId = preferencesManager.getCurrentPortalDistrictId();
        }

        DistrictSetupModel fetchedModel = null;
        try {
            Response<DistrictSetupModel> response = apiClient.instance().getDistrictSetupModel(districtId).execute();
            if (response.isSuccessful()) {
                fetchedModel = response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fetchedModel == null || fetchedModel.getDistrictModel() == null) {
            return null;
        }

        DistrictSetupModel cachedModel = preferencesManager.getDistrictSetupModel();
        if (cachedModel == null || !gson.toJson(cachedModel).equals(gson.toJson(fetchedModel))) {
            saveDistrictSetupModelCache(fetchedModel);
            Bus.post(new DistrictSetupModelChangedEvent(fetchedModel));
        }
        return fetchedModel;
    }
}
