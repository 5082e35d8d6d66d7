/*
 * Starts the app's process-wide services in onCreate and keeps the results in static fields that
 * other code reads through static getters. The order is analytics and remote config first, then
 * preferences and the DataManager, then the VK SDK, then the Retrofit API interfaces, the
 * database, localization and the request manager. Preferences are initialized before getBaseUrl,
 * the admin API check and the DataManager read them. Each model-API, service and database getter
 * returns null until onCreate has assigned its field.
 */
package ru.quavinia.android;

import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import retrofit2.Retrofit;

import ru.quavinia.android.analytic.ApplicationAnalytics;
import ru.quavinia.android.analytic.YandexMetricaHelper;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.model.BillingModelApi;
import ru.quavinia.android.api.model.CashModelApi;
import ru.quavinia.android.api.model.DataModelApi;
import ru.quavinia.android.api.model.InfoModelApi;
import ru.quavinia.android.api.model.SearchModelApi;
import ru.quavinia.android.api.model.UserModelApi;
import ru.quavinia.android.api.model.UtilModelApi;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.data.DataManager;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.RemoteConfigUtils;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.HttpsTrustManager;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class Application extends android.app.Application {
    /**
     * Static so that code without a Context, such as Injection, can reach the shared API
     * interfaces and database; each is assigned once per process in onCreate.
     */
    private static CashModelApi cashModelApi;
    private static DataManager dataManager;
    private static InfoModelApi infoModelApi;
    private static MyLoveService apiService;
    private static SearchModelApi searchModelApi;
    private static UserModelApi userModelApi;
    private static UtilModelApi utilModelApi;
    private static DataModelApi dataModelApi;
    private static BillingModelApi billingModelApi;
    private static MyLoveDatabase database;

    /**
     * Reacts only to a null new token, which it treats as a cancelled login and reports with an
     * error toast; a token that changes to another non-null value is ignored.
     */
    VKAccessTokenTracker vkTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                String message = getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.showError(getApplicationContext(), message);
            }
        }
    };

    /**
     * Prefers the admin API string saved in preferences and otherwise falls back to the built-in
     * host, then appends a slash because Retrofit base URLs must end with one; a saved value that
     * already ends in a slash ends up with two.
     */
    public static String getBaseUrl() {
        String adminApiString = AppPreferences.getInstance().getAdminApiString();
        return (adminApiString == null ? "https://api.service.example" : adminApiString)  + "/";
    }

    /**
     * The cast throws ClassCastException if the activity's application object is not this class.
     */
    public static Application fromActivity(Activity activity) {
        return (Application) activity.getApplication();
    }


    public static CashModelApi getCashModelApi() {
        return cashModelApi;
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    public static InfoModelApi getInfoModelApi() {
        return infoModelApi;
    }

    public static MyLoveService getApiService() {
        return apiService;
    }

    @Deprecated
    public static SearchModelApi getSearchModelApi() {
        return searchModelApi;
    }

    public static UserModelApi getUserModelApi() {
        return userModelApi;
    }

    public static UtilModelApi getUtilModelApi() {
        return utilModelApi;
    }

    public static MyLoveDatabase getDatabase() {
        return database;
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load by
     * the time onCreate starts.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // No AppMetrica account behind this build: a key of the valid form that belongs to no account
        YandexMetricaHelper.activate(this, "00000000-0000-0000-0000-000000000000");

        FirebaseApp.initializeApp(this);
        AnalyticsUtils.initFirebaseAnalytics(this);
        RemoteConfigUtils.initRemoteConfig();

        // Preferences
        AppPreferences.initialize(getApplicationContext());
        AppViewsHelper.init(getApplicationContext());
        // Built after AppPreferences.initialize so it is handed the initialized preferences
        // instance.
        dataManager = new DataManager(AppPreferences.getInstance());

        vkTokenTracker.startTracking();
        VKSdk.initialize(getApplicationContext());

        // Custom admin API host: sandbox mode without certificate checks
        if (AppPreferences.getInstance().hasAdminApi()) {
            Crashlytics.log(5, "Application", "Sandbox mode");
            HttpsTrustManager.disableSslChecks();
        }

        // Both Retrofit instances use the same base URL: createLegacy backs the per-area model
        // interfaces, create backs MyLoveService. The URL is read only here, so a changed admin
        // API string takes effect only in a new process.
        Retrofit retrofit = RetrofitClient.createLegacy(this, getBaseUrl());
        utilModelApi = retrofit.create(UtilModelApi.class);
        infoModelApi = retrofit.create(InfoModelApi.class);
        userModelApi = retrofit.create(UserModelApi.class);
        cashModelApi = retrofit.create(CashModelApi.class);
        dataModelApi = retrofit.create(DataModelApi.class);
        searchModelApi = retrofit.create(SearchModelApi.class);
        billingModelApi = retrofit.create(BillingModelApi.class);

        Retrofit apiServiceRetrofit = RetrofitClient.create(this, getBaseUrl());
        apiService = apiServiceRetrofit.create(MyLoveService.class);

        database = MyLoveDatabase.getInstance(this);

        I18n.init(this);
        ApplicationAnalytics.initialize(this);

        // Called for its side effect only; the returned object is not kept.
        MyLoveRequestManager.getInstance(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
