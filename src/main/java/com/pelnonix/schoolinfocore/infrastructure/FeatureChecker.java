package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Optional features that a deployment turns on in its manifest, as application meta-data next to
 * the DeploymentConfiguration values:
 *
 * <pre>
 * &lt;meta-data android:name="ShowOver18Dialog" android:value="true" /&gt;
 * &lt;meta-data android:name="CalendarStartsOnMonday" android:value="true" /&gt;
 * &lt;meta-data android:name="UseCurrentLocation" android:value="true" /&gt;
 * </pre>
 *
 * A missing or unreadable value means the feature is off.
 */
public class FeatureChecker {

    public static final String SHOW_OVER_18_DIALOG = "ShowOver18Dialog";
    public static final String CALENDAR_STARTS_ON_MONDAY = "CalendarStartsOnMonday";
    public static final String USE_CURRENT_LOCATION = "UseCurrentLocation";

    /**
     * Whether the app asks at start that the user is over 18.
     */
    public static boolean showOver18Dialog(Context context) {
        return isEnabled(context, SHOW_OVER_18_DIALOG);
    }

    /**
     * Whether the event calendar's weeks start on Monday instead of Sunday.
     */
    public static boolean calendarStartsOnMonday(Context context) {
        return isEnabled(context, CALENDAR_STARTS_ON_MONDAY);
    }

    /**
     * Whether the map asks for and shows the device's own location.
     */
    public static boolean useCurrentLocation(Context context) {
        return isEnabled(context, USE_CURRENT_LOCATION);
    }

    /**
     * Like DeploymentConfiguration, the value is read through String.valueOf, so both a boolean
     * and the text "true" work.
     */
    private static boolean isEnabled(Context context, String key) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return false;
            }
            return Boolean.parseBoolean(String.valueOf(metaData.get(key)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
