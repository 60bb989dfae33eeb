package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.MyAlerts;

/**
 * The user's alert settings were loaded from the server.
 */
public class MyAlertSettingsLoadedEvent {
    private final MyAlerts alertSettings;

    public MyAlertSettingsLoadedEvent(MyAlerts alertSettings) {
        this.alertSettings = alertSettings;
    }

    public MyAlerts getAlertSettings() {
        return alertSettings;
    }
}
