// Plain stand-in for the Google Mobile Ads SDK AdLoader: native loads answer on the main looper, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(AdRequest request, final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.fills()) {
                    builder.adListener.onAdFailedToLoad(3); // ERROR_CODE_NO_FILL
                    return;
                }
                // Unlike the SDK, which caps a multi-ad request at five, any count is delivered
                // here, and a count of zero or less still gives one ad.
                for (int i = 1; i <= Math.max(1, count); i++) {
                    UnifiedNativeAd ad = new UnifiedNativeAd("Test ad " + i, "Ad unit " + builder.adUnitId,
                            "Open", new ColorDrawable(Color.rgb(66, 133, 244)), builder.adListener);
                    if (builder.nativeListener != null) {
                        builder.nativeListener.onUnifiedNativeAdLoaded(ad);
                    }
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener = new AdListener();

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the SDK applies them to the native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
