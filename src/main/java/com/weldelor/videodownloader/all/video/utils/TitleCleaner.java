/*
 * Strips the characters file names reject, so "a/b: c?" becomes "ab c".
 */
package com.weldelor.videodownloader.all.video.utils;

public class TitleCleaner {
    // A title fit for a file name: characters file names can't hold removed, trimmed; null gives "".
    public static String clean(String title) {
        return title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
    }
}
