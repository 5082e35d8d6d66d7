/*
 * Sends DataDroid requests through one shared RequestManager, created with RestService as its
 * service class, and adds batching. executeList and executeMulti pack several requests into one
 * request whose "requests" entry holds them as a parcelable array. A wrapping listener unpacks
 * that array when the batch reports back and calls the caller's listener for each sub-request.
 * Each call uses either the batch-wide error code or the sub-request's own result bundle.
 */
package ru.quavinia.android.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

import ru.quavinia.android.operations.MultiOperation;

public class MyLoveRequestManager extends RequestManager {

    private static MyLoveRequestManager instance;

    private MyLoveRequestManager(Context context) {
        super(context, RestService.class);
    }

    /**
     * Gets the instance of the MyLoveRequestManager.
     *
     * @param context The context to get the instance from
     * @return The instance of the MyLoveRequestManager
     */
    public static MyLoveRequestManager getInstance(Context context) {
        // Creation is lazy, and only the context of the first call builds the instance; contexts
        // passed in later calls are ignored.
        if (instance == null) {
            instance = new MyLoveRequestManager(context);
        }

        return instance;
    }

    /**
     * Same as {@link #getInstance(Context)}.
     */
    public static MyLoveRequestManager from(Context context) {
        return getInstance(context);
    }

    /**
     * Same as {@link #execute(Request, RequestListener)}.
     */
    public final void runRequest(Request request, RequestManager.RequestListener listener) {
        execute(request, listener);
    }

    public final void executeList(List<Request> operations, RequestManager.RequestListener listener) {

        // Copies the list into an array in the same order, so positions match the indexes used in
        // the result keys; an empty list gives an empty batch.
        int count = operations.size();
        Request[] requests = new Request[count];
        for (int i = 0; i < count; i++) {
            requests[i] = operations.get(i);
        }

        executeMulti(requests, listener);
    }

    public final void executeMulti(Request[] operations, final RequestManager.RequestListener listener) {
        // The sub-requests travel inside this single request, and every callback below reads them
        // back from the same "requests" key.
        Request request = new Request(1);

        request.put("requests", new MultiOperation.RequestsParcelable(operations));

        super.execute(request, new RequestListener() {
            @Override
            public void onRequestDataError(Request multiRequest) {
                MultiOperation.RequestsParcelable parcelable = (MultiOperation.RequestsParcelable) multiRequest
                        .getParcelable("requests");

                Request[] requests = parcelable.getRequests();

                int count = requests.length;
                // For a batch-level data error only the first sub-request is reported, and an
                // empty batch reports nothing.
                if (count > 0) {
                    listener.onRequestDataError(requests[0]);
                }
            }

            @Override
            public void onRequestConnectionError(Request multiRequest, int statusCode) {
                MultiOperation.RequestsParcelable parcelable = (MultiOperation.RequestsParcelable) multiRequest
                        .getParcelable("requests");

                Request[] requests = parcelable.getRequests();

                int count = requests.length;
                // As with data errors, only the first sub-request receives the connection error
                // and its status code.
                if (count > 0) {
                    listener.onRequestConnectionError(requests[0], statusCode);
                }
            }

            // Batch-level custom errors are not forwarded here; per-operation custom errors are
            // sent from onRequestFinished instead.
            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
            }

            @Override
            public void onRequestFinished(Request multiRequest, Bundle resultData) {
                // getInt returns 0 when the key is missing, which falls through to the default
                // branch and handles each sub-request's own result.
                int error = resultData.getInt("com.foxykeep.datadroid.extra.error");

                MultiOperation.RequestsParcelable parcelable = (MultiOperation.RequestsParcelable) multiRequest
                        .getParcelable("requests");

                Request[] requests = parcelable.getRequests();

                // Hand each sub-request its own result bundle, keyed by request type and position
                int count = requests.length;
                for (int i = 0; i < count; i++) {

                    // For example, the second sub-request with request type 7 looks up
                    // "multi_7_1"; a missing bundle comes back as null.
                    Bundle operationResult = resultData.getBundle("multi_"
                            + requests[i].getRequestType()
                            + "_" + Integer.toString(i));

                    // A batch-wide error code is passed on to every sub-request in turn, not only
                    // the first.
                    switch (error) {
                        case 1:
                            // connection error
                            int connectionErrorStatusCode = resultData.getInt("com.foxykeep.datadroid.extra.connectionErrorStatusCode");

                            listener.onRequestConnectionError(requests[i], connectionErrorStatusCode);
                            break;
                        case 2:
                            // data error
                            listener.onRequestDataError(requests[i]);
                            break;
                        case 3:
                            // custom error
                            listener.onRequestCustomError(requests[i], operationResult);
                            break;
                        default:
                            // A sub-request with no bundle of its own is still reported as
                            // finished, with null data.
                            if (operationResult == null) {
                                listener.onRequestFinished(requests[i], null);
                            } else {

                                int operationError = operationResult.getInt("com.foxykeep.datadroid.extra.error");

                                switch (operationError) {
                                    case 3:
                                        // The error key is removed before the bundle goes to
                                        // onRequestCustomError, so the listener gets only the
                                        // operation's own data.
                                        operationResult.remove("com.foxykeep.datadroid.extra.error");
                                        listener.onRequestCustomError(requests[i], operationResult);
                                        break;
                                    default:
                                        // In this branch the bundle is passed on unchanged, so any
                                        // error key it holds other than the custom one stays in
                                        // it.
                                        listener.onRequestFinished(requests[i], operationResult);
                                        break;
                                }

                            }
                            break;
                    }
                }
            }
        });
    }

}
