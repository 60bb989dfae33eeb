/*
 * Fetches the items for a step-by-step organization picker. With no search filter it returns
 * countries, then the states of the chosen country, then the organizations for a chosen country
 * and state. With a filter it runs a search scoped by whichever of country and state are set.
 * beginLoadInternal blocks on each Retrofit call and uses the inherited apiClient and filter
 * fields, so callers pick the mode by setting countryId, stateId and filter before a load.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItem;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

import org.androidannotations.annotations.EBean;

import retrofit2.Response;

@EBean
public class PortalOrganizationSelectorListItemAdapter extends GenericAsyncAdapter<PortalOrganizationSelectorListItem> {

    private Integer countryId;
    private Integer stateId;

    public Integer getCountryId()
    {
        return countryId;
    }

    public void setCountryId(Integer countryId)
    {
        this.countryId = countryId;
    }

    public Integer getStateId()
    {
        return stateId;
    }

    public void setStateId(Integer stateId)
    {
        this.stateId = stateId;
    }

    @Override
    protected List<PortalOrganizationSelectorListItem> beginLoadInternal() {
        try
        {
            if (!StringUtils.isNullOrEmpty(filter))
            {
                Response<List<PortalOrganizationSelectorListItem>> listResponse;
                // A stateId with no countryId counts as no scope, so the search falls through to
                // the unscoped call.
                if (stateId != null && countryId != null) {
                    listResponse = apiClient.instance().searchPortalOrganizations(countryId, stateId, filter).execute();
                }
                else if(countryId != null)
                {
                    listResponse = apiClient.instance().searchPortalOrganizations(countryId, filter).execute();
                }
                else
                {
                    listResponse = apiClient.instance().searchPortalOrganizations(filter).execute();
                }
                // Retrofit gives a null body for an unsuccessful response, so a server error
                // returns null, not an empty list.
                return listResponse.body();
            }
            else
            {
                Response<List<PortalOrganizationSelectorListItem>> listResponse;
                if (stateId != null && countryId != null) {
                    listResponse = apiClient.instance().getPortalOrganizations(countryId, stateId).execute();
                }
                else if(countryId != null)
                {
                    // With only a country chosen, the next list is that country's states, returned
                    // as the same item type.
                    listResponse = apiClient.instance().getPortalStates(countryId).execute();
                }
                else
                {
                    listResponse = apiClient.instance().getPortalCountries().execute();
                }
                return listResponse.body();
            }
        }
        catch (Exception e)
        {
            // Any failure, including network errors, ends in null, the same result as an
            // unsuccessful response.
            return null;
        }
    }
}
