/* Stand-in for the AdMob SDK (com.google.android.gms.ads.rewarded), written for this project: only what the adapter calls. */
package com.google.android.gms.ads.rewarded;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
