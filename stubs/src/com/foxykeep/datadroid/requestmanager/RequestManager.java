/*
 * Stand-in for the unpublished DataDroid library, written from the app's calls.
 */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests through the operations of a RequestService on worker threads and tells the
 * listeners of each request about its result on the main thread. Listeners that execute an
 * equal request while it is still running share its result.
 */
public abstract class RequestManager {

    public static final String RECEIVER_EXTRA_ERROR_TYPE = "com.foxykeep.datadroid.extra.error";
    public static final String RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE =
            "com.foxykeep.datadroid.extra.connectionErrorStatusCode";
    public static final int ERROR_TYPE_CONNEXION = 1;
    public static final int ERROR_TYPE_DATA = 2;
    public static final int ERROR_TYPE_CUSTOM = 3;

    /**
     * Hears the outcome of a request; every method is called on the main thread.
     */
    public interface RequestListener extends EventListener {

        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private final Context mContext;
    private final RequestService mRequestService;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<Request, Set<RequestListener>> mRequestListeners =
            new HashMap<Request, Set<RequestListener>>();
    /** Listeners of finished requests whose results wait for the main thread. */
    private final ArrayList<Set<RequestListener>> mDelivering = new ArrayList<Set<RequestListener>>();

    protected RequestManager(Context context, Class<? extends RequestService> requestService) {
        mContext = context.getApplicationContext();
        try {
            mRequestService = requestService.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + requestService.getName(), e);
        }
    }

    /**
     * Runs the request and tells the listener (may be null) about its result. If an equal request
     * is already running, the listener is added to it instead of running it again.
     */
    public final void execute(final Request request, RequestListener listener) {
        synchronized (mRequestListeners) {
            Set<RequestListener> listeners = mRequestListeners.get(request);
            if (listeners != null) {
                if (listener != null) {
                    listeners.add(listener);
                }
                return;
            }
            listeners = new LinkedHashSet<RequestListener>();
            if (listener != null) {
                listeners.add(listener);
            }
            mRequestListeners.put(request, listeners);
        }
        // Called on the worker thread: the request stops running here, and its result is handed on
        // to the main thread with the listeners it has now.
        final ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                final Set<RequestListener> listeners;
                synchronized (mRequestListeners) {
                    listeners = mRequestListeners.remove(request);
                    mDelivering.add(listeners);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listeners, request, resultCode, resultData);
                    }
                });
            }
        };
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mRequestService.handleRequest(mContext, request, receiver);
            }
        });
    }

    private void deliver(Set<RequestListener> set, Request request, int resultCode, Bundle resultData) {
        ArrayList<RequestListener> listeners;
        synchronized (mRequestListeners) {
            mDelivering.remove(set);
            listeners = new ArrayList<RequestListener>(set);
        }
        for (RequestListener listener : listeners) {
            if (resultCode == RequestService.SUCCESS_CODE) {
                listener.onRequestFinished(request, resultData);
            } else {
                switch (resultData.getInt(RECEIVER_EXTRA_ERROR_TYPE)) {
                    case ERROR_TYPE_CONNEXION:
                        listener.onRequestConnectionError(request,
                                resultData.getInt(RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE));
                        break;
                    case ERROR_TYPE_CUSTOM:
                        listener.onRequestCustomError(request, resultData);
                        break;
                    default:
                        listener.onRequestDataError(request);
                        break;
                }
            }
        }
    }

    /**
     * @return whether an equal request is running
     */
    public final boolean isRequestInProgress(Request request) {
        synchronized (mRequestListeners) {
            return mRequestListeners.containsKey(request);
        }
    }

    /**
     * Adds a listener to a running request; does nothing if the request is not running.
     */
    public final void addRequestListener(RequestListener listener, Request request) {
        synchronized (mRequestListeners) {
            Set<RequestListener> listeners = mRequestListeners.get(request);
            if (listeners != null && listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes the listener from every running request; the requests keep running.
     */
    public final void removeRequestListener(RequestListener listener) {
        synchronized (mRequestListeners) {
            for (Set<RequestListener> listeners : mRequestListeners.values()) {
                listeners.remove(listener);
            }
            for (Set<RequestListener> listeners : mDelivering) {
                listeners.remove(listener);
            }
        }
    }
}
