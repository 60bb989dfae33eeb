/*
 * Renders one navigation drawer entry from a DrawerItem, styled with the organization's AppTheme,
 * with an indicator that shows while the item's related content has unseen updates. bind resolves
 * the entry's content cache type, registers the view on the Bus, draws icon, label, height and
 * background, and sets the indicator's first state from ContentTrackerService. After that the two
 * subscribers show or hide the indicator when a matching update or seen event arrives. This
 * continues until onDetachedFromWindow unregisters the view. bind reads injected views and beans,
 * so it must run after AndroidAnnotations has bound them.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EViewGroup(R.layout.drawer_item)
public class DrawerItemView extends RelativeLayout {
	
    /**
     * Theme heights below this many dp are ignored and the layout's own height is kept. For
     * example, 48 replaces the height and 30 leaves it unchanged.
     */
    private static final int MIN_HEIGHT = 40;

    /**
     * Faint translucent black used as the selected-row background. GridMenuItem reuses it for
     * selected tiles.
     */
    public static final int SELECTED_COLOR = Color.parseColor("#11000000");
    
    @ViewById(R.id.drawerItemContainer)
    protected RelativeLayout drawerItemContainer;	
	
	@ViewById(R.id.drawerItemText)
	protected TextView drawerItemText;
	
	@ViewById(R.id.iconImageView)
	protected ImageView iconImageView;
	
	@ViewById(R.id.drawerItemIndicator)
	protected View indicator;
	
	@Bean
	protected OrganizationManager organizationManager;
	
	@Bean
	protected ContentTrackerService contentTrackerService;

	/**
	 * Set in bind from the item's app function. While it is null, both event handlers return
	 * without touching the indicator.
	 */
	private ContentCacheType contentCacheType;
	
	private Context context;
	
	public DrawerItemView(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Balances the Bus.register in bind, so a view that has left the window no longer receives
		// content events.
		Bus.unregister(this);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpdated(ContentUpdatedEvent event) {

        // Events can arrive before bind has set the type or before the views are injected. Either
        // case is ignored.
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

	/**
	 * The order matters: the cache type is set and the view registered first, then the icon, text,
	 * height, background and indicator are styled from the current AppTheme. The indicator's
	 * visibility is computed last from the tracker for the current organization.
	 */
	public void bind(DrawerItem item) {
		contentCacheType = ContentCacheTypeHelper.getRelatedContentCacheType(item.getAppFunction());
		
		// Registering before the tracker is read at the end of bind means a matching event that
		// arrives after binding can update the indicator.
		Bus.register(this);
		
        if (item.hasRemoteIcon()) {
            String imageUrl = UrlUtils.getFileResourceUrl(item.getIconUrl());
            // The callback applies the tint and backdrop again when SiaGlide reports the remote
            // image, so the loaded image gets the same styling as the placeholder state.
            SiaGlide.load(context, iconImageView, imageUrl, false, () -> {
                setMenuItemIcon();
            });
        } else {
            iconImageView.setImageResource(item.getIconId());
        }
        // Runs for both icon sources, so the icon is styled immediately and not only after a
        // remote load.
        setMenuItemIcon();
		
		drawerItemText.setText(item.getLabel());
		AppTheme appTheme = organizationManager.getAppTheme();
		drawerItemText.setTextColor(appTheme.getMenuTextColor());

		if (appTheme.getMenuItemHeight() >= MIN_HEIGHT)
        {
            // Sets the existing layout params' height in pixels, converted from the theme's dp
            // value.
            drawerItemContainer.getLayoutParams().height = DisplayUtils.dpToPx(appTheme.getMenuItemHeight(), context);
        }

		if (item.isSelected()) {
			setBackgroundColor(SELECTED_COLOR);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}

		// The cast assumes the indicator's layout background is a GradientDrawable. It is filled
		// with the menu text color so the dot matches the label.
		GradientDrawable bgShape = (GradientDrawable) indicator.getBackground();

		if (bgShape != null) {
            bgShape.setColor(appTheme.getMenuTextColor());
        }
		
		// This is the starting state only; later ContentUpdated and ContentSeenByUser events flip
		// it.
		indicator.setVisibility(contentTrackerService.isContentUpdated(organizationManager.getCurrentOrgId(),
                contentCacheType) ? View.VISIBLE : View.GONE);
	}

    /**
     * Builds a fresh backdrop each call: a 3 dp rounded rectangle in the theme's icon background
     * color, with a 1 dp stroke added only when a border color is set. The icon itself gets the
     * theme's tint overlay.
     */
    private void setMenuItemIcon() {
        Utils.drawColorOverlay(iconImageView, organizationManager.getAppTheme().getMenuTintColor());

        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(DisplayUtils.dpToPx(3, context));
        bgShape.setColor(organizationManager.getAppTheme().getMenuItemIconBackgroundColor());

        if (organizationManager.getAppTheme().getMenuButtonBorderColor() != null)
        {
            bgShape.setStroke(DisplayUtils.dpToPx(1, context),
                    organizationManager.getAppTheme().getMenuButtonBorderColor());
        }

        iconImageView.setBackground(bgShape);
    }
}
