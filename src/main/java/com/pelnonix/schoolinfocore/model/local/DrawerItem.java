package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.util.StringUtils;

/**
 * An entry of the side menu or the grid menu. It has either a drawable (iconId) or a remote icon
 * (iconUrl, a file resource id). url and itemId are passed on to the screen the entry opens.
 */
public class DrawerItem {
    private int iconId;
    private String iconUrl;
    private String label;
    private AppSystemFunction appFunction;
    private String url;
    private boolean openInBrowser;
    private int itemId;
    private boolean selected;

    public DrawerItem(int iconId, String label, AppSystemFunction appFunction, String url, boolean openInBrowser, int itemId) {
        this.iconId = iconId;
        this.label = label;
        this.appFunction = appFunction;
        this.url = url;
        this.openInBrowser = openInBrowser;
        this.itemId = itemId;
    }

    public DrawerItem(String iconUrl, String label, AppSystemFunction appFunction, String url, boolean openInBrowser, int itemId) {
        this.iconUrl = iconUrl;
        this.label = label;
        this.appFunction = appFunction;
        this.url = url;
        this.openInBrowser = openInBrowser;
        this.itemId = itemId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public AppSystemFunction getAppFunction() {
        return appFunction;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasRemoteIcon() {
        return !StringUtils.isNullOrEmpty(iconUrl);
    }
}
