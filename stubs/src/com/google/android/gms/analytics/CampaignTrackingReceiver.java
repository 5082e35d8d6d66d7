// Stand-in for Google Analytics' CampaignTrackingReceiver (com.google.android.gms.analytics), which
// is not served here; written from the app's calls. It sends nothing: the referrer is only logged.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(GoogleAnalytics.TAG, "campaign referrer: " + intent.getStringExtra("referrer"));
    }
}
