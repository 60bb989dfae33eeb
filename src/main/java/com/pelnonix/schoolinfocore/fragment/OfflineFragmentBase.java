/*
 * Shows adapter content in a RecyclerView with an optional search filter, an empty-state message
 * and a sponsor banner, all driven by bus events. After views are bound,
 * afterViewsOfflineFragmentBase themes the filter and list and loads a sponsor. Subclasses then
 * pass their adapter to enableFilter, which shows the search box only when the adapter holds ten
 * or more items and sends each query change to the adapter's filter. NoContentEvent and
 * GotContentEvent swap between the empty message and the list, keyboard events toggle the banner,
 * and a touch outside the search box drops its focus. The fragment is on the bus from onAttach
 * until onDestroy, so handlers can run after the views are gone, which is why view work checks for
 * null and for paused.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SiaCellAdapter;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.GotContentEvent;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.event.NoContentEvent;
import com.pelnonix.schoolinfocore.event.TouchOutsideOfEditTextEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

@EFragment(R.layout.fragment_generic_list)
public class OfflineFragmentBase extends ContentFragmentBase {
    private final boolean pullToRefreshEnabled = false;

    @ViewById(R.id.genericListViewFilter)
    protected SearchView filterText;
    @ViewById(R.id.genericListViewFilterContainer)
    protected SiaShadowLayout filterContainer;
    @ViewById(R.id.emptyMessageHolder)
    protected SiaShadowLayout emptyMessageHolder;
    @ViewById(R.id.emptyMessage)
    protected TextView emptyMessage;
    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;
    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.randomSponsorBannerView)
    protected RandomSponsorBannerView randomSponsorBannerView;

    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected OrganizationManager organizationManager;


    /**
     * Set only by enableFilter and null until a subclass supplies an adapter; onResume uses it to
     * run enableFilter again.
     */
    private SiaCellAdapter siaCellAdapter;

    /**
     * Last query typed into the search box. It starts empty, so the first enableFilter restores
     * nothing; later calls put it back into the box and reapply it.
     */
    private String currentFilter = "";
    /**
     * True only when the latest enableFilter counted ten or more items. It decides whether
     * hideEmptyMessage shows the filter again and whether outside touches are handled.
     */
    private boolean isFilterEnabled;


    /**
     * A missing sponsor always hides the banner whatever forceShow is; otherwise the banner is
     * shown exactly when forceShow is true. The keyboard handler passes the inverse of keyboard
     * visibility, so the banner hides while the keyboard is up.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void setSponsorVisibility(boolean forceShow) {
        if (randomSponsorBannerView != null && !paused) {
            if (randomSponsorBannerView.getSponsor() == null) {
                randomSponsorBannerView.hide();
                return;
            }
            if (forceShow) {
                randomSponsorBannerView.show();
            } else {
                randomSponsorBannerView.hide();
            }
        }
    }

    /**
     * Sets the banner's hidden flag as well as hiding it now, unlike setSponsorVisibility, which
     * only calls hide().
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void forceHideSponsor() {
        if (randomSponsorBannerView != null && !paused) {
            randomSponsorBannerView.setHidden(true);
            randomSponsorBannerView.hide();
        }
    }

    /**
     * The subclass runs this after afterViewsContentFragmentBase, once every view field is bound.
     * A divider is added only when the theme defines a separator colour. Swipe-to-refresh is
     * switched off here, so the layout never starts a refresh gesture.
     */
    @AfterViews
    protected void afterViewsOfflineFragmentBase() {
        appThemeService.setTheme(filterContainer);
        if (organizationManager.getAppTheme().getListSeparatorColor() != null) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mainActivity, organizationManager.getAppTheme().getListSeparatorColor()));
        }
        appThemeService.setThemeForSearchView(filterText);
        // Gives initial focus to the list rather than to the search box.
        recyclerView.requestFocus();

        refreshLayout.setEnabled(false);

        randomSponsorBannerView.loadNextSponsor();
    }

    /**
     * With no adapter it only stops the spinner. With a network it first clears the query and
     * search focus, so new content is not filtered by old text, then asks the adapter to check for
     * new content. Without a network it stops the spinner and shows a long snackbar.
     */
    private void onRefreshLayoutRefresh() {
        if (siaCellAdapter == null && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        } else {
            if (networkCheckerService.hasNetwork()) {
                if (filterText != null) {
                    filterText.setQuery("", false);
                    clearSearchFocus();
                }
                siaCellAdapter.checkForNewContent();
            } else if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                Snackbar.make(refreshLayout, R.string.no_network_error_message, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores the adapter and counts its items, with a null adapter counting as zero. Example: 9
     * items leaves the filter disabled and the container's visibility unchanged. 10 items shows
     * the container, expands the search view and sets its hint. If currentFilter is not empty it
     * goes back into the box without submitting and is reapplied, so a resumed fragment keeps its
     * filtered list.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void enableFilter(SiaCellAdapter siaCellAdapter) {
        if (filterContainer == null || filterText == null)
            return;

        this.siaCellAdapter = siaCellAdapter;
        int count = this.siaCellAdapter == null ? 0 : this.siaCellAdapter.countAllItems();

        if (count < 10) {
            isFilterEnabled = false;
        } else {
            isFilterEnabled = true;
            filterContainer.setVisibility(View.VISIBLE);
            filterText.setActivated(true);
            filterText.onActionViewExpanded();
            filterText.setQueryHint(getString(R.string.search));
            filterText.setFocusable(true);
            filterText.setIconified(false);
            if (!StringUtils.isNullOrEmpty(currentFilter)) {
                filterText.setQuery(currentFilter, false);
                refreshAdapterFilter(currentFilter);
            }

            // Gaining focus opens the keyboard. Losing it clears focus and closes the keyboard.
            filterText.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
                if (filterText == null)
                    return;
                if (hasFocus) {
                    Utils.showKeyboard(mainActivity, v);
                } else {
                    clearSearchFocus();
                    Utils.hideKeyboard(mainActivity);
                }
            });

            // Submit only drops focus. Every text change is stored and filters the adapter at
            // once. Both return true to mark the event as handled.
            filterText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    clearSearchFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    currentFilter = newText;
                    refreshAdapterFilter(currentFilter);
                    return true;
                }
            });

            // Moves focus off the freshly expanded search view so that enabling the filter does
            // not leave it focused.
            clearSearchFocus();
        }
    }

    /**
     * Hands focus to the filter container after clearing it from the search view. Skipped once the
     * views are released.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void clearSearchFocus() {
        if (filterText == null || filterContainer == null)
            return;
        filterText.clearFocus();
        filterContainer.requestFocus();
    }

    /**
     * Ignored while paused. A change typed meanwhile is still stored in currentFilter, and the
     * enableFilter call in onResume reapplies it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void refreshAdapterFilter(CharSequence newText) {
        if (paused)
            return;
        if (siaCellAdapter != null) {
            siaCellAdapter.getFilter().filter(newText);
        }
    }

    /**
     * Running enableFilter again checks the ten-item threshold against the current item count and
     * restores the stored query.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (siaCellAdapter != null) {
            enableFilter(siaCellAdapter);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        Bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.unregister(this);
    }

    /**
     * Handled only while the filter is enabled. The touch point is tested against the search box's
     * on-screen rectangle; a touch inside it leaves focus alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTouchOutsideOfEditText(TouchOutsideOfEditTextEvent event) {
        if (isFilterEnabled && filterText != null) {
            Rect rect = new Rect();
            filterText.getGlobalVisibleRect(rect);
            if (!rect.contains(event.getX(), event.getY())) {
                clearSearchFocus();
                Utils.hideKeyboard(mainActivity);
            }
        }
    }

    /**
     * These subscribers set no thread mode, so they run on the posting thread; showEmptyMessage
     * and hideEmptyMessage are moved to the main thread by the subclass. A progress-hide intent is
     * also broadcast.
     */
    @Subscribe
    public void onNoContent(NoContentEvent event) {
        showEmptyMessage(event.getMessage());
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    @Subscribe
    public void onGotContent(GotContentEvent event) {
        hideEmptyMessage();
    }

    /**
     * Called with the inverse of the flag, so the banner can show only while the keyboard is
     * hidden.
     */
    @Subscribe
    public void onKeyboardVisibilityChanged(KeyboardVisibilityChangedEvent event) {
        setSponsorVisibility(!event.isVisible());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshed(ContentRefreshCompletedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
    }


    /**
     * Hides both the list and the filter. The text is set and the holder themed and shown only
     * when both message views still exist.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showEmptyMessage(String message) {
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (filterContainer != null)
            filterContainer.setVisibility(View.GONE);
        if (emptyMessage != null && emptyMessageHolder != null) {
            emptyMessage.setText(message);
            appThemeService.setTheme(emptyMessageHolder);
            emptyMessageHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The filter container comes back only when isFilterEnabled is set, so lists under ten items
     * stay without a search box.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void hideEmptyMessage() {
        if (emptyMessageHolder != null)
            emptyMessageHolder.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
        if (filterContainer != null && isFilterEnabled)
            filterContainer.setVisibility(View.VISIBLE);
    }
}
