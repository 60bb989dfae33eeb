package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A sponsor with its banners. The banner fields are file resource ids; the tablet banner is used on
 * large screens. duration is how many seconds the banner stays, 0 meaning the default. A supply
 * list banner opens the supply lists instead of the sponsor link.
 */
public class SponsorDataNode extends DataNode {
    private String name;
    private String url;
    private String bannerUrl;
    private String bannerTabletUrl;
    private boolean disableBanner;
    private boolean supplyListBanner;
    private boolean openInBrowser;
    private int duration;
    private int sortRank;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBannerTabletUrl() {
        return bannerTabletUrl;
    }

    public boolean isDisableBanner() {
        return disableBanner;
    }

    public boolean isSupplyListBanner() {
        return supplyListBanner;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }

    public int getDuration() {
        return duration;
    }

    public int getSortRank() {
        return sortRank;
    }

    @Override
    public List getChildren() {
        return null;
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        if (!StringUtils.isNullOrEmpty(bannerUrl))
            cell.setBodyImage(bannerUrl, true, true);
        else
            cell.setCenterText(name);
    }

    /**
     * Lists are sorted by name.
     */
    @Override
    public String getSortProperty() {
        return name;
    }
}
