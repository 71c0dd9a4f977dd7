/* Stand-in for the IronSource SDK (com.ironsource.mediationsdk), written for this project: only what the adapter calls. */
package com.ironsource.mediationsdk.placement;

/** A rewarded video placement's reward. */
public class PlacementInfo {
    private final String rewardName;
    private final int rewardAmount;

    public PlacementInfo(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
