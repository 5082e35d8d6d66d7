/*
 * Configures Firebase Remote Config and refreshes it. initRemoteConfig applies default settings
 * and in-app defaults from an XML resource. fetchRemoteConfig fetches with a cache age, activates
 * the result on success, and then tells the network repository that new values are ready.
 */
package ru.quavinia.android.firebase;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ru.quavinia.android.Injection;
import ru.quavinia.android.log.LogUtils;
import ru.twentyfouropen.android.R;

public class RemoteConfigUtils {

    /**
     * 1800 seconds is 30 minutes; a fetch inside that window reuses cached values instead of
     * contacting the server.
     */
    private static final long CACHE_EXPIRATION_SECONDS = 1800L;

    public static void initRemoteConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();

        // The builder is built with no setters, so the library's default settings apply.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings.build());
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static void fetchRemoteConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        final Task<Void> task = firebaseRemoteConfig.fetch(CACHE_EXPIRATION_SECONDS);
        // The complete listener runs on both success and failure. The repository is notified only
        // inside this branch, after activation completes.
        task.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {

                // The repository is notified when activation finishes, whether activation itself
                // succeeded or failed.
                firebaseRemoteConfig.activate().addOnCompleteListener(activateTask ->
                        Injection.getNetworkRepository().onRemoteConfigFetched());

            }
        });

        // A fetch failure is logged with the cache age attached as context.
        task.addOnFailureListener(e -> {
            LogUtils.logException(e, "CACHE_EXPIRATION_SECONDS", CACHE_EXPIRATION_SECONDS);
        });
    }
}
