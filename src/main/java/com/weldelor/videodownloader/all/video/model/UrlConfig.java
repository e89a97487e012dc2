package com.weldelor.videodownloader.all.video.model;

/**
 * The promoted tile from the remote config: its address, image and title; each field stays null
 * until assigned.
 */
public class UrlConfig {
    public String title;

    public String url;

    public String imageUrl;

    public UrlConfig(){}
}
