// Stand-in for Facebook's share dialog: without the Facebook app or site it hands the quote and
// link to the system's text sharing.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The mode is ignored in this stub, while Facebook's ShareDialog uses it to choose how the
     * content is shared.
     */
    public void show(ShareContent content, Mode mode) {
        String quote = content instanceof ShareLinkContent ? ((ShareLinkContent) content).getQuote() : "";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, quote + "\n" + content.getContentUrl());
        activity.startActivity(Intent.createChooser(share, null));
    }
}
