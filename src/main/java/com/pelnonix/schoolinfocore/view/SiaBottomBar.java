/*
 * A horizontal bar of tinted icon buttons built from a list of items. It stays hidden until bind
 * receives a non-empty list. bind first decides restricted mode from the host activity, because
 * validateItem and every click handler read it. Each item that passes validation gets a styled
 * button. Its icon is taken either from a drawable named by the item or from a URL loaded through
 * SiaGlide. It also gets a content description and a click handler. After the click animation, the
 * handler dispatches on the lower-cased item type to mail, phone, web page, or navigation in
 * MainActivity.
 */
package com.pelnonix.schoolinfocore.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.BottomBarItem;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.service.ResourceUrlParser;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class SiaBottomBar extends LinearLayout {
    @Bean
    protected ReachUrlService reachUrlService;
    /**
     * Only MainActivity can handle the system, open-resource and menu actions, so those are
     * blocked while this is true.
     */
    private boolean restrictedMode = true; // if not hosted by MainActivity

    public SiaBottomBar(Context context) {
        super(context, null, 0, R.style.BottomBar);
        init();
    }

    public SiaBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0, R.style.BottomBar);
        init();
    }

    public SiaBottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.BottomBar);
        init();
    }

    private void init() {
        setVisibility(GONE); // default hidden until bottom bar items provided
        setOrientation(LinearLayout.HORIZONTAL);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public void bind(Activity activity, AppTheme appTheme, List<BottomBarItem> items) {
        // Returns before removeAllViews, so on an empty list any previously bound buttons remain,
        // just hidden.
        if (items == null || items.size() == 0) {
            setVisibility(GONE);
            return;
        }

        // Must be set before the loop, because validateItem filters items based on it.
        restrictedMode = !(activity instanceof MainActivity);
        // Rebinding replaces all earlier buttons.
        removeAllViews();
        setBackgroundColor(appTheme.getBottomBarColor());
        int tint = appTheme.getBottomBarTintColor();
        // Margin, padding and button size are given in dp and converted to pixels for this
        // activity's display.
        int margin = DisplayUtils.dpToPx(10, activity);
        int padding = DisplayUtils.dpToPx(5, activity);
        int buttonSize = DisplayUtils.dpToPx(50, activity);

        for (BottomBarItem item : items) {
            if (!validateItem(item)) {
                continue;
            }

            // Lower-cased so that both switches match regardless of case, consistent with
            // validateItem's case-insensitive checks.
            final String itemType = item.getItemType().toLowerCase();
            ImageButton button = new ImageButton(activity, null, 0, R.style.BottomBarButton);

            // Icons named with the nav_ or bb_ prefixes, or flagged as local, are looked up as
            // drawables by name in the app package; any other icon is treated as a file resource
            // URL.
            if (item.isLocalIcon() || item.getIcon().startsWith("nav_") || item.getIcon().startsWith("bb_")) {
                button.setImageResource(activity.getResources().getIdentifier(item.getIcon(), "drawable", activity.getPackageName()));
            } else {
                SiaGlide.load(activity, button, UrlUtils.getFileResourceUrl(item.getIcon()));
            }

            button.setPadding(padding, padding, padding, padding);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            button.setFocusable(true);
            button.setFocusableInTouchMode(false);
            button.setBackgroundResource(R.drawable.button_selector);

            // Types not listed here get an empty description and, in the click switch below, no
            // action.
            String contentDesc = "";
            switch (itemType) {
                case "email":
                    contentDesc = "Send e-mail";
                    break;
                case "call":
                    contentDesc = "Call";
                    break;
                case "web":
                case "system":
                case "openresource":
                    contentDesc = item.getTitle();
                    break;
                case "menu":
                    contentDesc = "Toggle menu";
                    break;
            }
            button.setContentDescription(contentDesc);
            // The handler captures the item and its type; the action runs only after
            // AnimationHelper's click animation calls back.
            button.setOnClickListener(v -> AnimationHelper.animateClick(v, () -> {
                switch (itemType) {
                    case "email":
                        Utils.sendMail(activity, item.getData());
                        break;
                    case "call":
                        Utils.callNumber(activity, item.getData());
                        break;
                    case "web":
                        WebFragment.openUrl(activity, item.getTitle(), reachUrlService.createReachUrl(item.getData()));
                        break;
                    case "system":
                        // This guard keeps the MainActivity cast below from running in any other
                        // host.
                        if(restrictedMode) {
                            return;
                        }
                        // The data is matched to a constant name ignoring case; no match is ignored.
                        AppSystemFunction sysFn = findSystemFunction(item.getData());
                        if (sysFn == null) {
                            return;
                        }
                        // A missing item id is passed as 0.
                        int sysFnItemId = item.getItemId() != null ? item.getItemId() : 0;
                        ((MainActivity) activity).onNavigationDrawerItemSelected(sysFn, null, item.getTitle(), false, sysFnItemId);
                        break;
                    case "menu":
                        if(restrictedMode) {
                            return;
                        }
                        ((MainActivity) activity).getNavigationDrawerFragment().toggleDrawer();
                        break;
                    case "openresource":
                        if(restrictedMode) {
                            return;
                        }
                        ((MainActivity) activity).onNavigationDrawerItemSelected(AppSystemFunction.OpenResource, item.getData(), item.getTitle(), false, 0);
                        break;
                }
            }));

            // addView gives the button default LinearLayout parameters, which are then edited in
            // place to set its size and side margins.
            addView(button);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
            lp.width = buttonSize;
            lp.height = buttonSize;
            lp.setMargins(margin, 0, margin, 0);
        }

        // Reached whenever the list was non-empty, even if validation skipped every item.
        setVisibility(VISIBLE);
    }

    private static AppSystemFunction findSystemFunction(String name) {
        // Scans the enum constants case-insensitively; a null or unknown name yields null.
        for (AppSystemFunction fn : AppSystemFunction.values()) {
            if (fn.name().equalsIgnoreCase(name)) {
                return fn;
            }
        }
        return null;
    }

    private boolean validateItem(BottomBarItem item) {
        // An item without an icon is never shown.
        if (StringUtils.isNullOrEmpty(item.getIcon())) {
            return false;
        }
        boolean valid;
        final String itemType = item.getItemType();
        final String itemData = item.getData();

        if (restrictedMode) {
            // Restricted: only web, call, email or other unblocked types with non-empty data pass.
            valid = !("System".equalsIgnoreCase(itemType)
                    || "OpenResource".equalsIgnoreCase(itemType)
                    || "Menu".equalsIgnoreCase(itemType)
                    || StringUtils.isNullOrEmpty(itemData));
        } else {
            // Full mode: these types need data; for example, System with data "InfoPage" also
            // needs an item id, OpenResource needs data the resource parser accepts, and Menu
            // needs only its icon.
            if (("System".equalsIgnoreCase(itemType) || "Web".equalsIgnoreCase(itemType) || "Call".equalsIgnoreCase(itemType) || "Email".equalsIgnoreCase(itemType))
                    && StringUtils.isNullOrEmpty(itemData)) {
                valid = false;
            } else if ("System".equalsIgnoreCase(itemType) && "InfoPage".equalsIgnoreCase(itemData) && item.getItemId() == null) {
                valid = false;
            } else if ("OpenResource".equalsIgnoreCase(itemType) && !ResourceUrlParser.isValidResourceUrl(itemData)) {
                valid = false;
            } else {
                valid = true;
            }
        }

        return valid;

    }
}
