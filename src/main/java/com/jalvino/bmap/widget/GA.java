/*
 * Sends analytics events through a Google Analytics tracker that is built on the first event.
 * setContext must run before launch or any event method, because init and launch read the static
 * context. If building the tracker throws, the init flag stays set so the next event tries again,
 * and events are dropped while the tracker is null. launch sends the install-time events once per
 * install, guarded by a preference flag, and sends a screen event on every call.
 */
package com.jalvino.bmap.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GA {

    private static Context _context;
    public static void setContext(Context value) {
        _context = value;
    }

    private static Tracker _gaTracker;

    private static void init() {
        try {
            GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(_context);
            _gaTracker = gaInstance.newTracker(R.xml.global_tracker);
            _gaTracker.enableAdvertisingIdCollection(true);
            // Cleared only after every step above succeeded, so a failure leaves init to run again
            // on the next event.
            _isNeedInitialize = false;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private static boolean _isNeedInitialize = true;

    private static String CATEGORY_STORE = "store";

    private static void sendEvent(String category, String action) {
        sendEvent(category, action, null);
    }

    private static void sendEvent(String category, String action, String label) {
        if(_isNeedInitialize)
            init();

        Log.d(Config.LOG_TAG, "GA.sendEvent: " + category + " " + action + " " + label);

        // Null when init failed; the event is logged but not sent.
        if(_gaTracker != null)
            _gaTracker.send(new HitBuilders.EventBuilder(category, action)
                    .setLabel(label)
                    .build());
    }

    public static void launch() {
        final String HAS_RUN_KEY = "hasRun";
        boolean hasRun = PreferenceManager.getDefaultSharedPreferences(_context).getBoolean(HAS_RUN_KEY, false);

        if(!hasRun) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(HAS_RUN_KEY, true);
            // commit writes synchronously, so the flag is stored before the one-time events go
            // out, and later launches skip them.
            editor.commit();
            sendEvent("installed","");
            sendEvent("platform",getDeviceName(),"Android_" + Build.VERSION.RELEASE);
            sendEvent(CATEGORY_STORE, Config.STORE_NAME);
        }

        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        // A 1080x1920 display at 480 dpi sends category "screen", action "1080x1920", label "480".
        screenInfo(dm.widthPixels + "x" + dm.heightPixels, String.valueOf(dm.densityDpi));
    }

    private static void screenInfo(String screenDimensions, String pixelDensity) {
        sendEvent("screen", screenDimensions, pixelDensity);
    }

    public static void listsSwipe() {
        sendEvent("lists_swipe", "");
    }

    public static void itemsPurchase() {
        sendEvent("items", "purchase");
    }

    public static void appOpen() {
        sendEvent("app_open", "");
    }

    // helper methods
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Model "Abc X1" with manufacturer "Abc" gives "Abc X1"; manufacturer "abc" with model
        // "X1" gives "Abc X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String str) {
        // Null or empty input yields "", so getDeviceName never returns null parts.
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            // Only the first character is changed; the rest is kept as is.
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
}
