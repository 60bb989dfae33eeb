package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.SupplyListItem;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Row of a supply list (layout item_supply_list_item): a check box, the item's name and quantity,
 * its description and, when it has one, its picture. The user ticks off what is already bought;
 * the ticks are kept on the device per supply list.
 */
public class SupplyListItemView extends LinearLayout {

    private static final String PREFERENCES_NAME = "supply_list_checked_items";
    private static final String KEY_PREFIX = "supplyList_";

    private final CheckBox checkBox;
    private final TextView name;
    private final TextView description;
    private final ImageView image;

    private SupplyListItem item;
    private int supplyListId;

    public SupplyListItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_supply_list_item, this, true);
        checkBox = findViewById(R.id.supplyListItemCheck);
        name = findViewById(R.id.supplyListItemName);
        description = findViewById(R.id.supplyListItemDescription);
        image = findViewById(R.id.supplyListItemImage);

        // The row takes the taps; the check box only shows the state.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        AppTheme appTheme = AppThemeService_.getInstance_(context).getCurrentAppTheme();
        name.setTextColor(appTheme.getTextColor());
        description.setTextColor(appTheme.getTextColor());
    }

    public void bind(SupplyListItem item, int supplyListId, boolean checked) {
        this.item = item;
        this.supplyListId = supplyListId;

        checkBox.setChecked(checked);

        // A quantity above one is shown in front of the name, for example "2 x Glue sticks".
        String title = item.getQuantity() > 1 ? item.getQuantity() + " x " + item.getName() : item.getName();
        name.setText(title);

        if (StringUtils.isNullOrEmpty(item.getDescription())) {
            description.setVisibility(GONE);
        } else {
            description.setVisibility(VISIBLE);
            description.setText(item.getDescription());
        }

        if (StringUtils.isNullOrEmpty(item.getImageUrl())) {
            image.setVisibility(GONE);
        } else {
            image.setVisibility(VISIBLE);
            SiaGlide.load(getContext(), image, UrlUtils.getFileResourceUrl(item.getImageUrl()));
        }
    }

    /**
     * Ticks the item off or back on and stores the change.
     */
    public void toggleCheck() {
        if (item == null) {
            return;
        }

        boolean checked = !checkBox.isChecked();
        checkBox.setChecked(checked);

        Set<String> checkedIds = getCheckedItemIds(getContext(), supplyListId);
        if (checked) {
            checkedIds.add(String.valueOf(item.getId()));
        } else {
            checkedIds.remove(String.valueOf(item.getId()));
        }
        preferences(getContext()).edit().putStringSet(KEY_PREFIX + supplyListId, checkedIds).apply();
    }

    /**
     * The ids of the items ticked off in one supply list. The set is a copy and may be changed.
     */
    public static Set<String> getCheckedItemIds(Context context, int supplyListId) {
        return new HashSet<>(preferences(context).getStringSet(KEY_PREFIX + supplyListId, new HashSet<>()));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
