/*
 * Sends Google Analytics hits: one screen view, or one event with or without a numeric value. Each
 * call gets the shared GoogleAnalytics instance for the given context and builds a new Tracker
 * from it. It sets the screen name and turns on advertising-ID collection. It then sends a single
 * hit and writes a debug log line. No state is kept between calls, and any exception is caught and
 * printed, so a failed send never reaches the caller.
 */
package com.galmebex.ccstore.myutil;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class GaTracker {
    public static void trackScreenView(Context context, String pageView) {
        try {
            // A fresh tracker is built on every call rather than cached, so the screen name set
            // below applies only to this hit.
            Tracker tracker = GoogleAnalytics.getInstance(context).
                    newTracker("UA-00000000-0");
            tracker.setScreenName(pageView);
            // Collection is switched on before send so that this hit is built with it enabled.
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            Log.d("GATools", "GA PageView: " + pageView);
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that the hit was not sent.
            e.printStackTrace();
        }
    }

    /**
     * The event's value is passed as a long and attached with setValue; the other fields match
     * trackEvent.
     */
    public static void trackEventWithValue(Context context, String category, String actionName, String label,
            long value, String pageView) {
        try {
            Tracker tracker = GoogleAnalytics.getInstance(context).
                    newTracker("UA-00000000-0");
            tracker.setScreenName(pageView);
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(actionName)
                    .setLabel(label)
                    .setValue(value)
                    .build());

            Log.d("GATools", "GA EventTracker (value) : [category: " + category
                    + ", action: " + actionName + ", label: " + label
                    + ", value: " + value + ", screenView: " + pageView + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as trackEventWithValue but without setValue, so the event hit carries no value.
     */
    public static void trackEvent(Context context, String category, String actionName, String label,
            String pageView) {
        try {
            Tracker tracker = GoogleAnalytics.getInstance(context).
                    newTracker("UA-00000000-0");
            tracker.setScreenName(pageView);
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(actionName)
                    .setLabel(label)
                    .build());

            Log.d("GATools", "GA EventTracker : [ pageView: " + pageView + "  category: " + category
                    + ", action: " + actionName + ", label: " + label + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
