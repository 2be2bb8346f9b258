/*
 * Click handler for a bible row's download icon. When the adapter holds a rewarded video ad, the
 * handler records this row and bible as the adapter's pending pair and opens a dialog. For its
 * buttons, the dialog gets RewardVideoClickListener, no listener, and RetryDownloadClickListener.
 * Without a rewarded ad, the handler calls the adapter's startDownload directly.
 */
package com.allero.myholybible;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.bible.Bible;
import app.bible.util.AppUtils;

/**
 * Starts a bible download, offering a rewarded video first when one is available.
 */
class BibleDownloadClickListener implements View.OnClickListener {
    /**
     * These fields are package-visible so that both dialog listeners can reach the adapter, the
     * row views and the bible through their owner.
     */
    final BibleListAdapter adapter;
    final BibleListAdapter.BibleViewHolder holder;
    final Bible bible;

    BibleDownloadClickListener(BibleListAdapter ownerInstance, BibleListAdapter.BibleViewHolder mHolder, Bible mBible) {
        adapter = ownerInstance;
        holder = mHolder;
        bible = mBible;
    }


    @Override
    public void onClick(View view) {
        Log.d("ListBiblesAdapter", "imgDownload Click");
        try {
            if (adapter.rewardedVideoAd != null) {
                // The pair is stored before the dialog opens so that the adapter's onRewarded
                // callback knows which row to download. A click on another row before the reward
                // arrives overwrites the pair.
                adapter.pendingHolder = holder;
                adapter.pendingBible = bible;
                // The cast requires the adapter to have been built with an Activity context. Any
                // other context throws ClassCastException, which the catch below logs.
                AppUtils.showRewardDialog(adapter.context.getString(R.string.rewardVideoMsg)
                    , ""
                    , adapter.context.getString(R.string.watchVideoResponse)
                    , adapter.context.getString(R.string.cancel)
                    , adapter.context.getString(R.string.Continue)
                    , (android.app.Activity)adapter.context
                        , new RewardVideoClickListener(this)
                        , null
                        , new RetryDownloadClickListener(this));
            } else {
                Log.d("ListBiblesAdapter", "mRewardedVideoAd is null, user probably has an Ads License.");
                //go ahead and download bible right now.
                adapter.startDownload(bible, holder.progressBar, holder.downloadImage);
            }
        } catch (Exception ex) {
            // Any failure in this method, including one inside startDownload, is logged. A toast
            // appears only when BibleUtils.isDebug is set.
            if(BibleUtils.isDebug) {
                Toast.makeText(adapter.context, "Bible download problems: " + ex.getLocalizedMessage() , Toast.LENGTH_LONG).show();
            }
            Log.d("ListBiblesAdapter", "Problem downloading Bible: " + ex.toString());
        }
    }
}
