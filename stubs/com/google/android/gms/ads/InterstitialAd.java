// Plain stand-in for the Google Mobile Ads SDK InterstitialAd: loads answer on the main looper, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** The ad whose show() ran last; a test closes or clicks it. */
    public static InterstitialAd lastShown;

    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which throws if no ad unit id was set before loadAd, the id is never checked
     * here.
     */
    public void loadAd(AdRequest request) {
        if (MobileAds.silent()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.fills()) {
                    listener.onAdFailedToLoad(3); // ERROR_CODE_NO_FILL
                    return;
                }
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        lastShown = this;
        listener.onAdOpened();
    }

    /** The user closes the shown ad. */
    public void close() {
        listener.onAdClosed();
    }

    /** The user clicks the shown ad. */
    public void click() {
        listener.onAdClicked();
    }
}
