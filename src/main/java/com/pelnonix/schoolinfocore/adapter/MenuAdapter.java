/*
 * Builds a sectioned drawer menu from app settings. setupMenu asks the menu provider for sections,
 * gives each section its own item adapter holding that section's items, and adds it under the
 * section's title using the inherited context.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.DrawerItemSection;
import com.pelnonix.schoolinfocore.util.MenuProvider;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class MenuAdapter extends SeparatedListAdapter{

    @Bean
    protected MenuProvider menuProvider;

    public void setupMenu(AppSettings appSettings)
    {
        for(DrawerItemSection section : menuProvider.getMenuSections(appSettings, true))
        {
            MenuItemAdapter sectionAdapter = MenuItemAdapter_.getInstance_(context);
            sectionAdapter.setItems(section.getItems());

            addSection(section.getTitle(), sectionAdapter);
        }
    }
}
