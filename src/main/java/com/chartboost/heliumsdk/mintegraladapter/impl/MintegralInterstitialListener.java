/*
 * Relays Mintegral interstitial video callbacks to a Helium partner listener for the ad object
 * given at construction. A load is reported only once the video is ready, and an impression only
 * when the video completes, not when it is shown. Load and show failures reuse the loaded and
 * showed callbacks, carrying a HeliumAdError with code 7 and a default message when Mintegral
 * supplies none. Every relay is skipped when the listener is null.
 */
package com.chartboost.heliumsdk.mintegraladapter.impl;

import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.proxies.BasePartnerProxy;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Listener to relay Mintegral interstitial events.
 */
public final class MintegralInterstitialListener implements InterstitialVideoListener {

    public final Object ad;
    public final BasePartnerProxy.PartnerAdapterAdListener listener;

    public MintegralInterstitialListener(Object ad, BasePartnerProxy.PartnerAdapterAdListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    /**
     * Left empty so the listener hears of a load just once, from onVideoLoadSuccess, after the
     * video itself has loaded.
     */
    @Override
    public void onLoadSuccess(MBridgeIds mBridgeIds) {
        // unused
    }

    @Override
    public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
        if (listener != null) {
            listener.onAdapterLoadedAd(ad, null);
        }
    }

    @Override
    public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMessage) {
        if (listener != null) {
            if (errorMessage == null) {
                errorMessage = "MintegralAdapter onVideoLoadFail";
            }
            // For example, a null message is reported as "MintegralAdapter onVideoLoadFail";
            // success in onVideoLoadSuccess passes null as the error instead.
            listener.onAdapterLoadedAd(ad, new HeliumAdError(
                    errorMessage, 7
            ));
        }
    }

    @Override
    public void onAdShow(MBridgeIds mBridgeIds) {
        if (listener != null) {
            listener.onAdapterShowedAd(ad, null);
        }
    }

    @Override
    public void onShowFail(MBridgeIds mBridgeIds, String errorMessage) {
        if (listener != null) {
            if (errorMessage == null) {
                errorMessage = "MintegralAdapter onShowFail";
            }
            // A show failure uses the same onAdapterShowedAd callback as a successful show,
            // distinguished only by the non-null error.
            listener.onAdapterShowedAd(ad, new HeliumAdError(
                    errorMessage, 7
            ));
        }
    }

    @Override
    public void onVideoAdClicked(MBridgeIds mBridgeIds) {
        if (listener != null) {
            listener.onAdapterClickedAd(ad, null);
        }
    }

    @Override
    public void onVideoComplete(MBridgeIds mBridgeIds) {
        // The impression is recorded here, on completion, rather than in onAdShow.
        if (listener != null) {
            listener.onAdapterRecordedImpression(ad, null);
        }
    }

    @Override
    public void onEndcardShow(MBridgeIds mBridgeIds) {
        // unused
    }

    @Override
    public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
        // unused
    }

    /**
     * Any RewardInfo is ignored for interstitials; because onAdCloseWithIVReward is empty, this is
     * the only place a close is relayed.
     */
    @Override
    public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
        if (listener != null) {
            listener.onAdapterClosedAd(ad, null);
        }
    }

}
