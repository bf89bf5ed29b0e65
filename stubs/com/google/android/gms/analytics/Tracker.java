package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: it logs each hit and sends nothing.
 */
public class Tracker {
    private boolean _advertisingIdCollection;

    public void enableAdvertisingIdCollection(boolean enabled) {
        _advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", "hit " + hit + " advertisingIdCollection = " + _advertisingIdCollection);
    }
}
