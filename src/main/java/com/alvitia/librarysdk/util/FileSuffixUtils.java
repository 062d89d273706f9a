/*
 * Formats times for display and builds picture file names from the current time and a counter
 * shared across the process.
 */
package com.alvitia.librarysdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class FileSuffixUtils {
    /**
     * Shared by all threads. incrementAndGet gives each call a different number, even within the
     * same millisecond.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    public static String formatTime(long millis) {
        // A new SimpleDateFormat is made per call because that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * A picture file name, unique in this process, ending in the camera side: 20260101120000123_7L.jpg
     */
    public static String getSuffix(String side) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + "_" + counter.incrementAndGet() + side + ".jpg";
    }
}
