package com.pelnonix.schoolinfocore.model;
import com.pelnonix.schoolinfocore.util.StringUtils;

/**
 * A dotted version name such as "6.9.1", compared number by number.
 */
public class AppVersion {
    private final int[] parts;

    /**
     * Each dot-separated part is read as a number. A part that is not a number counts as 0, and a
     * null or empty name gives no parts at all.
     */
    public AppVersion(String version) {
        if (StringUtils.isNullOrWhiteSpace(version)) {
            parts = new int[0];
            return;
        }
        String[] pieces = version.trim().split("\\.");
        parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            try {
                parts[i] = Integer.parseInt(pieces[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    /**
     * Missing trailing parts count as 0, so "6.9" and "6.9.0" are equal and neither is older.
     */
    public boolean isOlderThan(AppVersion other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs;
            }
        }
        return false;
    }
}
