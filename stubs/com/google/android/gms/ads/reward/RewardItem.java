// Stand-in for the ad SDK's RewardItem, which no registry here serves: the reward of a watched
// video. The app reads nothing of it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
