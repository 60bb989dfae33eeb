package com.pelnonix.schoolinfocore.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.model.dto.ContactNewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem;
import com.pelnonix.schoolinfocore.view.NewsfeedCategoryListItem_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * The newsfeed categories of one contact, with a subscription switch each, on the contact's
 * details. Tapping a category's name opens the contact's news in that category.
 */
@EBean
public class ContactNewsfeedCategorySubscriptionAdapter extends NewsfeedCategorySubscriptionAdapter {

    private int contactId;

    private List<NewsfeedCategorySubscription> categories = new ArrayList<>();

    /**
     * Set before the alert settings, so the contact's categories can be picked from them.
     */
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * Takes the categories of this contact from the settings; the organization's own categories
     * are not shown. Null keeps the categories shown.
     */
    @Override
    public void setMyAlerts(MyAlerts myAlerts) {
        if (myAlerts == null) {
            return;
        }

        this.myAlerts = myAlerts;
        categories = new ArrayList<>();

        if (myAlerts.getContactCategories() != null) {
            for (ContactNewsfeedCategorySubscription contact : myAlerts.getContactCategories()) {
                if (contact.getContactId() == contactId && contact.getCategories() != null) {
                    categories.addAll(contact.getCategories());
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public NewsfeedCategorySubscription getItem(int position) {
        return categories.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsfeedCategoryListItem rootView;
        if (convertView instanceof NewsfeedCategoryListItem) {
            rootView = (NewsfeedCategoryListItem) convertView;
        } else {
            rootView = NewsfeedCategoryListItem_.build(context);
        }

        // The contact id makes the category name open this contact's news.
        rootView.setContactId(contactId);
        rootView.bind(getItem(position), subscriptionChangedListener);
        return rootView;
    }
}
