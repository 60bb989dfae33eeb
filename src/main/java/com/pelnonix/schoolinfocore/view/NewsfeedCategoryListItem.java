/*
 * One row of a newsfeed category subscription list, with a name and a toggle. bind fills the row
 * from a subscription and a listener. Flipping the toggle while it is shown stores the enabled or
 * disabled state for the current organization and category in preferences, then notifies the
 * listener. When a contact id is set and the category is not disabled, tapping the name posts an
 * event to open that contact's news for the category.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment_;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_newsfeedcategory)
public class NewsfeedCategoryListItem extends RelativeLayout {

    @ViewById
    protected TextView newsfeedCategoryName;

    @ViewById
    protected Switch newsfeedCategoryToggle;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Zero means no contact, and bind then leaves the name unclickable; setContactId must be
     * called before bind for the click to be wired.
     */
    protected int contactId;

    private NewsfeedCategorySubscription newsfeedCategory;
    private NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener listener;

    public NewsfeedCategorySubscription getNewsfeedCategory() {
        return newsfeedCategory;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    @CheckedChange(R.id.newsfeedCategoryToggle)
    protected void newsfeedCategoryToggleClick() {
        // bind sets the listener before calling setChecked, so that programmatic change also
        // reaches this handler; changes are written to preferences only while the toggle is shown.
        if (this.listener != null && this.newsfeedCategoryToggle.isShown()) {
            if (this.newsfeedCategoryToggle.isChecked()) {
                this.preferencesManager.enableNewsfeedCategory(this.organizationManager.getCurrentOrgId(),
                        this.newsfeedCategory.getId());
            } else {
                this.preferencesManager.disableNewsfeedCategory(this.organizationManager.getCurrentOrgId(),
                        this.newsfeedCategory.getId());
            }
            // The listener receives the category id and the new checked state after the preference
            // has been written.
            this.listener.subscriptionChanged(this.newsfeedCategory.getId(), this.newsfeedCategoryToggle.isChecked());
        }
    }

    public NewsfeedCategoryListItem(Context context) {
        super(context);
    }

    public void bind(NewsfeedCategorySubscription newsfeedCategory,
            NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener listener) {
        // Listener and category are stored before setChecked below, because that call can fire the
        // checked-change handler, which reads both.
        this.listener = listener;
        this.newsfeedCategory = newsfeedCategory;
        this.newsfeedCategoryName.setText(newsfeedCategory.getName());
        this.newsfeedCategoryToggle.setChecked(newsfeedCategory.isSubscribed());
        this.newsfeedCategoryToggle.setEnabled(!newsfeedCategory.isDisabled());

        // Example: with contactId 12 and an enabled category, tapping the name opens the contact
        // news fragment; with contactId 0 or a disabled category, the click is cleared.
        if (contactId != 0 && !newsfeedCategory.isDisabled()) {
            // Category id and name are captured at bind time, while contactId is read from the
            // field when the click happens.
            int categoryId = newsfeedCategory.getId();
            String categoryName = newsfeedCategory.getName();

            this.newsfeedCategoryName.setOnClickListener(v -> {
                ContactNewsFragment fragment = ContactNewsFragment_.builder()
                        .contactId(contactId)
                        .categoryId(categoryId)
                        .title(categoryName)
                        .build();
                Bus.post(new OpenFragmentEvent(fragment, true));
            });
        } else {
            this.newsfeedCategoryName.setOnClickListener(null);
            // Passing a null listener does not reset clickability, so it is cleared explicitly;
            // otherwise the name would stay clickable from an earlier bind.
            this.newsfeedCategoryName.setClickable(false);
        }
    }
}
