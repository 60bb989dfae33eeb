package com.pelnonix.schoolinfocore.model.dto;

import java.util.List;

/**
 * Alert subscriptions of this device: the organization's newsfeed categories, the categories of
 * each contact, and the ids of the categories the device is subscribed to.
 */
public class MyAlerts {
    private List<NewsfeedCategorySubscription> organizationCategories;
    private List<ContactNewsfeedCategorySubscription> contactCategories;
    private List<Integer> subscribedCategoryIds;

    public List<NewsfeedCategorySubscription> getOrganizationCategories() {
        return organizationCategories;
    }

    public List<ContactNewsfeedCategorySubscription> getContactCategories() {
        return contactCategories;
    }

    public List<Integer> getSubscribedCategoryIds() {
        return subscribedCategoryIds;
    }
}
