package ru.quavinia.android;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors of the app: disk (database) work on one thread, work that must run in order on
 * another single thread, network work on a small pool, and the main thread.
 */
public class AppExecutors {
    private static AppExecutors instance;

    private final Executor diskIO;
    private final Executor singleThread;
    private final Executor networkIO;
    private final Executor mainThread;

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    private AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor();
        singleThread = Executors.newSingleThreadExecutor();
        networkIO = Executors.newFixedThreadPool(3);
        mainThread = new MainThreadExecutor();
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor singleThread() {
        return singleThread;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
