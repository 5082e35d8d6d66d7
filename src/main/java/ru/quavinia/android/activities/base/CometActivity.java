/*
 * Base activity that ties a screen's lifecycle to the Realplexer connection, analytics and the app
 * version check. On resume, a logged-in user gets the shared Realplexer instance, which subscribes
 * to three channels if it is not already running. On pause, the connection receiver is dropped and
 * a Realplexer stop is scheduled. Start and stop are reported to Google Analytics. Setting a
 * layout triggers the version check for logged-in users. Subclasses that override these callbacks
 * must call super to keep this behaviour.
 */
package ru.quavinia.android.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import ru.quavinia.android.Application;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;

public abstract class CometActivity extends AppCompatActivity {

    public interface OnBackPressedListener {
    }

    private Realplexer realplexer;

    /**
     * Each broadcast it receives makes ConnectionUtil recompute the stored connection state from
     * the given context.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectionUtil.updateConnectionState(context);
        }
    };

    //Disable connection broadcast in activity
    private void unregisterConnectionReceiver() {
        // Android throws IllegalArgumentException when unregistering a receiver it does not hold,
        // and the catch absorbs it. Only a successful unregister nulls the field, so later pauses
        // skip the call.
        try {
            if(connectionReceiver!=null) {
                unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            }
        }catch(RuntimeException ignoredRecivingNotStarted){
        }
    }

    //Setup realplexer and subscribe on servers message for activity
    private void setupRealplexer() {
        realplexer = Realplexer.getInstance(getApplicationContext());
        // Subscriptions are added only while Realplexer is not running, so a resume during a live
        // session keeps the existing ones.
        if (!Realplexer.isRunning()) {
            realplexer.subscribe("global", true);
            realplexer.subscribe("notify_", false);
            realplexer.subscribe("chat_chat_command_", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterConnectionReceiver();
        // The field is set only by setupRealplexer, so a screen that never saw a logged-in resume
        // skips the stop request.
        if (realplexer != null && Realplexer.isInitialized()) {
            realplexer.scheduleStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Application.getDataManager().isLoggedIn()) {
            setupRealplexer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout is installed first, and only then does a logged-in user trigger the version
        // check with this activity.
        super.setContentView(layoutResId);

        if (Application.getDataManager().isLoggedIn()) {
            //запрос статуса версии приложения и действия с ней
            CheckVersionHelper.checkVersion(this);
        }
    }
}
