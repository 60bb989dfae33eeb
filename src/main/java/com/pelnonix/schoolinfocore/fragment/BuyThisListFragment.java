/*
 * Lists the retailers that sell one supply list and sends the user to the one picked. The caller
 * passes the retailers and the list through setters before creation, and both survive recreation
 * through saved state. A click opens the retailer's URL in an external browser behind a
 * confirmation dialog, or in the in-app web view, depending on an organization app setting. Each
 * purchase is reported to the server as a fire-and-forget request.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RetailerAdapter;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.List;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

@EFragment(R.layout.fragment_buy_this_list)
public class BuyThisListFragment extends ContentFragmentBase {

    /**
     * Retailer entries for the list; on recreation they come back from saved state.
     */
    @InstanceState
    protected List<SupplyListAffiliate> retailers;
    /**
     * The supply list being bought. Its name fills the header and titles the web page, and its id
     * goes with every tracking request.
     */
    @InstanceState
    protected SupplyList supplyList;

    @ViewById(R.id.buyThisListHeader)
    protected TextView header;

    @ViewById(R.id.buyThisListRetailerList)
    protected RecyclerView retailersView;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected RetailerAdapter retailerAdapter;

    @Bean
    protected ApiClient apiClient;

    public void setRetailers(List<SupplyListAffiliate> retailers) {
        this.retailers = retailers;
    }

    public void setSupplyList(SupplyList supplyList) {
        this.supplyList = supplyList;
    }

    @AfterInject
    protected void afterInjectBuyThisListFragment() {
        // Retailers must be set before creation, or come from the saved state, because this runs
        // during onCreate. A null or empty list leaves the adapter unloaded.
        if (retailers != null && retailers.size() > 0) {
            retailerAdapter.loadRetailers(retailers);
        }
    }

    @AfterViews
    protected void afterViewsBuyThisListFragment() {
        // supplyList must be set before the view is built, or come from the saved state, because
        // its name fills the header here.
        header.setText(String.format(getString(R.string.select_a_retailer_to_order_the_list), supplyList.getName()));

        retailerAdapter.setClickListener((SupplyListAffiliate affiliate) -> {
            // With this setting on, nothing is tracked or opened unless the user taps Open; Cancel
            // only dismisses the dialog.
            if (organizationManager.getAppSettings().isOpenSupplyListBuyListInBrowser()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.Leave_App);
                builder.setMessage(R.string.Opening_External_Browser);
                builder.setPositiveButton(R.string.Open, (dialog, id) -> {
                    trackSupplyListBuyButton(supplyList.getId(), affiliate.getName());
                    Utils.openUrlInBrowser(mainActivity, affiliate.getUrl());
                });
                builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                builder.show();
            } else {
                trackSupplyListBuyButton(supplyList.getId(), affiliate.getName());
                // The in-app path tracks at once and titles the page with the supply list name.
                WebFragment.openUrl(mainActivity, supplyList.getName(), affiliate.getUrl());
            }
        });

        retailerAdapter.initAdapter(retailersView);
    }

    /**
     * Sends the organization id, the supply list id and the lowercased retailer name. Both
     * callbacks are empty, so the outcome of the request never changes the screen.
     */
    private void trackSupplyListBuyButton(int supplyListId, String retailer) {
        apiClient.instance().trackBuySupplyList(organizationManager.getCurrentOrgId(), supplyListId, retailer.toLowerCase()).enqueue(new SimpleCallback<ResponseBody>() {
            @Override
            public void success(Response<ResponseBody> response) {

            }

            @Override
            public void error(Response<?> response, String errorMessage, Throwable error) {

            }
        });
    }
}
