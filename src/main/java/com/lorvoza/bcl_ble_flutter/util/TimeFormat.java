/*
 * Formats a count of seconds as hours, minutes and seconds text.
 */
package com.lorvoza.bcl_ble_flutter.util;

import java.util.Locale;

public class TimeFormat {

    /**
     * Seconds as h:mm:ss, e.g. 3725 gives "1:02:05".
     */
    public static String formatTime(int seconds) {
        // Hours are not capped, so 90000 gives "25:00:00".
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
