// Stand-in for an analytics tracker; it records nothing.
package com.google.firebase.analytics;

public class Tracker {
}
