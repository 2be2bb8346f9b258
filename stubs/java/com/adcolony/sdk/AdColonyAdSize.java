// Stand-in for AdColony banner sizes.
package com.adcolony.sdk;

public enum AdColonyAdSize {
    BANNER, LEADERBOARD
}
