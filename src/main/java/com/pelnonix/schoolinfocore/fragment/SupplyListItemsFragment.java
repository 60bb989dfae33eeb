/*
 * Shows the items of one supply list and, when the server reports retailers for it, slides in a
 * themed buy button that opens a purchase screen. setSupplyList must be called before onCreate;
 * the after-inject hook then starts the item adapter with this fragment as its listener.
 * loadingFinished triggers loadAffiliates in the background, which stores the retailers and asks
 * showBuyButton to animate on the UI thread. The isBuyButtonShowing flag and the button's
 * translation tie together load completion, onResume and the click path, which hides the button
 * before opening the next screen so it can slide in again on return.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.AsyncAdapterListener;
import com.pelnonix.schoolinfocore.adapter.SupplyListItemAdapter;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.animation.AnimatorEndListener;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.network.ApiClient;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.view.SiaListView;
import com.pelnonix.schoolinfocore.view.SupplyListItemView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Response;

/**
 * Serves as the adapter's load listener and as the row-tap listener; the lifecycle hooks below
 * register it for both.
 */
@EFragment(R.layout.fragment_supply_lists)
public class SupplyListItemsFragment
    extends ContentFragmentBase
    implements AsyncAdapterListener, AdapterView.OnItemClickListener

{

    @Bean
    protected SupplyListItemAdapter supplyListItemAdapter;

    @Bean
    protected ApiClient apiClient;

    @Bean
    protected OrganizationManager organizationManager;

    @ViewById(R.id.supplyListView)
    protected SiaListView supplyListView;

    @ViewById(R.id.buyButton)
    protected LinearLayout buyButton;

    @ViewById(R.id.buyButtonText)
    protected TextView buyButtonText;

    @ViewById(R.id.buyButtonImage)
    protected ImageView buyButtonImage;

    /**
     * Must be set through setSupplyList before the fragment is created; without it,
     * afterInjectSupplyListItemsFragment backs out of the screen.
     */
    private SupplyList supplyList;
    /**
     * Null until loadAffiliates gets a response, then a possibly empty list; the button is shown
     * only when it has entries.
     */
    private List<SupplyListAffiliate> retailers;
    /**
     * Set true only when the slide-in and bounce have finished; resetBuyButton and a recreated
     * view set it back to false.
     */
    private boolean isBuyButtonShowing;
    /**
     * Hidden translation of the button, 300 pixels above its laid-out place; showBuyButton starts
     * its animation only from exactly this value.
     */
    private float buyButtonStartY = -300;

    /**
     * Call before the fragment is added; the value is read during onCreate by the after-inject
     * hook.
     */
    public void setSupplyList(SupplyList supplyList) {
        this.supplyList = supplyList;
    }

    @Click(R.id.buyButton)
    protected void onBuyButtonClick() {
        final SupplyListItemsFragment fragment = this;
        // Navigation happens in the callback of the click animation. The button is reset first, so
        // that on return onResume finds it at buyButtonStartY and can slide it in again.
        AnimationHelper.animateClick(buyButton, () -> {
            fragment.resetBuyButton();

            BuyThisListFragment buyThisListFragment = BuyThisListFragment_.builder().title(getString(R.string.buy_this_list)).build();
            // The purchase screen receives the retailers fetched by loadAffiliates along with the
            // current supply list.
            buyThisListFragment.setRetailers(retailers);
            buyThisListFragment.setSupplyList(supplyList);
            mainActivity.openFragment(buyThisListFragment,true);
        });
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void resetBuyButton() {
        // Runs on the UI thread, at once if already there. Clearing the flag lets a later
        // loadingFinished fetch affiliates again, and the start offset lets showBuyButton animate
        // again.
        isBuyButtonShowing = false;
        buyButton.setTranslationY(buyButtonStartY);
    }

    @AfterInject
    protected void afterInjectSupplyListItemsFragment() {
        // Runs from onCreate before any view exists. The adapter gets the list id and this
        // listener before beginLoad, so loadingFinished reaches this fragment.
        if (this.supplyList != null) {
            this.supplyListItemAdapter.setSupplyListId(supplyList.getId());
            this.supplyListItemAdapter.setListener(this);
            this.supplyListItemAdapter.beginLoad();
        } else {
            mainActivity.onBackPressed();
        }
    }

    @AfterViews
    protected void afterViewsSupplyListItemsFragment() {
        this.setToolBarTitle(R.string.Supply_Lists);
        // The adapter is the one already loading since the after-inject hook, so rows may be ready
        // as soon as it is attached.
        this.supplyListView.setAdapter(this.supplyListItemAdapter);
        this.supplyListView.setOnItemClickListener(this);
        this.buyButton.setClickable(true);

        // A recreated view starts with a new, unstyled button, so it goes back to the hidden start
        // and onResume slides it in again.
        if (isBuyButtonShowing) {
            isBuyButtonShowing = false;
        }

        // The button always starts hidden at -300; showBuyButton moves it on from here.
        this.buyButton.setTranslationY(buyButtonStartY);

        // Button colours follow the organization's theme: the navbar colour as background, and the
        // navbar text colour for both label and icon.
        AppTheme appTheme = organizationManager.getAppTheme();
        buyButton.setBackgroundColor(appTheme.getNavbarColor());
        buyButtonText.setTextColor(appTheme.getNavbarTextColor());

        Drawable cartIcon = ContextCompat.getDrawable(mainActivity, R.drawable.shopping_cart);
        // wrap makes the icon tintable through DrawableCompat, and mutate gives it its own state,
        // so the tint does not change other users of the shared shopping_cart drawable.
        cartIcon = DrawableCompat.wrap(cartIcon);
        DrawableCompat.setTint(cartIcon.mutate(), appTheme.getNavbarTextColor());
        buyButtonImage.setImageDrawable(cartIcon);
    }

    @Override
    public void loadingStarted() {
    }

    @Override
    public void loadingFinished(boolean success, List<String> errors) {
        // Once the button is fully shown the retailers are known, so no further request is made;
        // until then every finished load fetches affiliates again.
        if (isBuyButtonShowing)
            return;

        loadAffiliates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen, for example after the buy screen reset the button, reuses the
        // retailers already fetched instead of making a new request.
        if (retailers != null && retailers.size() > 0) {
            showBuyButton();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Background
    protected void loadAffiliates() {
        try {
            // Blocking Retrofit call, made on the background thread, for the current organization
            // and this list's id.
            Response<List<SupplyListAffiliate>> response = apiClient.instance().getSupplyListAffiliates(
                organizationManager.getCurrentOrgId(),
                supplyList.getId()
            ).execute();

            // An unsuccessful response becomes an empty list, so the button stays hidden.
            retailers = response.isSuccessful() ? response.body() : new ArrayList<>();

            if (retailers.size() > 0) {
                showBuyButton();
            }
        } catch (Exception e) {
            // Network and parsing failures are only logged; retailers keeps its previous value and
            // no button is shown.
            e.printStackTrace();
        }
    }

    /**
     * Both checks compare exact positions, so a call made while an animation is running finds the
     * values changed and starts nothing; calls from onResume and loadAffiliates therefore do not
     * stack.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showBuyButton() {
        // No animations if we're paused.
        if (paused)
            return;

        // Shift the main list to make room for the buy button.
        if (supplyListView != null && supplyListView.getY() == 0) {
            // The list is shifted only while its Y is still 0, so a second call does not shift it
            // again once it has moved.
            AnimationHelper.move(supplyListView, 0, 190, true, null, 400);
        }

        // Slide the buy button in from its hidden start position.
        if (buyButton != null && buyButton.getTranslationY() == buyButtonStartY) {
            // Worked path: from -300 the button overshoots to 100 over 400 ms, decelerating, then
            // the second animation brings it back to 0, its laid-out position.
            buyButton.animate().translationY(100)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view may have been destroyed while the first leg ran, which clears
                        // buyButton to null.
                        if (buyButton != null) {
                            // Settle back to the resting position for a bounce effect.
                            buyButton.animate()
                                .setInterpolator(new AccelerateInterpolator())
                                .translationY(0)
                                .setListener(new AnimatorEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Marked as showing only when the button is at rest, so
                                        // loadingFinished keeps fetching affiliates until this
                                        // point.
                                        isBuyButtonShowing = true;
                                    }
                                })
                                .start();
                        }
                    }
                })
                .start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        // Asks the adapter for this position's view with the tapped row as convertView and toggles
        // the returned item; the adapter then rebuilds its checked ids and redraws the list.
        SupplyListItemView listView = (SupplyListItemView) supplyListItemAdapter.getView(position, convertView, parent);
        listView.toggleCheck();
        if (this.supplyListItemAdapter != null) {
            this.supplyListItemAdapter.reloadCheckedIds();
            this.supplyListItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter after the base teardown.
        super.onDestroy();
        if(this.supplyListItemAdapter != null) {
            this.supplyListItemAdapter.onDestroy();
        }
    }
}
