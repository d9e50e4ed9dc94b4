/*
 * Stand-in for the Google Analytics SDK's tracker: each hit's fields, with the tracking id and the
 * current screen name, are written to the log under the tag "GoogleAnalytics" instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    public static final String TAG = "GoogleAnalytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(hit);
        fields.put("tid", trackingId);
        // The real tracker keeps the screen name as the &cd field of later hits, while this stub
        // logs it under screen.
        if (screenName != null) {
            fields.put("screen", screenName);
        }
        Log.i(TAG, fields.toString());
    }
}
