// Stand-in for AdColony's ad options.
package com.adcolony.sdk;

public class AdColonyAdOptions {

    /**
     * The flag is dropped in this stub, while AdColony's options store it.
     */
    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }
}
