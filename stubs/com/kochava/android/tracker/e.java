// Stand-in for the Kochava tracker SDK's event type (class com.kochava.android.tracker.e as the app
// names it). The Kochava attribution service and its SDK are not served here.
package com.kochava.android.tracker;

public enum e {
    Purchase
}
