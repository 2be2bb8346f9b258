// Stand-in for an Amazon Mobile Ads banner: no ad server is reachable, so every load ends
// "not filled" on the main thread.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    private AdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    /**
     * The timeout is ignored in this stub, while Amazon's AdLayout uses it to limit how long a
     * load may take.
     */
    public void setTimeout(int timeoutMillis) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("No fill"));
            }
        });
        return true;
    }
}
