package com.pelnonix.schoolinfocore.util;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.model.local.DrawerItemSection;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

@EBean
public class GridMenuItemProvider {

    @Bean
    protected MenuProvider menuProvider;

    /**
     * The drawer's items as one flat list for the home grid, in drawer order. The grid is the home
     * screen, so no Home item (and with it no portal exit item) is added.
     */
    public List<DrawerItem> getMenuItems(AppSettings appSettings) {
        List<DrawerItem> items = new ArrayList<>();
        for (DrawerItemSection section : menuProvider.getMenuSections(appSettings, false)) {
            if (section.getItems() != null) {
                items.addAll(section.getItems());
            }
        }
        return items;
    }
}
