package com.pelnonix.schoolinfocore.util;

import java.util.Map;
import java.util.UUID;

/**
 * Typed reads from a String map, such as a push message's data payload. A missing key, an empty
 * value or one that doesn't parse gives null.
 */
public class MapUtils {

    public static String getString(Map<String, String> map, String key) {
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    public static Integer getInteger(Map<String, String> map, String key) {
        String value = getString(map, key);
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static UUID getUUID(Map<String, String> map, String key) {
        String value = getString(map, key);
        if (StringUtils.isNullOrWhiteSpace(value)) {
            return null;
        }
        try {
            return UUID.fromString(value.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
