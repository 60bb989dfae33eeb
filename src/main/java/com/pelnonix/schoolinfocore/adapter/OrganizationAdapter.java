/*
 * Fetches the organization list for one country and state through the API client; this is the load
 * step that the inherited asynchronous loading runs.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.Organization;

import java.util.List;

import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.Response;

@EBean
public class OrganizationAdapter extends GenericAsyncAdapter<Organization> {

    private int countryId;
    private int stateId;

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    @Override
    protected List<Organization> beginLoadInternal() {
        // Stays null when the request throws. Retrofit also gives a null body for a non-success
        // response, so callers must accept null.
        List<Organization> items = null;

        try {
            Call<List<Organization>> getOrganizationsCall = apiClient.instance().getOrganizations(countryId, stateId);
            Response<List<Organization>> response = getOrganizationsCall.execute();
            items = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }
}
