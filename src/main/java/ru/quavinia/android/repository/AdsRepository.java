/*
 * Decides whether ads are shown and how often, by combining a local opt-out preference with two
 * Firebase Remote Config values. A single instance is created lazily and shared.
 */
package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.utils.AppPreferences;

public class AdsRepository {

    // region Members

    private AppPreferences preferences;

    private FirebaseRemoteConfig remoteConfig;

    // endregion

    // region Singleton

    public static AdsRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        // Only the arguments of the first call are kept; later calls return the existing instance
        // and ignore what they pass.
        if (instance == null) {
            instance = new AdsRepository(preferences, remoteConfig);
        }
        return instance;
    }

    private AdsRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }

    private static AdsRepository instance = null;

    // endregion

    // region Properties

    public int getAdsFrequency() {
        // The remote value has a floor of 6. For example, a configured 3 gives 6 and a configured
        // 10 gives 10.
        return Math.max((int) remoteConfig.getLong("ads_frequency"), 6);
    }

    public boolean shouldShowAds() {
        // Ads show only when the user has not disabled them and the remote flag is on.
        return !preferences.isAdsDisabled() && remoteConfig.getBoolean("ads_is_show");
    }

    // endregion
}
