package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.AppStoreLinkDataNode;

/**
 * Opens one app store link from outside its list.
 */
public class OpenSingleAppEvent {
    private final AppStoreLinkDataNode appStoreLink;

    public OpenSingleAppEvent(AppStoreLinkDataNode appStoreLink) {
        this.appStoreLink = appStoreLink;
    }

    public AppStoreLinkDataNode getAppStoreLink() {
        return appStoreLink;
    }
}
