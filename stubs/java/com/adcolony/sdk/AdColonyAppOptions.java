// Stand-in for AdColony's app options.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    /**
     * The flag is dropped in this stub, while AdColony's app options store it.
     */
    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        return this;
    }
}
