// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which is not served
// here; written from the app's calls. It records nothing remote: settings are only logged.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.d(GoogleAnalytics.TAG, "advertising id collection: " + enabled);
    }
}
