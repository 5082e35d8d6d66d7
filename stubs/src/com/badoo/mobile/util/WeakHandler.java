// Stand-in for WeakHandler (com.badoo.mobile.util, android-weak-handler), which is not served here;
// written from the app's calls. A Handler wrapper whose message queue holds the posted runnables only
// weakly: this object keeps them alive, so once its owner is gone the queue keeps nothing alive.
package com.badoo.mobile.util;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakHandler {

    private final Handler handler = new Handler();
    private final Map<Runnable, WeakRunnable> runnables = new HashMap<>();

    public boolean postDelayed(Runnable r, long delayMillis) {
        WeakRunnable weak;
        synchronized (runnables) {
            weak = runnables.get(r);
            if (weak == null) {
                weak = new WeakRunnable(this, r);
                runnables.put(r, weak);
            }
            weak.pending++;
        }
        return handler.postDelayed(weak, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        WeakRunnable weak;
        synchronized (runnables) {
            weak = runnables.remove(r);
        }
        if (weak != null) {
            handler.removeCallbacks(weak);
        }
    }

    // Static, so that a queued runnable does not hold the WeakHandler (and through it the map).
    private static class WeakRunnable implements Runnable {

        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Runnable> target;
        private int pending;

        WeakRunnable(WeakHandler owner, Runnable target) {
            this.owner = new WeakReference<>(owner);
            this.target = new WeakReference<>(target);
        }

        @Override
        public void run() {
            WeakHandler handler = owner.get();
            Runnable r = target.get();
            if (handler == null || r == null) {
                return;
            }
            synchronized (handler.runnables) {
                // The last pending post releases the strong reference kept by the WeakHandler.
                if (--pending <= 0 && handler.runnables.get(r) == this) {
                    handler.runnables.remove(r);
                }
            }
            r.run();
        }
    }
}
