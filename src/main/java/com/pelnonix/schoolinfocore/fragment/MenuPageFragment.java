/*
 * Shows one page of navigation items in a grid sized by the organization's app theme, and forwards
 * taps to MainActivity. onAttach keeps the host activity, which is used for dp conversion and
 * navigation. setMenuItems must be called before the views are bound, because
 * afterViewsMenuPageFragment passes the list to a new adapter only once.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.MenuPageAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.widget.SiaFitGridView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_menu_page)
public class MenuPageFragment extends Fragment {

    @ViewById(R.id.menuPageGrid)
    protected SiaFitGridView grid;

    @Bean
    protected OrganizationManager organizationManager;

    private MainActivity mainActivity;
    private MenuPageAdapter menuPageAdapter;
    private List<DrawerItem> menuItems;

    /**
     * Only stores the list. It reaches the grid in afterViewsMenuPageFragment, so a call after the
     * views are bound leaves the shown page unchanged.
     */
    public void setMenuItems(List<DrawerItem> menuItems) {
        this.menuItems = menuItems;
    }
    
    @AfterViews
    protected void afterViewsMenuPageFragment() {
        
        menuPageAdapter = new MenuPageAdapter(getContext());
        menuPageAdapter.setMenuItems(menuItems);
        
        AppTheme appTheme = organizationManager.getAppTheme();
        // Columns, rows and spacing come from the current AppTheme. Spacing is converted from dp
        // to pixels with mainActivity, which onAttach sets before the views exist.
        grid.setColumns(appTheme.getGridMenuColumns());
        grid.setRows(appTheme.getGridMenuRows());
        grid.setSpacing(DisplayUtils.dpToPx(appTheme.getGridMenuSpacing(), mainActivity));
        grid.setSiaGridAdapter(menuPageAdapter);
        // update is called after the size, spacing and adapter are all set, so the grid lays out
        // with the final values.
        grid.update();

        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position is mapped back to its DrawerItem through the adapter. The item's
            // function, URL, label, browser flag and id then go to MainActivity's drawer
            // navigation.
            DrawerItem item = menuPageAdapter.getItem(position);
            mainActivity.onNavigationDrawerItemSelected(item.getAppFunction(), item.getUrl(), item.getLabel(), item.isOpenInBrowser(),
                    item.getItemId());
        });
        
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a MainActivity.
        mainActivity = (MainActivity)context;
    }
}
