/*
 * Manages a navigation menu list shown as a pane of a DrawerLayout. The host must be a
 * MainActivity that implements NavigationDrawerCallbacks, and onAttach enforces this. Once the
 * views exist, the menu is filled from the organization's app settings, the action bar is themed
 * and a version footer is added. setup(fragmentId, drawer) must be called before the drawer can be
 * opened, closed, toggled or used for selection; until then those calls return early. Taps,
 * keyboard focus moves and saved state all share currentSelectedPosition, and selectItem reports
 * the chosen DrawerItem to the host.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.MenuAdapter;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.event.NavigationDrawerOpenedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.AppSystemFunctionUtils;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.HeaderListView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 *
 */
@EFragment(R.layout.fragment_navigation_drawer)
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Set in onAttach and cleared in onDetach; selectItem skips the callback while it is null.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Remains null until setup is called, so every drawer operation checks it first.
     */
    private DrawerLayout drawer;
    /**
     * The drawer pane inside the activity, passed to the open, close and isDrawerOpen calls.
     */
    private View fragmentContainerView;
    @Bean
    public MenuAdapter menuAdapter;
    /**
     * Assigned by a direct cast in onAttach, so a host that is not a MainActivity fails there with
     * a ClassCastException.
     */
    MainActivity activity;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected OrganizationManager organizationManager;
    @ViewById(R.id.navigationFragmentListView)
    protected HeaderListView menuListView;
    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * Position 0 is never kept as a focus target: onDrawerOpened and adjustFocus move it to 1.
     */
    int currentSelectedPosition = 0;

    public boolean isDrawerOpen() {
        return drawer != null && drawer.isDrawerOpen(fragmentContainerView);
    }

    /**
     * REUSE runs the method directly when already on the UI thread and posts it otherwise. Locked
     * closed means the user cannot swipe the drawer open.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void disableDrawer() {
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void enableDrawer() {
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void toggleDrawer() {
        if (drawer == null) return;
        if (drawer.isDrawerOpen(fragmentContainerView)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Disables both the list and the drawer together. selectItem turns them off while a choice is
     * being handled, and openDrawer and closeDrawer turn them back on.
     */
    public void setDrawerItemsEnabled(boolean enable) {
        if (menuListView != null) {
            menuListView.setEnabled(enable);
        }
        if (drawer != null) {
            drawer.setEnabled(enable);
        }
    }

    public void closeDrawer() {
        if (drawer == null) return;

        drawer.closeDrawer(fragmentContainerView);
        setDrawerItemsEnabled(true);
    }

    public void openDrawer() {
        if (drawer == null) return;

        drawer.openDrawer(fragmentContainerView);
        setDrawerItemsEnabled(true);
    }

    /**
     * Repeats the selection of currentSelectedPosition, for example a position restored from saved
     * state.
     */
    public void executeSelected() {
        selectItem(currentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the selection after recreation; without saved state the default of 0 stays.
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, currentSelectedPosition);
        }
        setHasOptionsMenu(true);
    }

    /**
     * Returns null for adapter entries that are not DrawerItems, and selectItem then does nothing.
     */
    public DrawerItem getItem(int position) {
        Object object = menuAdapter.getItem(position);
        if (object instanceof DrawerItem) {
            return (DrawerItem) object;
        }
        return null;
    }

    @AfterViews
    protected void afterViewsNavigationDrawerFragment() {

        // A visible selector is used only with a hardware keyboard, where a highlight shows the
        // focused row; touch input gets a transparent one.
        if (Utils.isHardwareKeyboard(this.getContext())) {
            menuListView.setSelector(R.color.menu_list_selector);
        } else {
            menuListView.setSelector(android.R.color.transparent);
        }

        menuListView.setItemsCanFocus(false);
        // The click first animates the row; the selection runs from the animation callback.
        menuListView.setOnItemClickListener((parent, view, position, id) ->
                AnimationHelper.animateClick(view, () -> selectItem(position)));
        menuListView.setAdapter(menuAdapter);
        menuListView.setItemChecked(currentSelectedPosition, true);
        menuListView.setSelection(currentSelectedPosition);

        // Fills the menu from the organization's settings, then redraws the rows already on
        // screen.
        menuAdapter.setupMenu(organizationManager.getAppSettings());
        menuListView.invalidateViews();

        AppTheme theme = organizationManager.getAppTheme();

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Spannable text = new SpannableString(actionBar.getTitle());
            // Colors the whole title with the navbar text color; INCLUSIVE_INCLUSIVE makes text
            // inserted at either end take the color too.
            text.setSpan(new ForegroundColorSpan(theme.getNavbarTextColor()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(text);
            final GradientDrawable colorDrawable = new GradientDrawable();
            colorDrawable.setColor(theme.getNavbarColor());
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        appThemeService.setMenuBackground(menuListView);

        TextView versionInfoView = new TextView(activity);
        versionInfoView.setPadding(0, DisplayUtils.dpToPx(10, activity), 0, DisplayUtils.dpToPx(5, activity));
        versionInfoView.setTextSize(10.0f);
        versionInfoView.setGravity(Gravity.CENTER);
        versionInfoView.setTextColor(appThemeService.getCurrentAppTheme().getMenuTextColor());
        versionInfoView.setAlpha(0.5f);
        // Footer label built from fixed values; it is added below every menu row.
        versionInfoView.setText(String.format("v%s (%d)", "6.9.1", 660400));
        menuListView.addFooterView(versionInfoView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = ((MainActivity) context);

        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public void setup(int fragmentId, DrawerLayout drawer) {
        // fragmentId must identify the drawer pane inside the given DrawerLayout, because this
        // view is the one opened and closed.
        fragmentContainerView = activity.findViewById(fragmentId);
        this.drawer = drawer;

        this.drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // An offset of 1 means fully open, and the event is posted every time a slide
                // callback reports that value.
                if (slideOffset == 1) {
                    Bus.post(new NavigationDrawerOpenedEvent());
                }
            }
        });
        drawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Both zero arguments are the content-description string resources for the open and close
        // states.
        drawerToggle = new ActionBarDrawerToggle(activity, this.drawer, R.drawable.baseline_menu_white_48, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) return;
                activity.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Utils.hideKeyboard(activity);

                // Stops once the fragment is detached, since the steps below use the activity and
                // the menu list.
                if (!isAdded()) return;

                // select the first item
                if (currentSelectedPosition == 0) {
                    currentSelectedPosition = 1;
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            menuListView.setSelectionFromTop(currentSelectedPosition, menuListView.getHeight() / 2), 0);
                }

                activity.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                // Switching focusability off and back on before requestFocus lets the list take
                // focus again each time the drawer opens.
                menuListView.setFocusable(false);
                menuListView.setFocusableInTouchMode(false);
                menuListView.setFocusable(true);
                menuListView.setFocusableInTouchMode(true);
                menuListView.requestFocus();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Rows are enabled only when the drawer rests fully open (1) or fully closed (0);
                // at a mid-slide offset such as 0.4 they are disabled.
                setDrawerItemsEnabled(slideOffset == 1 || slideOffset == 0);
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // syncState is posted so it runs after the drawer's current state has been applied.
        this.drawer.post(() -> drawerToggle.syncState());

        this.drawer.setDrawerListener(drawerToggle);
        // The drawer starts locked closed and stays that way until enableDrawer is called.
        disableDrawer();
    }

    private void selectItem(int position) {
        // The position is stored even before setup, so a later executeSelected uses it.
        currentSelectedPosition = position;
        if (drawer == null) {
            return;
        }
        DrawerItem menuItem = getItem(position);
        if (callbacks != null && menuItem != null) {
            // Rows are disabled only for offline-capable functions or when a network is available;
            // in every case the host callback still receives the item.
            if (AppSystemFunctionUtils.isOfflineFunction(menuItem.getAppFunction())
                || networkCheckerService.hasNetwork()) {
                setDrawerItemsEnabled(false);
            }
            callbacks.onNavigationDrawerItemSelected(menuItem.getAppFunction(), menuItem.getUrl(), menuItem.getLabel(), menuItem.isOpenInBrowser(), menuItem.getItemId());
        }
    }

    public void adjustFocus(boolean down) {
        if (menuListView == null) {
            return;
        }

        // Starts from the list's own selection; 0 is moved to 1 and centered, with no further
        // step.
        currentSelectedPosition = menuListView.getSelectedItemPosition();
        if (currentSelectedPosition == 0) {
            currentSelectedPosition = 1;
            menuListView.setSelectionFromTop(currentSelectedPosition, menuListView.getHeight() / 2);
            return;
        }

        int itemViewType = menuAdapter.getItemViewType(currentSelectedPosition);
        // Moves only when the current row's view type is 0; for example, selection 3 with
        // down=true becomes 4 and is centered at half the list height.
        if (itemViewType == 0) {
            currentSelectedPosition += (down ? 1 : -1);
            menuListView.setSelectionFromTop(currentSelectedPosition, menuListView.getHeight() / 2);
        }
    }

    public View getMenuItemViewAtPosition(int position) {
        if (menuListView == null) {
            return null;
        }

        // Converts an adapter position to a child index: position 7 with first visible 5 gives
        // child 2. Positions that are not on screen yield null.
        return menuListView.getChildAt(position - menuListView.getFirstVisiblePosition());
    }

    @Override
    public void onStart() {
        // The list is visible only between onStart and onStop.
        if (menuListView != null) {
            menuListView.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (menuListView != null) {
            menuListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The drawer toggle handles the home button first; only unhandled items fall through to
        // the superclass.
        return drawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    @AfterInject
    protected void afterInjectNavigationDrawerFragment() {

    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(AppSystemFunction function, String url, String label, boolean openInBrowser, int id);
    }
}
