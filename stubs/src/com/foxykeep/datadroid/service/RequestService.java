/*
 * Stand-in for the unpublished DataDroid library, written from the app's calls.
 */
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * Maps each request type to the operation that runs it, and turns the operation's outcome into a
 * result for the RequestManager. The RequestManager calls {@link #handleRequest} on its own worker
 * threads, so the service does not need to be started by the system.
 */
public abstract class RequestService extends Service {

    private static final String TAG = "RequestService";

    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE = -1;

    /**
     * The work behind one request type.
     */
    public interface Operation {

        /**
         * Runs the request and returns its result; called on a worker thread.
         */
        Bundle execute(Context context, Request request) throws ConnectionException, DataException,
                CustomRequestException;
    }

    /**
     * @return the operation that runs requests of the given type
     */
    public abstract Operation getOperationForType(int requestType);

    /**
     * Builds the data handed to onRequestCustomError when an operation throws a
     * CustomRequestException. By default there is no data.
     */
    protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        return null;
    }

    /**
     * Runs the operation of the request on the calling thread and sends the result bundle
     * ({@link #SUCCESS_CODE}) or the error ({@link #ERROR_CODE}, with the error type and, for a
     * connection error, the status code) to the receiver.
     */
    public void handleRequest(Context context, Request request, ResultReceiver receiver) {
        Bundle error = new Bundle();
        try {
            Operation operation = getOperationForType(request.getRequestType());
            Bundle result = operation.execute(context, request);
            receiver.send(SUCCESS_CODE, result);
            return;
        } catch (ConnectionException e) {
            Log.e(TAG, "ConnectionException", e);
            error.putInt(RequestManager.RECEIVER_EXTRA_ERROR_TYPE, RequestManager.ERROR_TYPE_CONNEXION);
            error.putInt(RequestManager.RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE, e.getStatusCode());
        } catch (DataException e) {
            Log.e(TAG, "DataException", e);
            error.putInt(RequestManager.RECEIVER_EXTRA_ERROR_TYPE, RequestManager.ERROR_TYPE_DATA);
        } catch (CustomRequestException e) {
            Log.e(TAG, "Custom Exception", e);
            Bundle data = onCustomRequestException(request, e);
            if (data != null) {
                error.putAll(data);
            }
            error.putInt(RequestManager.RECEIVER_EXTRA_ERROR_TYPE, RequestManager.ERROR_TYPE_CUSTOM);
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException", e);
            error.putInt(RequestManager.RECEIVER_EXTRA_ERROR_TYPE, RequestManager.ERROR_TYPE_DATA);
        }
        receiver.send(ERROR_CODE, error);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
