/*
 * Row for one newsfeed category of a contact, showing the category name, a themed view button and
 * a subscription switch. Each bind replaces both click listeners, which capture the contact id and
 * this row's category id. A view-button press posts an OpenFragmentEvent carrying a
 * ContactNewsFragment for that contact and category. A switch press posts
 * ContactSubscriptionChangedEvent with the switch's new checked state. Nothing is saved here; bus
 * listeners act on the events.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ContactSubscriptionChangedEvent;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactNewsFragment_;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategorySubscription;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.ImageUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.contact_subscription_item)
public class ContactSubscriptionItemView extends LinearLayout {
    @ViewById(R.id.contactSubscriptionName)
    protected TextView name;
    @ViewById(R.id.contactSubscriptionViewButton)
    protected ImageButton viewButton;
    @ViewById(R.id.contactSubscriptionSwitch)
    protected Switch subscriptionSwitch;

    @Bean
    protected AppThemeService appThemeService;

    /**
     * Set in bind and read by both listeners when they fire.
     */
    private int categoryId;

    public TextView getName() {
        return name;
    }

    public Switch getSubscriptionSwitch() {
        return subscriptionSwitch;
    }

    public ContactSubscriptionItemView(Context context) {
        super(context);
    }

    public ContactSubscriptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactSubscriptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(NewsfeedCategorySubscription subscription, int contactId) {
        categoryId = subscription.getId();

        name.setText(subscription.getName());

        Drawable viewIcon = ContextCompat.getDrawable(getContext(), R.drawable.baseline_visibility_black_36);
        // The icon is tinted with the current theme's button color on every bind, so a theme
        // change shows up on the next bind.
        ImageUtils.setColorFilter(viewIcon, appThemeService.getCurrentAppTheme().getButtonColor());

        viewButton.setImageDrawable(viewIcon);
        viewButton.setOnClickListener((o) -> {
            ContactNewsFragment fragment = ContactNewsFragment_
                    .builder()
                    .contactId(contactId)
                    .categoryId(categoryId)
                    .title(subscription.getName())
                    .build();
            Bus.post(new OpenFragmentEvent(fragment, true));
        });

        subscriptionSwitch.setChecked(subscription.isSubscribed());
        // A click listener rather than a checked-change listener, so the setChecked call above
        // posts no event. The state read here is the one after the user's toggle.
        subscriptionSwitch.setOnClickListener((o) -> {
            Bus.post(new ContactSubscriptionChangedEvent(categoryId, subscriptionSwitch.isChecked()));
        });
    }
}
