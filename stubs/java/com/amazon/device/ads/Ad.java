// Stand-in for an Amazon Mobile Ads ad.
package com.amazon.device.ads;

public interface Ad {
}
