package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelnonix.schoolinfocore.model.dto.ContactNewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionListItemView;
import com.pelnonix.schoolinfocore.view.ContactSubscriptionListItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The contacts whose newsfeed categories the device can subscribe to, one card per contact with a
 * switch per category. The search filter matches contact and category names.
 */
@EBean
public class ContactSubscriptionAdapter extends BaseAdapter implements Filterable {

    @RootContext
    protected Context context;

    /**
     * Every contact from the last alert settings; the filter works on this list.
     */
    private List<ContactNewsfeedCategorySubscription> items = new ArrayList<>();

    private List<ContactNewsfeedCategorySubscription> filteredItems = new ArrayList<>();

    private String currentFilterText = "";

    private final Filter filter = new ContactFilter();

    /**
     * Shows the contacts of the given settings; null keeps the ones shown. The current search text
     * is applied to the new contacts.
     */
    public void setMyAlerts(MyAlerts myAlerts) {
        if (myAlerts == null) {
            return;
        }

        items = myAlerts.getContactCategories() == null ? new ArrayList<>() : new ArrayList<>(myAlerts.getContactCategories());
        filteredItems = applyFilter(items, currentFilterText);
        notifyDataSetChanged();
    }

    /**
     * Mirrors a switch change into the category of every contact that has it, so every card shows
     * the same state for one category.
     */
    public void subscriptionChanged(int categoryId, boolean subscribed) {
        for (ContactNewsfeedCategorySubscription contact : items) {
            if (contact.getCategories() == null) {
                continue;
            }
            for (NewsfeedCategorySubscription category : contact.getCategories()) {
                if (category.getId() == categoryId) {
                    category.setSubscribed(subscribed);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Turns every category switch on or off, as when alerts as a whole are switched off.
     */
    public void setAllEnabled(boolean enabled) {
        for (ContactNewsfeedCategorySubscription contact : items) {
            if (contact.getCategories() == null) {
                continue;
            }
            for (NewsfeedCategorySubscription category : contact.getCategories()) {
                category.setSubscribed(enabled);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public ContactNewsfeedCategorySubscription getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactSubscriptionListItemView itemView;
        if (convertView instanceof ContactSubscriptionListItemView) {
            itemView = (ContactSubscriptionListItemView) convertView;
        } else {
            itemView = ContactSubscriptionListItemView_.build(context);
        }

        itemView.bind(getItem(position));
        return itemView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private static List<ContactNewsfeedCategorySubscription> applyFilter(List<ContactNewsfeedCategorySubscription> source, String filterText) {
        if (StringUtils.isNullOrEmpty(filterText)) {
            return new ArrayList<>(source);
        }

        List<ContactNewsfeedCategorySubscription> result = new ArrayList<>();
        for (ContactNewsfeedCategorySubscription contact : source) {
            if (contact.matchesFilter(filterText)) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * Matching uses the lowercased, trimmed text.
     */
    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString().toLowerCase().trim();
            List<ContactNewsfeedCategorySubscription> result = applyFilter(new ArrayList<>(items), text);

            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            filterResults.count = result.size();
            // Kept so that settings loaded later are filtered by the same text.
            currentFilterText = text;
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filtered again against the current contacts, which may have been replaced meanwhile.
            currentFilterText = constraint == null ? "" : constraint.toString().toLowerCase().trim();
            filteredItems = applyFilter(items, currentFilterText);
            notifyDataSetChanged();
        }
    }
}
