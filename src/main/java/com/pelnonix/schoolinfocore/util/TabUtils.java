package com.pelnonix.schoolinfocore.util;

import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;

public class TabUtils {

    /**
     * Tabs sit on the bottom bar background. The current tab gets a light wash of the bottom bar
     * tint color and a fully opaque icon; the others are clear and dimmed. Call again whenever the
     * current tab changes.
     */
    public static void setTabColors(TabHost tabHost, AppTheme appTheme) {
        if (tabHost == null || appTheme == null) {
            return;
        }

        TabWidget tabWidget = tabHost.getTabWidget();
        if (tabWidget == null) {
            return;
        }

        int selectedBackground = DisplayUtils.adjustAlpha(appTheme.getBottomBarTintColor(), 0.25f);
        int current = tabHost.getCurrentTab();

        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            View tab = tabWidget.getChildTabViewAt(i);
            if (tab == null) {
                continue;
            }

            boolean selected = i == current;
            tab.setBackgroundColor(selected ? selectedBackground : Color.TRANSPARENT);

            View icon = tab.findViewById(android.R.id.icon);
            if (icon != null) {
                icon.setAlpha(selected ? 1f : 0.6f);
            }
        }
    }
}
