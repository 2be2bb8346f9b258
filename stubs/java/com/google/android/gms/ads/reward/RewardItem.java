// Stand-in for a rewarded video's reward.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();
}
