/*
 * Shows the organization's supply lists in a recycler list that cannot be refreshed, and handles
 * two user actions. Tapping a list opens its items screen. A ShoppingCartClickedEvent from the
 * event bus asks the API for affiliate retailers of that list. If retailers are found a
 * BuyThisListFragment opens; if none are found a dialog says so. The shoppingCardInProgress flag
 * is shared by both paths, so cell taps and further cart events are ignored until the retailer
 * request ends. A shopping info dialog appears at injection until the user acknowledges it, and
 * the bus subscription lasts only from onResume to onPause.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.AsyncAdapterListener;
import com.pelnonix.schoolinfocore.adapter.SupplyListAdapter;
import com.pelnonix.schoolinfocore.event.ShoppingCartClickedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.network.callback.SimpleCallback;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

@EFragment(R.layout.fragment_generic_list)
public class SupplyListsFragment extends ContentFragmentBase implements AsyncAdapterListener {

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected SupplyListAdapter supplyListAdapter;
    @Bean
    protected ApiClient apiClient;
    @Bean
    protected Toaster toaster;
    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;
    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.randomSponsorBannerView)
    protected RandomSponsorBannerView sponsorBanner;

    /**
     * Set when a cart event starts a retailer request, and cleared by handleRetailers or the error
     * callback. While it is set, cell taps and new cart events return early, so only one retailer
     * request is pending at a time.
     */
    private boolean shoppingCardInProgress;
    /**
     * The dialog is built only once and is reshown only when it is not already visible.
     */
    private MaterialDialog infoDialog;
    private MaterialDialog noRetailersDialog;

    /**
     * Runs after injection, from onCreate, before any view exists. It makes this fragment the
     * adapter's load listener and starts loading. It then shows the shopping info dialog unless
     * the preference says it was already learned.
     */
    @AfterInject
    protected void afterInjectSupplyListsFragment() {
        supplyListAdapter.setListener(this);
        supplyListAdapter.beginLoad();

        if (!preferencesManager.isSupplyListShoppingInfoLearned()) {
            if (infoDialog == null) {
                // The icon drawable goes through ImageUtils.setColorFilter with the theme's navbar
                // color before it is set on the dialog.
                Drawable d = ContextCompat.getDrawable(mainActivity, R.drawable.shopping_cart_round);
                ImageUtils.setColorFilter(d, organizationManager.getAppTheme().getNavbarColor());

                infoDialog = new MaterialDialog.Builder(mainActivity)
                        .title(R.string.buy_this_list)
                        .content(R.string.shopping_cart_info)
                        .contentGravity(GravityEnum.CENTER)
                        .icon(d)
                        .positiveText(R.string.got_it)
                        .onPositive((dialog, which) -> {
                            // Only the positive button stores the preference, and
                            // cancelable(false) stops back presses or outside taps from closing
                            // the dialog. So the dialog comes back on later injections until that
                            // button is pressed.
                            preferencesManager.setSupplyListShoppingInfoLearned(true);
                            infoDialog.dismiss();
                        })
                        .cancelable(false)
                        .show();
            } else if (!infoDialog.isShowing()) {
                infoDialog.show();
            }
        }
    }

    /**
     * Both load callbacks are empty, so the adapter's loading state and error messages have no
     * effect on this screen.
     */
    @Override
    public void loadingStarted() {

    }

    @Override
    public void loadingFinished(boolean hadErrors, List<String> errorMessages) {

    }

    /**
     * Runs once the views are bound. It sets the cell click listener, attaches the adapter to the
     * recycler view and asks the sponsor banner for its next sponsor.
     */
    @AfterViews
    protected void afterViewsSupplyListsFragment() {
        // No refreshing for Supply lists, refresh layout will be disabled.
        refreshLayout.setEnabled(false);

        supplyListAdapter.setSiaCellClickListener((model, cell) -> {
            // A tap that arrives while a retailer request is pending is dropped, so no items
            // screen opens while the buy screen or the no-retailers dialog may still follow.
            if (shoppingCardInProgress) {
                return;
            }

            // The cast assumes every cell model this adapter hands out is a SupplyList.
            SupplyList supplyList = (SupplyList) model;
            SupplyListItemsFragment fragment = SupplyListItemsFragment_.builder().build();
            fragment.setSupplyList(supplyList);
            mainActivity.openFragment(fragment, true);
        });

        supplyListAdapter.initAdapter(recyclerView);
        sponsorBanner.loadNextSponsor();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because the fragment is registered only while resumed, cart events posted while it is
        // paused are not delivered here.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Bus.unregister(this);
    }

    @Subscribe
    public void onShoppingCartClicked(ShoppingCartClickedEvent event) {
        if(shoppingCardInProgress) {
            return;
        }

        // The flag is set before the progress indicator appears and the request is enqueued, so a
        // second event arriving meanwhile is ignored.
        shoppingCardInProgress = true;

        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        // Retailers are requested for the current organization and the event's list id. The
        // captured event supplies the same list to handleRetailers on success.
        apiClient.instance().getSupplyListAffiliates(organizationManager.getCurrentOrgId(), event.getSupplyList().getId()).enqueue(new SimpleCallback<List<SupplyListAffiliate>>() {
            @Override
            public void success(Response<List<SupplyListAffiliate>> response) {
                handleRetailers(response.body(), event.getSupplyList());
            }

            @Override
            public void error(Response<?> response, String message, Throwable throwable) {
                // On failure handleRetailers is not reached, so the flag and the progress
                // indicator are reset here instead.
                toaster.showToast(R.string.something_went_wrong_try_again);
                shoppingCardInProgress = false;
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            }
        });
    }

    /**
     * A null body is handled like an empty list and shows the no-retailers dialog. Both branches
     * end by clearing the in-progress flag and hiding the progress indicator, which pairs with the
     * show broadcast in onShoppingCartClicked.
     */
    private void handleRetailers(List<SupplyListAffiliate> retailers, SupplyList supplyList) {
        if (retailers != null && retailers.size() > 0) {
            BuyThisListFragment fragment = BuyThisListFragment_.builder()
                    .title(getString(R.string.buy_this_list))
                    .build();
            fragment.setRetailers(retailers);
            fragment.setSupplyList(supplyList);

            mainActivity.openFragment(fragment, true);
        } else {
            if (noRetailersDialog == null) {
                Drawable d = ContextCompat.getDrawable(mainActivity, R.drawable.shopping_cart_round);
                ImageUtils.setColorFilter(d, organizationManager.getAppTheme().getNavbarColor());

                noRetailersDialog = new MaterialDialog.Builder(mainActivity)
                        .title(R.string.no_retailer_available)
                        .icon(d)
                        .positiveText(R.string.Ok)
                        .show();
            } else if (!noRetailersDialog.isShowing()) {
                noRetailersDialog.show();
            }
        }

        shoppingCardInProgress = false;
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }
}
