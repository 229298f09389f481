// Stand-in for the Vitamio SDK's StringUtils (not served by any registry): formats a play time.
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * Milliseconds to "mm:ss", or "hh:mm:ss" from one hour up: 65000 gives "01:05", 3725000 gives
     * "01:02:05".
     */
    public static String generateTime(long time) {
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
