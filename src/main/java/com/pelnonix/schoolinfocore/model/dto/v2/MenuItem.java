package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;

/**
 * A menu entry configured on the server. icon is a drawable name when localIcon is set and a file
 * resource id otherwise. itemId selects one item of the function, such as one info page; linkUrl is
 * used by web and resource entries. A restricted entry is shown only to signed-in users.
 */
public class MenuItem {
    private int itemId;
    private String name;
    private AppSystemFunction systemFunction;
    private String icon;
    private boolean localIcon;
    private String linkUrl;
    private boolean openInExternalBrowser;
    private boolean restricted;

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public AppSystemFunction getSystemFunction() {
        return systemFunction;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isLocalIcon() {
        return localIcon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isOpenInExternalBrowser() {
        return openInExternalBrowser;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
