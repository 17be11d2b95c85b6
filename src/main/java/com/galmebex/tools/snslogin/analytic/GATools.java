/*
 * Sends Google Analytics hits: a screen view, or an event with or without a numeric value. Each
 * call gets the shared GoogleAnalytics instance for the context and creates a new Tracker from the
 * static trackingId, so setTrackingId must run before any send, or hits go out with the empty
 * default id. Any exception is caught and only logged, so callers never see a failure.
 */
package com.galmebex.tools.snslogin.analytic;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google analytics tool.
 */
public class GATools {

    public static final String TAG = "GATools";
    /**
     * Empty until setTrackingId is called, and read again on every send, so a change affects only
     * later hits.
     */
    public static String trackingId  = "";

    public static void setTrackingId(String id) {
        trackingId = id;
    }

    public static void sendEventTracker(Context context, String category, String action, String label, long value, String pageView) {
        try {
            GoogleAnalytics mGoogleAnalytics = GoogleAnalytics.getInstance(context);
            // A new Tracker is made on every call rather than cached, so nothing from an earlier
            // call, such as its screen name, carries over.
            Tracker mTracker = mGoogleAnalytics.newTracker(trackingId);

            // The screen name is set before the hit is sent so that the event is reported against
            // that screen.
            mTracker.setScreenName(pageView);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());

            Log.d(TAG, "GA: category: " + category + ", action: " + action + ", label: " + label + ", value: " + value + "]");
        } catch (Exception e) {
            Log.d(TAG, "eventListener e :" + e.toString());
        }
    }

    /**
     * Works like the overload above, but the event is built without setValue, so no value is sent.
     */
    public static void sendEventTracker(Context context, String category, String action, String label, String pageView) {
        try {
            GoogleAnalytics mGoogleAnalytics = GoogleAnalytics.getInstance(context);
            Tracker mTracker = mGoogleAnalytics.newTracker(trackingId);

            mTracker.setScreenName(pageView);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());

            Log.d(TAG, "GA: [ pageView: " + pageView + "  category: " + category + ", action: " + action + ", label: " + label + "]");
        } catch (Exception e) {
            Log.d(TAG, "eventListener e :" + e.toString());
        }
    }

    public static void sendScreenTracker(Context context, String name) {
        try {
            GoogleAnalytics mGoogleAnalytics = GoogleAnalytics.getInstance(context);
            Tracker mTracker = mGoogleAnalytics.newTracker(trackingId);

            mTracker.setScreenName(name);
            // The screen view takes its name from the screen name set on the tracker just above.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            Log.d(TAG, "GA: screenName: " + name);
        } catch (Exception e) {
            Log.d(TAG, "screenListener e :" + e.toString());
        }
    }
}
