// Stand-in for the Facebook SDK's set-up: there is nothing to set up without Facebook's servers.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
