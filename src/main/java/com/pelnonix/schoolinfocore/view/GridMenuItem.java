/*
 * Draws one tile of the grid menu for a DrawerItem, with the same bus-driven "new content"
 * indicator as the drawer rows. bind registers the view on the Bus, loads and tints the icon, and
 * applies padding given in dp. It then picks the tile background: a shape with fill and outline
 * when the theme defines a grid background or outline color, otherwise a flat color. The bound
 * item is kept and returned by getMenuItem. The event handlers and onDetachedFromWindow pair with
 * bind just as in DrawerItemView.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ContentSeenByUserEvent;
import com.pelnonix.schoolinfocore.event.ContentUpdatedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentTrackerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.ContentCacheTypeHelper;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EViewGroup(R.layout.grid_menu_item)
public class GridMenuItem extends RelativeLayout {

    @ViewById(R.id.gridItemImage)
    protected ImageView image;

    @ViewById(R.id.gridItemTitle)
    protected TextView title;

    @ViewById(R.id.gridItemIndicator)
    protected View indicator;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ContentTrackerService contentTrackerService;

    /**
     * Null until bind runs or when the item's function has no related cache type. Handlers ignore
     * events in both cases.
     */
    private ContentCacheType contentCacheType;

    private Context context;

    /**
     * The item most recently passed to bind, exposed through getMenuItem.
     */
    private DrawerItem menuItem;

    public DrawerItem getMenuItem() {
        return menuItem;
    }

    public GridMenuItem(Context context) {
        super(context);
        // All three constructors route through init, so the context is kept however the view is
        // created.
        init(context);
    }

    public GridMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpdated(ContentUpdatedEvent event) {

        if (contentCacheType == null || indicator == null) return;

        if (contentCacheType == event.getContentCacheType())
        {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentSeenByUser(ContentSeenByUserEvent event) {

        if (contentCacheType == null || indicator == null) return;

        if (contentCacheType == event.getContentCacheType())
        {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bus.unregister(this);
    }

    /**
     * left, top, right and bottom are padding values in dp, converted to pixels before use.
     */
    public void bind(final DrawerItem menuItem, int left, int top, int right, int bottom) {
        contentCacheType = ContentCacheTypeHelper.getRelatedContentCacheType(menuItem.getAppFunction());

        this.menuItem = menuItem;

        // Registered once per bind call, and unregistered when the view detaches.
        Bus.register(this);

        if(menuItem.hasRemoteIcon()) {
            String imageUrl = UrlUtils.getFileResourceUrl(menuItem.getIconUrl());
            // Tints the icon again when SiaGlide reports the remote image, since the immediate
            // call below may run before the image exists.
            SiaGlide.load(context, image, imageUrl, false, () -> {
                setMenuItemIcon();
            });
        } else {
            image.setImageResource(menuItem.getIconId());
        }

        // Each side is converted separately, so asymmetric dp padding keeps its proportions in
        // pixels.
        int leftPx = DisplayUtils.dpToPx(left, context);
        int topPx = DisplayUtils.dpToPx(top, context);
        int rightPx = DisplayUtils.dpToPx(right, context);
        int bottomPx = DisplayUtils.dpToPx(bottom, context);

        this.setPadding(leftPx, topPx, rightPx, bottomPx);
        
        // Applies the icon tint right away for both local and remote icons.
        setMenuItemIcon();

        title.setText(menuItem.getLabel());
        AppTheme appTheme = organizationManager.getAppTheme();
        // The title uses the same theme color as the icon tint and the indicator fill.
        title.setTextColor(appTheme.getGridMenuItemIconColor());
        title.setSelected(true);

        // Assumes the indicator's layout background is a GradientDrawable. A null background is
        // left unpainted.
        GradientDrawable bgShape = (GradientDrawable) indicator.getBackground();

        if(bgShape != null) {
            bgShape.setColor(appTheme.getGridMenuItemIconColor());
        }

      // Starting state only; the subscribers above keep it current afterwards.
      indicator.setVisibility(contentTrackerService.isContentUpdated(organizationManager.getCurrentOrgId(),
          contentCacheType) ? View.VISIBLE : View.GONE);

        // Selection wins over the theme fill. With a background of null and an outline set with a
        // border width of 0, the tile gets a transparent fill and a 1 dp outline in the outline
        // color.
        if(appTheme.getGridMenuItemBackgroundColor() != null || appTheme.getGridMenuItemOutlineColor() != null) {
            GradientDrawable gridBorderShape = new GradientDrawable();

            if (menuItem.isSelected()) {
                gridBorderShape.setColor(DrawerItemView.SELECTED_COLOR);
            } else if(appTheme.getGridMenuItemBackgroundColor() != null) {
                gridBorderShape.setColor(appTheme.getGridMenuItemBackgroundColor());
            } else {
                gridBorderShape.setColor(Color.TRANSPARENT);
            }

            if(appTheme.getGridMenuItemOutlineColor() != null) {
                // Clamps the width to at least 1 dp: 0 becomes 1, and 3 stays 3.
                int borderWidth = appTheme.getBorderWidth() < 1 ? 1 : appTheme.getBorderWidth();

                gridBorderShape.setStroke(DisplayUtils.dpToPx(borderWidth, context), appTheme.getGridMenuItemOutlineColor());
            } else {
                // With only a background color, the stroke is kept but made transparent.
                gridBorderShape.setStroke(DisplayUtils.dpToPx(1, context), Color.TRANSPARENT);
            }

            this.setBackground(gridBorderShape);
        } else {
            // With neither theme color set, a plain color is used instead of a shape.
            this.setBackgroundColor(menuItem.isSelected() ? DrawerItemView.SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    /**
     * Applies the theme's grid icon color as a color filter on the image, matching the title
     * color.
     */
    private void setMenuItemIcon() {
        int color = organizationManager.getAppTheme().getGridMenuItemIconColor();

        image.setColorFilter(color);
    }
}
