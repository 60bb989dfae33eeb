package com.pelnonix.schoolinfocore.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnonix.schoolinfocore.event.LocationProviderChangedEvent;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.LocationHelper;

/**
 * Registered for android.location.PROVIDERS_CHANGED while a screen wants the device's location.
 * Posts a sticky LocationProviderChangedEvent, enabled when GPS or network location is on, so a
 * screen that is paused sees it when it registers again.
 */
public class LocationProviderChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enabled = LocationHelper.isGpsProviderEnabled(context) || LocationHelper.isNetworkProviderEnabled(context);
        Bus.postSticky(new LocationProviderChangedEvent(enabled));
    }
}
