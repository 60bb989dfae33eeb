package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * A button of the newsfeed bottom bar. itemType is one of Email, Call, Web, System, OpenResource
 * and Menu; data is the address, number, link or system function name that goes with it. itemId
 * selects one item of a system function, such as one info page.
 */
public class BottomBarItem {
    private String itemType;
    private String data;
    private Integer itemId;
    private String title;
    private String icon;
    private boolean localIcon;

    public String getItemType() {
        return itemType;
    }

    public String getData() {
        return data;
    }

    public Integer getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isLocalIcon() {
        return localIcon;
    }
}
