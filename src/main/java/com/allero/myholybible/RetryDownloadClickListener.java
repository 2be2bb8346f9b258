/*
 * Dialog button handler that starts the owner's download right away, with no video, using the
 * owner's adapter, bible and row views. The adapter still refuses the request while another
 * download is running.
 */
package com.allero.myholybible;

import android.content.DialogInterface;

class RetryDownloadClickListener implements DialogInterface.OnClickListener {
    private final BibleDownloadClickListener owner;

    RetryDownloadClickListener(BibleDownloadClickListener ownerInstance) {
        owner = ownerInstance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.adapter.startDownload(owner.bible, owner.holder.progressBar, owner.holder.downloadImage);
    }
}
