/*
 * Default handling for DataDroid request callbacks: each outcome is logged to Crashlytics, and
 * failures are turned into feedback for the user. A data error shows a retry dialog that runs the
 * same request again with this listener. A connection error starts a background probe, and a 2xx
 * probe status opens the service-unavailable screen. A custom error is routed either to
 * onErrorsReceived as field errors or to an action chosen by numeric code. onErrorsReceived,
 * onRequestStart and onRequestFailed do nothing here and are meant for subclasses to override.
 */
package ru.quavinia.android.operations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.activities.ServiceUnavailableActivity;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class DefaultRequestListener implements RequestManager.RequestListener {

    /**
     * When false, no dialog or toast is shown and no probe starts; logging, logout and version
     * checks still run.
     */
    private boolean showErrors = true;

    /**
     * True while a CheckServiceAvailable task is running and cleared in its onPostExecute, so
     * repeated connection errors start only one probe at a time.
     */
    private boolean checkingService = false;

    /**
     * Every path that shows UI or starts an activity runs only after checking that this is
     * non-null.
     */
    protected Context context;

    public DefaultRequestListener(Context context) {
        this(context, true);
    }

    public DefaultRequestListener(Context context, boolean showErrors) {
        this.context = context;
        this.showErrors = showErrors;
    }

    /**
     * Shows the connection-error string in a retry dialog; onRequestFailed is not called on this
     * path.
     */
    @Override
    public void onRequestDataError(final Request request) throws NullPointerException {
        Crashlytics.log(Log.ERROR, request.getClass().getSimpleName(), "Request error = Data receive fail");
        if (DefaultRequestListener.this.context != null) {
            showErrorResource(R.string.error_connection_error, request);
        }
    }

    @Override
    public void onRequestConnectionError(final Request request, int errorCode) {
        Crashlytics.log(Log.ERROR, request.getClass().getSimpleName(), "Request error = Connection fail");
        // Subclasses are told of the failure before the probe decision, even when the probe is
        // skipped.
        onRequestFailed();
        if(DefaultRequestListener.this.context != null && showErrors && !checkingService) {
            checkingService = true;
            CheckServiceAvailable checkServiceAvailable = new CheckServiceAvailable();
            checkServiceAvailable.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onRequestCustomError(final Request request, Bundle resultData) throws NullPointerException {
        Crashlytics.log(Log.ERROR, request.getClass().getSimpleName(), "Request error = Custom error message" + request);
        if (DefaultRequestListener.this.context != null) {
            // An "errors" string that parses to a non-empty map goes to onErrorsReceived, and the
            // error-code switch is skipped entirely.
            Map<String, Object> errors = parseErrors(resultData.getString("errors"));
            if(errors != null && errors.size() > 0) {
                onErrorsReceived(errors);
            } else {
                // Bundle.getInt returns 0 when error_code is absent; 0 falls to the default
                // branch, which calls onRequestFailed.
                int errorCode = resultData.getInt("error_code");
                String errorMessage = resultData.getString("error_message");
                // Only the default branch calls onRequestFailed. Codes 9, 15, 3 and 18 handle the
                // error themselves.
                switch (errorCode) {
                    case 9:
                        // session is no longer valid, log the user out
                        AnalyticsUtils.logEvent("forced_logout", new Param[0]);
                        AuthHelper.handleAuthError(DefaultRequestListener.this.context, errorMessage);
                        break;
                    case 15:
                        // The toast appears only if the bundle has error_message and showErrors is
                        // true.
                        showErrorToast(resultData);
                        break;
                    case 3:
                        // Logged only; the user sees nothing.
                        Crashlytics.log(Log.ERROR, request.getClass().getSimpleName(), "Request error = SIGNATURE ERROR" + request);
                        break;
                    case 18:
                        // client version is no longer supported
                        CheckVersionHelper.checkVersion(context);
                        break;
                    default:
                        onRequestFailed();
                        break;
                }
            }
        }
    }

    public void onErrorsReceived(Map<String, Object> errors) {

    }

    public void onRequestStart() {
    }

    public void onRequestFailed() {

    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parseErrors(String errors) {
        if(TextUtils.isEmpty(errors)) {
            return null;
        } else {
            try {
                Map<String, Object> errorMap = JsonHelper.toMap(new JSONObject(errors));
                if(!errorMap.containsKey("data")) {
                    return errorMap;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle requestData) {
        Crashlytics.log(Log.DEBUG, request.getClass().getSimpleName(), "Request = Finished");
    }

    /**
     * Callers check context first, because getString runs before showErrorDialog's own check.
     */
    private void showErrorResource(int errorId, Request request) {
        showErrorDialog(context.getString(errorId), request);
    }

    private void showErrorToast(Bundle resultData) {
        if (resultData.containsKey("error_message") && showErrors) {
            ToastHelper.showError(context, resultData.getString("error_message"));
        }
    }

    /**
     * The retry button sends the same Request back through MyLoveRequestManager with this
     * listener, so a repeated failure arrives here again. Exceptions while building or showing the
     * dialog are printed and not rethrown.
     */
    private void showErrorDialog(String error, final Request request) {
        if (context != null && showErrors) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setNeutralButton(R.string.retry, (dialogInterface, i) ->
                                MyLoveRequestManager.getInstance(DefaultRequestListener.this.context).execute(request, DefaultRequestListener.this))
                        .setMessage(error)
                        .create();
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Probes the site's robots file off the main thread and returns the HTTP status, or 0 on any failure.
     */
    private class CheckServiceAvailable extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            // Declared outside the try so the finally block can disconnect it on every exit path.
            HttpURLConnection connection = null;
            try {
                // The site's address, or the admin web address where one is set.
                String site = AppPreferences.getInstance().getAdminWebUrl();
                // Appends "/s/robots.txt" to the stored address, or to a fixed host when no
                // address is stored.
                URL url = new URL((site == null ? "https://service.example" : site) + "/s/robots.txt");

                // Wrapped by Firebase Performance so the probe is measured; a connection that is
                // not HTTP returns 0.
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                if (urlConnection instanceof HttpURLConnection) {
                    connection = (HttpURLConnection) urlConnection;
                } else {
                    return 0;
                }

                connection.connect();
                // Blocks until the status line arrives; an IOException here is caught below and
                // leads to 0.
                return connection.getResponseCode();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Reached after either caught exception, so 0 means no status was obtained.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);
            // Cleared before anything else so that later connection errors can start a new probe.
            checkingService = false;
            // Example: 200 opens ServiceUnavailableActivity, while 404 or the failure value 0
            // leaves the user where they are. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
            // start it.
            if (responseCode >= 200 && responseCode < 300 && DefaultRequestListener.this.context != null) {
                context.startActivity(new Intent(context, ServiceUnavailableActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            cancel(true);
        }
    }

}
