/*
 * Receives FCM messages and either consumes them as host-list updates or turns them into a system
 * notification that opens AppWebActivity. onMessageReceived passes each message to
 * handleHostsMessage first, and showNotification runs only when that returns false. A notification
 * is built only when the message has a notification part, and the data payload is copied into the
 * activity intent as string extras. onNewToken writes the new token's hash and an auth flag to the
 * logs and does not start a registration request itself.
 */
package ru.quavinia.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.AppWebActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.HostsApi;
import ru.twentyfouropen.android.R;

public class FcmService extends FirebaseMessagingService {

    private static final String TAG = "FcmService";

    /**
     * Returns true for action "hosts" even when the payload is empty or fails to parse. Such
     * messages are therefore never shown as notifications. A parse failure is logged and
     * setHosts is not called. Missing data, a missing action or any other action returns false.
     */
    private static boolean handleHostsMessage(RemoteMessage message) {

        final Map<String, String> data = message.getData();
        if (data != null) {
            final String action = data.get("action");
            if (action != null) {
                switch (action) {
                    case "hosts":

                        final String jsonString = data.get("hosts");
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                Gson gson = new Gson();
                                // Gson maps the JSON string onto HostsApi; malformed JSON throws
                                // and is caught below, so the repository is left unchanged.
                                final HostsApi hostsApi = gson.fromJson(jsonString, HostsApi.class);
                                Injection.getNetworkRepository().setHosts(hostsApi);
                            } catch (Exception ex) {
                                Log.e(TAG, "handleHostsMessage", ex);
                                Crashlytics.logException(ex);
                            }
                        }
                        return true;
                }
            }
        }
        // no action
        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Crashlytics.log(Log.INFO, TAG, "onMessageReceived");

        if (!handleHostsMessage(remoteMessage)) {
            showNotification(remoteMessage);
        }
    }

    public void showNotification(final RemoteMessage remoteMessage) {

        final Map<String, String> data = remoteMessage.getData();
        // With FLAG_ACTIVITY_SINGLE_TOP, an AppWebActivity already at the top receives this intent
        // through onNewIntent instead of a new instance being started.
        final Intent intent = new Intent(this, AppWebActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (data != null && !data.isEmpty()) {
            // Each data key becomes an extra of the same name, e.g. data {"id":"5","type":"msg"}
            // yields extras id="5" and type="msg".
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // Despite its name this holds the message's notification payload, not a builder; a
        // data-only message has none, so nothing is shown for it.
        final RemoteMessage.Notification notificationBuilder = remoteMessage.getNotification();
        if (notificationBuilder != null) {

            // Set after the data copy, so the body overwrites any data entry that is also named
            // "text".
            intent.putExtra("text", notificationBuilder.getBody());
            // FLAG_ONE_SHOT lets the PendingIntent fire only once. Request code 0 is reused for
            // every notification, so FLAG_UPDATE_CURRENT puts this push's extras into the pending
            // one of an earlier push that was not tapped.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // This resource channel id is the builder's default and the only channel created below
            // on Android O and later.
            final String channelId = getString(R.string.default_notification_channel_id);
            final Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilderOld = new NotificationCompat.Builder(this, channelId);
            notificationBuilderOld.setSmallIcon(R.drawable.ic_push);
            notificationBuilderOld.setColor(getResources().getColor(R.color.ic_push_bkgcolor));
            notificationBuilderOld.setContentTitle(notificationBuilder.getTitle());
            notificationBuilderOld.setContentText((CharSequence) notificationBuilder.getBody());
            notificationBuilderOld.setAutoCancel(true);
            notificationBuilderOld.setSound(defaultSound);
            notificationBuilderOld.setContentIntent(pendingIntent);

            // A channel named in the message takes precedence over the resource channel, but only
            // the resource channel is created here.
            if (!TextUtils.isEmpty(notificationBuilder.getChannelId())) {
                notificationBuilderOld.setChannelId(notificationBuilder.getChannelId());
            }

            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                try {
                    // Notification channels exist from Android O; creating one whose id already
                    // exists does not change its importance, so repeating this on every message is
                    // harmless.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.page_notifications), NotificationManager.IMPORTANCE_DEFAULT));
                    }

                    // The fixed id 1 makes each new notification replace the previous one instead
                    // of stacking.
                    notificationManager.notify(1, notificationBuilderOld.build());
                } catch (Exception ex) {
                    // These keys are set before logException so the crash report carries the
                    // device, the data payload and the sound URI.
                    Crashlytics.setString("device", Build.DEVICE);

                    Crashlytics.setString("data", String.valueOf(data));
                    Crashlytics.setString("push_sound", defaultSound == null ? "_null_" : defaultSound.toString());

                    Crashlytics.logException(ex);
                }
            }
        }

    }


    @Override
    public void onNewToken(String token) {

        Log.d(TAG, "New token: " + token);

        // Having the full set of cookies stored in AppPreferences counts as being logged in.
        final boolean isAuth = CookieUtil.hasFullCookies(AppPreferences.getInstance());
        // Only the token's hashCode is logged, never the token itself; an empty or null token is
        // logged as "null".
        ServerLogger.log(Log.DEBUG, TAG, "onNewToken() token_hash:" + (TextUtils.isEmpty(token) ? "null" : token.hashCode()) + " auth:" + isAuth);

    }


}
