/*
 * Loads AdMob unified native ads and renders each one into a container inside this fragment's
 * view. loadNativeAd builds a loader with muted video and sends one request. On delivery,
 * showNativeAd inflates the caller's ad layout, fills it through populateAdView and adds it to the
 * container. rootView is captured in onViewCreated, so ads can only be shown after the fragment's
 * view exists.
 */
package com.weldelor.videodownloader.all.video.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.logging.logger.AdLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.model.AdConfig;

/****************************************************************************
 * Description:     admob原生广告
 ****************************************************************************/
public class AdFragment extends Fragment {

    /**
     * Set in onViewCreated and used by showNativeAd to find the container. Before then it is null,
     * and the lookup throws inside showNativeAd's try, where the error is logged.
     */
    View rootView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    /**
     * containerId must name a FrameLayout within rootView. layoutId must inflate to a
     * UnifiedNativeAdView that holds the ids populateAdView looks up. getActivity() supplies the
     * context, so the fragment must be attached when this is called.
     */
    public void loadNativeAd(final int containerId, final int layoutId, String adUnitId) {
        try {
            final AdLoader.Builder builder = new AdLoader.Builder(getActivity(), adUnitId);

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    // The container and layout ids are captured per call, so separate loads into
                    // different containers each keep their own target.
                    showNativeAd(ad, containerId, layoutId);
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            // A failed load is only logged with its error code; there is no retry.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLogger.log("admob", "load native ad Failed: " + errorCode);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdConfig.countAdClick();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            }).build();
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();
            // loadAd asks for a single ad, unlike the counted loadAds call used in DownloadApp.
            adLoader.loadAd(adRequest);
        } catch (Throwable t) {
        }
    }

    /**
     * A null ad is ignored. The container becomes visible only when an ad arrives. Each call adds
     * one more ad view, so repeated calls into the same container stack ads instead of replacing
     * them.
     */
    public void showNativeAd(UnifiedNativeAd unifiedNativeAd, int containerId, int layoutId) {
        FrameLayout frameLayout;
        if (unifiedNativeAd != null) {
            try {
                frameLayout = rootView.findViewById(containerId);
                frameLayout.setVisibility(View.VISIBLE);
                // Inflated with a null parent and attached by addView below. The cast throws if
                // the layout's root is not a UnifiedNativeAdView, and the catch logs that error.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(layoutId, null);
                populateAdView(unifiedNativeAd, adView);
                frameLayout.addView(adView);
            } catch (Throwable e) {
                AdLogger.log(e);
            }
        }
    }

    /**
     * Static so that it can fill any UnifiedNativeAdView. It registers the asset views on adView
     * first, then sets their content, and calls setNativeAd last so that the SDK sees the
     * registered views.
     */
    public static void populateAdView(UnifiedNativeAd nativeContentAd, UnifiedNativeAdView adView) {
        try {
            // The media and icon views are optional and are registered only when found. Headline,
            // body and call-to-action are looked up unconditionally. If one of them is missing,
            // its later use throws, the outer catch ends the method, and setNativeAd is never
            // reached.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            if (mediaView != null) {
                adView.setMediaView(mediaView);
            }
            if (adView.findViewById(R.id.adm_con) != null) {
                adView.setIconView(adView.findViewById(R.id.adm_con));
            }
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.
            if (nativeContentAd.getCallToAction() == null) {
                // INVISIBLE keeps the button's space so the layout does not shift. The icon uses
                // GONE instead, which collapses its space.
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
            }

            if (nativeContentAd.getIcon() == null) {
                if (adView.getIconView() != null)
                    adView.getIconView().setVisibility(View.GONE);
            } else {
                if (adView.getIconView() != null) {
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeContentAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
            }

            // With a null headline, the text already in the layout stays as it is.
            if (nativeContentAd.getHeadline() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
            }

            if (nativeContentAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }
            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad. The SDK will populate the adView's MediaView
            // with the media content from this native ad.
            adView.setNativeAd(nativeContentAd);
        } catch (Throwable e) {
        }
    }
}
