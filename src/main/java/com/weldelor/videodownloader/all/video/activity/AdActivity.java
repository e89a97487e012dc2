/*
 * Lets an activity bind a native ad exactly as AdFragment does, by passing both arguments straight
 * to its static populateAdView, while screen setup comes from BaseActivity.
 */
package com.weldelor.videodownloader.all.video.activity;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.weldelor.videodownloader.all.video.Fragment.AdFragment;
import com.weldelor.videodownloader.all.video.base.BaseActivity;

/**
 * Base of screens that show native ads; fills an ad view the same way AdFragment does.
 */
public class AdActivity extends BaseActivity {
    public void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        AdFragment.populateAdView(nativeAd, adView);
    }
}
