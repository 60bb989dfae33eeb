package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraUtils {

    /**
     * True when the device has any camera, front or back.
     */
    public static boolean isCameraAvailable(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
