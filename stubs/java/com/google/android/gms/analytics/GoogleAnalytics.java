/*
 * Stand-in for the Google Analytics SDK, which no package registry here serves: only the members
 * that GoogleAnalyticsKeyboard calls. Trackers log their hits (see Tracker) instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored in this stub, whereas the real SDK uses it to set up the singleton.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
