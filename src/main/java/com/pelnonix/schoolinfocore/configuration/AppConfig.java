/*
 * Holds app-wide constants: a click threshold, the SIA folder on external storage with its Images
 * subfolder, and a maximum image size.
 */
package com.pelnonix.schoolinfocore.configuration;

import android.os.Environment;

public class AppConfig {
    public static final int CLICK_THRESHOLD = 1000;

    public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/SIA";
    public static final String IMAGE_PATH = BASE_PATH + "/Images";

    public static final int MAX_IMAGE_SIZE = 1920;
}
