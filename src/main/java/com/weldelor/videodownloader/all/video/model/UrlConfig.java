package com.weldelor.videodownloader.all.video.model;

/**
 * Holds three URLs; each field stays null until assigned.
 */
public class UrlConfig {
    public String urlTertiary;

    public String urlPrimary;

    public String urlSecondary;

    public UrlConfig(){}
}
