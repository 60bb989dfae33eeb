package com.pelnonix.schoolinfocore.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeUtils {

    /**
     * Chat times come from the server as UTC wall-clock times without an offset, and a message
     * made on the device carries the UTC wall clock too (see ChatFragment.createMessageModel). The
     * fields are read as UTC and moved to the device zone: 12:00 on a device at UTC+2 gives
     * 14:00+02:00. Null stays null.
     */
    public static DateTime convertUTCToLocal(DateTime utcDateTime) {
        if (utcDateTime == null) {
            return null;
        }
        return utcDateTime.toLocalDateTime()
                .toDateTime(DateTimeZone.UTC)
                .withZone(DateTimeZone.getDefault());
    }

    /**
     * Server times carry their own offset, so the instant is kept and only shown in the device
     * zone: 08:00-04:00 on a device at UTC+2 gives 14:00+02:00. Null stays null.
     */
    public static DateTime convertServerTimeToLocal(DateTime serverDateTime) {
        if (serverDateTime == null) {
            return null;
        }
        return serverDateTime.withZone(DateTimeZone.getDefault());
    }
}
