/*
 * Dialog button handler that plays the adapter's rewarded video if one has loaded. The download
 * itself starts later, from the adapter's onRewarded callback, using the pending bible and row. If
 * no video has loaded, the click does nothing.
 */
package com.allero.myholybible;

import android.content.DialogInterface;
import android.util.Log;

class RewardVideoClickListener implements DialogInterface.OnClickListener {
    private final BibleDownloadClickListener owner;

    RewardVideoClickListener(BibleDownloadClickListener ownerInstance) {
        owner = ownerInstance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Show the rewarded video if it has loaded.
          if(owner.adapter.rewardedVideoAd!=null && owner.adapter.rewardedVideoAd.isLoaded()) {
              Log.d("ListBiblesAdapter","mRewardedVideoAd.isLoaded() showing video");
          owner.adapter.rewardedVideoAd.show();
          }
    }
}
