/*
 * Holds the list of portal apps in one field, which the JSON body fills and callers read or
 * replace whole.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * Every app the portal lists.
 */
public class PortalRootModel {
    private List<PortalAppModel> apps;

    public List<PortalAppModel> getApps() {
        return apps;
    }

    public void setApps(List<PortalAppModel> apps) {
        this.apps = apps;
    }
}
