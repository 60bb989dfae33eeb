/*
 * Country, state or organization shown as a selector cell with an optional picture, its name and a
 * navigation arrow; matchesFilter tests the lowercased name against the filter.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A country, state or organization in the portal's organization selector.
 */
public class PortalOrganizationSelectorListItem implements ISiaCellModel {
    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        // image is passed to UrlUtils.getFileResourceUrl to build the picture URL; a null or empty
        // value skips the picture.
        if (!StringUtils.isNullOrEmpty(image))
            cell.setLeftImage(UrlUtils.getFileResourceUrl(image));
        cell.setCenterText(name);
        cell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        return name != null && name.toLowerCase().contains(filter);
    }
}
