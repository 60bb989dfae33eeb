package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelnonix.schoolinfocore.fragment.MenuPageFragment;
import com.pelnonix.schoolinfocore.fragment.MenuPageFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.util.GridMenuItemProvider;
import com.pelnonix.schoolinfocore.util.GridMenuItemProvider_;

import java.util.ArrayList;
import java.util.List;

public class MenuPagerAdapter extends FragmentStatePagerAdapter
{
    private List<MenuPageFragment> menuPages = new ArrayList<>();

    private GridMenuItemProvider gridMenuItemProvider;

    public MenuPagerAdapter(FragmentManager fragmentManager, AppSettings appSettings, Context context)
    {
        super(fragmentManager);

        gridMenuItemProvider = GridMenuItemProvider_.getInstance_(context);

        setup(appSettings);
    }

    public void setup(AppSettings appSettings)
    {
        List<DrawerItem> gridMenuItems = gridMenuItemProvider.getMenuItems(appSettings);
        // maxPages is the product of these two, so a 3x4 grid puts 12 items on a page.
        int gridMenuColumns = appSettings.getAppTheme().getGridMenuColumns();
        int gridMenuRows = appSettings.getAppTheme().getGridMenuRows();

        //For each page
        //Put the drawer items into separate lists
        //Create a MenuPageFragment and add drawer items
        //Add the MenuPageFragment to the adapter (which should return the page with that index)
        int maxPages = gridMenuColumns * gridMenuRows;

        // One buffer is reused for every page. Each full batch is copied out in addPage and then
        // cleared.
        List<DrawerItem> pageItems = new ArrayList<>();
        for(DrawerItem drawerItem : gridMenuItems)
        {
            pageItems.add(drawerItem);
            // If the product is zero or negative, this never matches, so every item falls through
            // to the single trailing page.
            if(pageItems.size() == maxPages)
            {
                //Add page to adapter
                //Clear and continue
                addPage(pageItems);
                pageItems.clear();
            }
        }

        //Last page might not be completely full, but still add it
        if(pageItems.size() > 0)
        {
            addPage(pageItems);
        }
    }

    private void addPage(List<DrawerItem> pageItems)
    {
        MenuPageFragment menuPage = MenuPageFragment_.builder().build();
        // A copy is needed because the buffer is cleared right after this call. Without it, every
        // page would share the same list.
        menuPage.setMenuItems(new ArrayList<>(pageItems)); //Make a copy of the list because we clear it

        menuPages.add(menuPage);
    }

    @Override
    public Fragment getItem(int i)
    {
        // Out-of-range indexes return null instead of throwing.
        if(menuPages == null || menuPages.size() < i + 1)
        {
            return null;
        }
        return menuPages.get(i);
    }

    @Override
    public int getCount()
    {
        if(menuPages == null)
        {
            return 0;
        }
        return menuPages.size();
    }
}
