/*
 * Holds one native-ad row of a RecyclerView; the constructor registers the row's media, icon,
 * headline, body and call-to-action children with the ad view once, so an adapter binding an ad
 * later only needs getAdView.
 */
package com.weldelor.videodownloader.all.video.adm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.weldelor.videodownloader.all.video.R;

/**
 * A list row holding a native ad (layout adm_native_unfied_listitem) with its asset views registered.
 */
public class AdmbItemViewHolder extends RecyclerView.ViewHolder {
    private UnifiedNativeAdView adView;

    public AdmbItemViewHolder(View view) {
        super(view);
        // The row's root must itself be the UnifiedNativeAdView; any other root fails this cast.
        adView = (UnifiedNativeAdView) view;
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setIconView(adView.findViewById(R.id.adm_con));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
