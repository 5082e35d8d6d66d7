/*
 * Keeps an application context and a timestamp in static fields, and uses them to hide the soft
 * keyboard and to throttle user actions. init must run first, because hideKeyboard reads the
 * context it stores. performAction compares the current uptime with the time the last action ran
 * and drops calls that come within 1.5 seconds of it.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;

public class AppViewsHelper {
    private static AppViewsHelper instance;
    private static Context appContext;

    /**
     * Uptime in milliseconds at which performAction last ran an action; dropped calls leave it
     * unchanged.
     */
    private static long lastActionTime = 0;

    private AppViewsHelper(Context context) {
        appContext = context;
    }

    /**
     * Must be called before hideKeyboard, which reads the static context that the constructor
     * sets.
     */
    public static void init(Context context) {
        instance = new AppViewsHelper(context);
    }

    /**
     * The action runs after the input method reports back through the ResultReceiver, so it sees
     * the keyboard already dismissed; if the request is rejected, it runs at once.
     */
    public static void hideKeyboard(final View target, final Runnable action) {
        InputMethodManager inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean requested = inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);

                // Focus is cleared 200 ms later on the view's own handler, so the action below has
                // already run by then.
                target.postDelayed(target::clearFocus, 200);
                if (action != null) {
                    action.run();
                }
            }
        });
        if (!requested) {
            target.postDelayed(target::clearFocus, 200);
            if (action != null) {
                action.run();
            }
        }
    }

    public static void performAction(Runnable action) {
        // Example: an action ran at 10,000 ms. A call at 11,000 ms is 1,000 ms later and is
        // dropped; a call at 11,600 ms runs. Dropped calls do not extend the window.
        if ((SystemClock.elapsedRealtime() - lastActionTime) < 1500) {
            return;
        }

        Crashlytics.log("performAction");
        lastActionTime = SystemClock.elapsedRealtime();
        action.run();
    }
}
