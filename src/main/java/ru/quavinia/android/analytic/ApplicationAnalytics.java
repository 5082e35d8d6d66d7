/*
 * Creates the app's Google Analytics tracker from the ga_traker XML config and enables
 * advertising-ID collection. The tracker lives in a static field, so each initialize call replaces
 * it.
 */
package ru.quavinia.android.analytic;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ru.twentyfouropen.android.R;

public class ApplicationAnalytics {

    private static Tracker tracker;


    public static void initialize(Application application){
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
        tracker = analytics.newTracker(R.xml.ga_traker);
        tracker.enableAdvertisingIdCollection(true);
    }


}
