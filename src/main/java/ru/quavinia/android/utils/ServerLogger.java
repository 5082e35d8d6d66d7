/*
 * Sends log lines to a server endpoint in the background, filtered by a threshold read from
 * Firebase Remote Config. log and logWithContext check the remote "log_server_detail" value,
 * prefix the message with a one-letter priority code and the tag, and pass it to
 * sendErrorToServer. logError skips that check and sends the message as is. sendErrorToServer
 * builds the request with RequestUtil, enqueues it on the util API, and only writes the outcome to
 * Logcat.
 */
package ru.quavinia.android.utils;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.utils.network.RequestUtil;

public final class ServerLogger {
    public static void log(int priority, String tag, String message) {
        logWithContext(priority, tag, message, null);
    }

    public static void logWithContext(int priority, String tag, String message, Map<String, String> context) {
        try {
            // A remote value of 0 turns server logging off; otherwise only priorities at or above
            // it pass. For example, 5 (Log.WARN) lets WARN, ERROR and ASSERT through and drops
            // INFO.
            long logLevel = FirebaseRemoteConfig.getInstance().getLong("log_server_detail");
            if (logLevel == 0 || logLevel > priority) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            // A priority outside Log.VERBOSE..Log.ASSERT appends no letter, so the sent line
            // starts with "/".
            switch (priority) {
                case Log.VERBOSE:
                    builder.append("V");
                    break;
                case Log.DEBUG:
                    builder.append("D");
                    break;
                case Log.INFO:
                    builder.append("I");
                    break;
                case Log.WARN:
                    builder.append("W");
                    break;
                case Log.ERROR:
                    builder.append("E");
                    break;
                case Log.ASSERT:
                    builder.append("A");
                    break;
            }
            sendErrorToServer(builder.append("/").append(tag).append(": ").append(message).toString(), context);
        } catch (Exception e) {
            return;
        }
    }

    public static void logError(String message) {
        sendErrorToServer(message, null);
    }

    /**
     * A null context is sent as an empty string instead of a JSON object; backtrace and params are
     * always sent empty.
     */
    public static void sendErrorToServer(final String message, Map<String, String> context) {
        Map<String, Object> params = new HashMap<>();
        params.put("message", message);
        if (context != null) {
            params.put("context", new JSONObject(context));
        } else {
            params.put("context", "");
        }
        params.put("backtrace", new JSONArray());
        params.put("params", new JSONObject());
        final String request = RequestUtil.buildRequest("util", "log-error", params);
        // enqueue runs the call off the caller's thread; the callbacks only write to Logcat, and a
        // failed send is never retried.
        Application.getUtilModelApi().logError(request).enqueue(new Callback<ResultEmpty>() {
            @Override
            public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                if (response.body() == null || !response.isSuccessful()) {
                    return;
                }
                if (response.body().getError() != null) {
                    Log.e("ServerLogger", "Obtain error: " + response.body().getError().getMessage());
                } else if (response.body().getResult() != null && response.body().getResult().size() == 0) {
                    Log.e("ServerLogger", "Report error successfully: " + message);
                }
            }

            @Override
            public void onFailure(Call<ResultEmpty> call, Throwable t) {
                Log.e("ServerLogger", "Retrofit error: " + t.getLocalizedMessage());
            }
        });
    }
}
