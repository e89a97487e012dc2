/*
 * Turns byte counts into short text with 1024-based units up to TB and one decimal place.
 */
package com.weldelor.videodownloader.all.video.utils;

import java.util.Locale;

public class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    // Bytes as text in 1024 steps, e.g. 1572864 → "1.5 MB".
    public static String format(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Counts under 1024, negatives included, print as whole bytes such as "512 B"; Locale.US
        // keeps the decimal point a dot.
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
