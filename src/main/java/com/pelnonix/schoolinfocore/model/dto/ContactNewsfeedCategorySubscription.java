/*
 * Holds one contact's newsfeed categories and shows the contact as a list cell. bindToSIACell puts
 * the contact's picture, when there is one, and the contact's name into the cell. matchesFilter
 * tests the filter against the contact name first, then against each category name.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * The newsfeed categories of one contact, with the contact shown as the list header.
 */
public class ContactNewsfeedCategorySubscription implements ISiaCellModel {
    private int contactId;
    private String contactName;
    private String contactImage;
    private List<NewsfeedCategorySubscription> categories;

    public int getContactId() {
        return contactId;
    }

    public List<NewsfeedCategorySubscription> getCategories() {
        return categories;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        // A null or empty image id sets no left image.
        if (!StringUtils.isNullOrEmpty(contactImage))
            cell.setLeftImage(UrlUtils.getFileResourceUrl(contactImage));
        cell.setCenterText(contactName, 1);
    }

    /**
     * Matches the contact name or any category name.
     */
    @Override
    public boolean matchesFilter(String filter) {
        // Null names are skipped, never matched. For the filter "math", a category named "Math
        // Club" matches once it is lowercased, and the loop returns at the first hit.
        if (contactName != null && contactName.toLowerCase().contains(filter))
            return true;
        if (categories != null)
            for (NewsfeedCategorySubscription category : categories)
                if (category.getName() != null && category.getName().toLowerCase().contains(filter))
                    return true;
        return false;
    }
}
