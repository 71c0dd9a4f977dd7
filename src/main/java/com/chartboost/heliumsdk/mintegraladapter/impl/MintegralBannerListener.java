/*
 * Relays Mintegral banner callbacks to a Helium partner listener, reporting load results,
 * impressions and clicks for the ad object given at construction. On a successful load it releases
 * the banner held in MintegralBannerHolder's shared static weak reference. It then stores the new
 * ad there if it is an MBBannerView, so the holder points at no more than one banner at a time.
 * Every relay is skipped when the listener is null.
 */
package com.chartboost.heliumsdk.mintegraladapter.impl;

import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.proxies.BasePartnerProxy;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.lang.ref.WeakReference;

/**
 * Listener to relay Mintegral banner events.
 */
public final class MintegralBannerListener implements BannerAdListener {

    /**
     * Passed back with every event; only on load success does its type matter, deciding whether it
     * is stored in the holder.
     */
    public final Object ad;
    public final BasePartnerProxy.PartnerAdapterAdListener listener;

    public MintegralBannerListener(Object ad, BasePartnerProxy.PartnerAdapterAdListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String errorMessage) {
        if (listener != null) {
            if (errorMessage == null) {
                errorMessage = "MintegralAdapter onLoadFailed";
            }
            // Failure goes through the same onAdapterLoadedAd callback as success, told apart by a
            // non-null HeliumAdError (code 7) instead of null.
            listener.onAdapterLoadedAd(ad, new HeliumAdError(
                    errorMessage, 7
            ));
        }
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
        // Releases the previously held banner before replacing it; get() may return null if the
        // view was already collected, hence the second check.
        final WeakReference<MBBannerView> currentRef = MintegralBannerHolder.bannerViewRef;
        if (currentRef != null) {
            final MBBannerView view = currentRef.get();
            if (view != null) {
                view.release();
            }
        }
        // Clears the old reference; if ad is not an MBBannerView, the holder keeps this cleared,
        // non-null reference whose get() returns null.
        if (MintegralBannerHolder.bannerViewRef != null) {
            MintegralBannerHolder.bannerViewRef.clear();
        }
        if (ad instanceof MBBannerView) {
            MintegralBannerHolder.bannerViewRef = new WeakReference<MBBannerView>((MBBannerView) ad);
        }
        // The listener hears of the load only after the holder has been updated.
        if (listener != null) {
            listener.onAdapterLoadedAd(ad, null);
        }
    }

    @Override
    public void onLogImpression(MBridgeIds mBridgeIds) {
        if (listener != null) {
            listener.onAdapterRecordedImpression(ad, null);
        }
    }

    @Override
    public void onClick(MBridgeIds mBridgeIds) {
        if (listener != null) {
            listener.onAdapterClickedAd(ad, null);
        }
    }

    @Override
    public void showFullScreen(MBridgeIds mBridgeIds) {
        // unused
    }

    @Override
    public void closeFullScreen(MBridgeIds mBridgeIds) {
        // unused
    }

    @Override
    public void onCloseBanner(MBridgeIds mBridgeIds) {
        // unused
    }

    @Override
    public void onLeaveApp(MBridgeIds mBridgeIds) {
        // unused
    }

}
