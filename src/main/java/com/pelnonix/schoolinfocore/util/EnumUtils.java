package com.pelnonix.schoolinfocore.util;

import java.util.Locale;

public class EnumUtils {

    /**
     * Looks the text up as a constant name, ignoring case and surrounding spaces; "contacts"
     * gives CONTACTS. Null, or text that names no constant, gives null.
     */
    public static <T extends Enum<T>> T getEnumFromString(Class<T> enumClass, String name) {
        if (enumClass == null || name == null) {
            return null;
        }
        try {
            return Enum.valueOf(enumClass, name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
