/*
 * Fetches the current Firebase instance ID token asynchronously and sends it to the server as
 * request type 450 through MyLoveRequestManager. If that request ends in a custom error, a second
 * request, type 451, is queued with the same token and the user's push settings read from
 * AppPreferences. Every other outcome of the first request is only logged. A failed token fetch,
 * or an exception while building or queuing the first request, is passed to LogUtils.
 */
package ru.quavinia.android.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;

public class FcmHelper {

    private static final String TAG = "FcmHelper";

    public static void register(final Context context) {

        // getInstanceId only starts the lookup; the listeners below run later, so register returns
        // before any request is queued.
        final Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnSuccessListener(instanceIdResult -> {

            // The token is captured by the listener below and reused by the fallback request, so
            // both requests carry the same value.
            final String token = instanceIdResult.getToken();
            Log.d(TAG, "registerCurrentToken: " + token);
            try {
                final Request request = new Request(450);
                request.put("push_token", token);

                // Of the four callbacks, only onRequestCustomError does more than write a debug
                // log.
                MyLoveRequestManager.getInstance(context).runRequest(request, new RequestManager.RequestListener() {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        Log.d(TAG, "onRequestFinished: ");
                    }

                    @Override
                    public void onRequestConnectionError(Request request, int statusCode) {
                        Log.d(TAG, "onRequestConnectionError: ");
                    }

                    @Override
                    public void onRequestDataError(Request request) {
                        Log.d(TAG, "onRequestDataError: ");
                    }

                    @Override
                    public void onRequestCustomError(Request request, Bundle resultData) {

                        Crashlytics.log(Log.DEBUG, TAG,"onRequestCustomError: ");

                        final AppPreferences preferences = AppPreferences.getInstance();
                        // The fallback request repeats the token and adds ten push settings: five
                        // values from getters and five boolean flags, each under its own push_
                        // key.
                        final Request pushRequest = new Request(451);

                        pushRequest.put("push_token", token);
                        pushRequest.put("push_action", preferences.getPushAction());
                        pushRequest.put("push_message", preferences.getPushMessage());
                        pushRequest.put("push_sympathy", preferences.getPushSympathy());
                        pushRequest.put("push_comment_photo", preferences.getPushCommentPhoto());
                        pushRequest.put("push_surprise", preferences.getPushSurprise());

                        pushRequest.put("push_peoples", preferences.isPushPeoples());
                        pushRequest.put("push_visitors", preferences.isPushVisitors());
                        pushRequest.put("push_birthday", preferences.isPushBirthday());

                        pushRequest.put("push_site_bonus", preferences.isPushSiteBonus());
                        pushRequest.put("push_site_gift", preferences.isPushSiteGift());

                        // An exception while queuing the fallback is reported to Crashlytics
                        // directly, not through LogUtils as in the outer catch.
                        try {
                            MyLoveRequestManager.getInstance(context).runRequest(pushRequest, new DefaultRequestListener(context));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                });
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        });
        // On failure the success listener never runs, so no request is sent and the exception is
        // only logged.
        task.addOnFailureListener(e -> {

            LogUtils.logException(e);

        });
    }
}
