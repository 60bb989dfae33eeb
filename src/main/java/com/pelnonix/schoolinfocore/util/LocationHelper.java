/*
 * Measures how far a location is from each portal app's coordinates and keeps the nearby apps, and
 * reports whether the GPS and network location providers are on. When both a location and a list
 * are given, getAppsByDistance writes a distance into each app model passed in, then sorts only
 * the nearby subset. Both provider checks share one helper that treats a missing location service
 * or a failing lookup as disabled.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationHelper {

    /**
     * Schools within this distance of the device count as nearby.
     */
    private static final double NEARBY_DISTANCE_MILES = 5d;

    /**
     * Meters are divided by this; 8046.72 m gives exactly 5 miles, which the "<=" test keeps.
     */
    private static final double METERS_PER_MILE = 1609.344d;

    public static boolean isGpsProviderEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Sets each app's distance from the location, in miles, and returns the apps within
     * NEARBY_DISTANCE_MILES, closest first. Apps without coordinates get no distance and are left
     * out.
     */
    public static PortalAppsByDistanceResult getAppsByDistance(Location location, List<PortalAppModel> apps) {
        List<PortalAppModel> closestSchools = new ArrayList<>();

        // A null location or list gives an empty result and leaves the apps' distances untouched.
        if (location != null && apps != null) {
            // distanceBetween writes meters into results[0], so one array is reused for every app.
            float[] results = new float[1];
            for (PortalAppModel app : apps) {
                Double latitude = app.getLatitude();
                Double longitude = app.getLongitude();
                if (latitude == null || longitude == null) {
                    // Overwrites any distance from an earlier call.
                    app.setDistance(null);
                    continue;
                }

                Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
                double miles = results[0] / METERS_PER_MILE;
                app.setDistance(miles);

                if (miles <= NEARBY_DISTANCE_MILES) {
                    closestSchools.add(app);
                }
            }
        }

        // Every listed app got a non-null distance above, so compareTo never sees null.
        Collections.sort(closestSchools, (lhs, rhs) -> lhs.getDistance().compareTo(rhs.getDistance()));

        return new PortalAppsByDistanceResult(closestSchools);
    }

    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }
}
