/*
 * Card for one contact's newsfeed subscriptions: a SiaCell header at the top of the container plus
 * one ContactSubscriptionItemView per category, sorted by name. bind themes the shadow layout,
 * reuses the header made on the first bind, rebinds it to the item and rebuilds the category rows
 * from scratch. Tapping the header looks the contact up in the content manager's contacts. If
 * found, it pushes a ContactDetailsFragment onto the main activity's back stack; otherwise it
 * shows a no-info toast.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactDetailsFragment_;
import com.pelnonix.schoolinfocore.model.dto.ContactNewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.contact_subscription)
public class ContactSubscriptionListItemView extends LinearLayout {
    /**
     * Kept for building child views; captured from whichever constructor ran.
     */
    private Context context;

    @ViewById(R.id.contactSubscriptionContainer)
    protected LinearLayout container;
    @ViewById(R.id.subscriptionContainer)
    protected LinearLayout subscriptionContainer;
    @ViewById(R.id.subscriptionContainerShadow)
    protected SiaShadowLayout subscriptionContainerShadow;

    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected ContentManager contentManager;
    @Bean
    protected Toaster toaster;

    private int contactId;
    /**
     * Created on the first bind and kept, so rebinding updates the same header instead of stacking
     * new ones at index 0.
     */
    private SiaCell contactHeader;

    public ContactSubscriptionListItemView(Context context) {
        super(context);
        init(context);
    }

    public ContactSubscriptionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactSubscriptionListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    public void bind(ContactNewsfeedCategorySubscription item) {
        appThemeService.setTheme(subscriptionContainerShadow);

        this.contactId = item.getContactId();

        if (contactHeader == null) {
            contactHeader = SiaCell_.build(context);
            container.addView(contactHeader, 0);
        }

        item.bindToSIACell(contactHeader);
        contactHeader.onBindFinished(item);
        // The listener reads the contactId field at click time, so the header opens whichever
        // contact was bound last.
        contactHeader.setOnClickListener((o) -> {
            ContactDataNode contactDataNode = getContactById(contactId);
            if (contactDataNode != null) {
                ContactDetailsFragment fragment = ContactDetailsFragment_.builder().build();
                fragment.setContact(contactDataNode);

                // The context must be a MainActivity, since the cast is needed for its fragment
                // manager and its container view.
                MainActivity mainActivity = ((MainActivity) getContext());
                mainActivity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack("ContactSubscription_" + contactId)
                        .commit();
            } else {
                toaster.showToast(R.string.no_info_available);
            }
        });

        setupSubscriptions(item);
    }

    private ContactDataNode getContactById(int contactId) {
        // Passes false to getContacts and casts the matching node to ContactDataNode. The click
        // handler treats a null result as not found.
        return (ContactDataNode) DataNodeUtils.getDataNodeById(contentManager.getContacts(false), contactId);
    }

    private void setupSubscriptions(ContactNewsfeedCategorySubscription item) {
        // Clears the old rows first so each bind shows only the current item's categories.
        subscriptionContainer.removeAllViews();

        List<NewsfeedCategorySubscription> categories = item.getCategories();
        // Case-insensitive order, for example "art", "Biology", "chess". The sort acts on the list
        // returned by getCategories.
        Collections.sort(categories, (s1, s2) -> s1.getName().compareToIgnoreCase(s2.getName()));

        for (NewsfeedCategorySubscription category : categories) {
            ContactSubscriptionItemView view = ContactSubscriptionItemView_.build(context);
            view.bind(category, item.getContactId());

            subscriptionContainer.addView(view);
        }

        // Hides the rows container when the item has no categories, so the empty section takes no
        // space.
        int visibility = subscriptionContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE;
        subscriptionContainer.setVisibility(visibility);
    }
}
