/*
 * Gives the app one shared holder of RxJava schedulers: the io pool for blocking background work
 * and the Android main-thread scheduler for handing results back to the UI.
 */
package ru.quavinia.android;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AppSchedulers {
    private static AppSchedulers instance;

    public static synchronized AppSchedulers getInstance() {
        if (instance == null)
            instance = new AppSchedulers();
        return instance;
    }

    private AppSchedulers() {

    }

    public Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    public Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
