package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics is not served here): it hands out
 * trackers that send nothing anywhere and only log the hits they are given.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics _instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (_instance == null)
            _instance = new GoogleAnalytics();
        return _instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
