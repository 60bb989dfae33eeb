package com.pelnonix.schoolinfocore.util;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Short relative times for lists: "just now", "5 minutes ago", "3 hours ago", "yesterday",
 * "4 days ago", then the date.
 */
public class TimeAgo {

    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;

    private static final DateTimeFormatter SAME_YEAR_FORMATTER = DateTimeFormat.forPattern("MMM d");
    private static final DateTimeFormatter OTHER_YEAR_FORMATTER = DateTimeFormat.forPattern("MMM d, yyyy");

    /**
     * Times in the future, such as those from a clock slightly ahead, count as "just now". Null
     * gives an empty string.
     */
    public static String getString(DateTime time) {
        if (time == null) {
            return "";
        }

        DateTime now = DateTime.now();
        long diff = now.getMillis() - time.getMillis();

        if (diff < MINUTE_MILLIS) {
            return "just now";
        }
        if (diff < HOUR_MILLIS) {
            long minutes = diff / MINUTE_MILLIS;
            return minutes == 1 ? "1 minute ago" : minutes + " minutes ago";
        }

        LocalDate today = now.toLocalDate();
        LocalDate day = time.withZone(now.getZone()).toLocalDate();
        int days = Days.daysBetween(day, today).getDays();

        if (days == 0) {
            long hours = diff / HOUR_MILLIS;
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        }
        if (days == 1) {
            return "yesterday";
        }
        if (days < 7) {
            return days + " days ago";
        }
        if (day.getYear() == today.getYear()) {
            return time.toString(SAME_YEAR_FORMATTER);
        }
        return time.toString(OTHER_YEAR_FORMATTER);
    }
}
