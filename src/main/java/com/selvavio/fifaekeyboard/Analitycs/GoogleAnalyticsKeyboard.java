/*
 * Keeps one lazily made Google Analytics tracker for the whole process and sends event and
 * screen-view hits through it. Callers get it with getInstance, then call sendEventTrack or
 * sendViewTrack in any order.
 */
package com.selvavio.fifaekeyboard.Analitycs;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selvavio.fifaekeyboard.R;

/**
 * The app's one Google Analytics tracker, made from the tracking id in the string resources.
 */
public class GoogleAnalyticsKeyboard {

    private static GoogleAnalyticsKeyboard instance;
    private final Tracker tracker;

    private GoogleAnalyticsKeyboard(Context context){
        tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id));
    }

    public static synchronized GoogleAnalyticsKeyboard getInstance(Context context){
        if(instance == null){
            // Only the application context is kept, so the singleton never holds on to the first
            // caller's activity or service.
            instance = new GoogleAnalyticsKeyboard(context.getApplicationContext());
        }
        return instance;
    }

    public void sendEventTrack(String category, String action){
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public void sendViewTrack(String screenName){
        // The screen name stays set on the tracker, so it also tags later hits until another view
        // is tracked.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
