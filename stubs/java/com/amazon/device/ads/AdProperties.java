// Stand-in for the properties of a loaded Amazon ad.
package com.amazon.device.ads;

public class AdProperties {
}
