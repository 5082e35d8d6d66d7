/*
 * Reads review-prompt settings from Firebase Remote Config and keeps the review timestamps in app
 * preferences, so callers use one object for both. The remote inactivity and interval values are
 * converted here from seconds to milliseconds, while the ask threshold is returned unscaled.
 */
package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.utils.AppPreferences;

public class ReviewRepository {

    //region Singleton
    private static ReviewRepository instance;

    private FirebaseRemoteConfig remoteConfig;
    private AppPreferences preferences;

    /**
     * The preferences and config from the first call are kept; arguments passed to later calls are
     * ignored.
     */
    public static ReviewRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new ReviewRepository(preferences, remoteConfig);
        }
        return instance;
    }

    private ReviewRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }
    //endregion

    /**
     * максимальное время неактивности приложения из удалённой конфигурации
     * @return время в милисекундах
     */
    public long getMaxInactiveMillis() {
        // The remote value is taken as seconds: 86400 becomes 86,400,000 milliseconds.
        return remoteConfig.getLong("review_max_inactive") * 1000;
    }

    /**
     * записать время первого запуска приложения
     */
    public void setFirstLaunchTime(long time) {
        preferences.setReviewStartTime(time);
    }

    public long getPreviousCheckTime() {
        return preferences.getReviewPreviousCheckTime();
    }

    public void setPreviousCheckTime(long time) {
        preferences.setReviewPreviousCheckTime(time);
    }

    public String getFeedbackText() {
        return remoteConfig.getString("review_in_feedback_text");
    }

    public String getStoreText() {
        return remoteConfig.getString("review_in_store_text");
    }

    public long getFirstLaunchTime() {
        return preferences.getReviewStartTime();
    }

    public long getThresholdAsk() {
        // Unlike the other two remote numbers, this one is not multiplied by 1000.
        return remoteConfig.getLong("review_threshold_ask");
    }

    public long getThresholdInterval() {
        // Seconds become milliseconds, as in getMaxInactiveMillis: 3600 gives 3,600,000.
        return remoteConfig.getLong("review_threshold_interval") * 1000;
    }
}
