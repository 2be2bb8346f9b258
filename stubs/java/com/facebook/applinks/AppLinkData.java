// Stand-in for Facebook's deferred app links: no Facebook server is reachable, so there is never
// deferred link data.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {

    private String promotionCode;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /**
     * The handler is called at once with null on the caller's thread, while Facebook's SDK first
     * queries its servers before calling back.
     */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    public String getPromotionCode() {
        return promotionCode;
    }
}
