/*
 * Acts as a hand-written service locator: get methods fetch repositories through their own
 * getInstance methods, filling in dependencies from Application's static API service and database,
 * AppPreferences, Firebase remote config, AppExecutors and AppSchedulers, and create methods build
 * a new ViewModel factory around those repositories on each call. Apart from getCounterRepository,
 * this class keeps no state and constructs no repository itself, so reuse across screens depends
 * on each getInstance. Methods that read Application's static fields assume Application.onCreate
 * has already run, since those fields are null before it. The provide methods are aliases kept
 * alongside the get and create names.
 */
package ru.quavinia.android;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.location.LocationServices;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.AdsRepository;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CometRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.FeedbackRepository;
import ru.quavinia.android.repository.GalleryRepository;
import ru.quavinia.android.repository.GuestsRepository;
import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.NetworkRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.PaySuperRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.ReviewRepository;
import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.ui.BillingViewModelFactory;
import ru.quavinia.android.ui.WebBillingRepository;
import ru.quavinia.android.ui.chat.ContactsViewModelFactory;
import ru.quavinia.android.ui.chat.MessagesChatViewModelFactory;
import ru.quavinia.android.ui.gallery.GalleryViewModelFactory;
import ru.quavinia.android.ui.login.ConfirmationFormViewModelFactory;
import ru.quavinia.android.ui.login.IndexViewModelFactory;
import ru.quavinia.android.ui.menu.MenuViewModelFactory;
import ru.quavinia.android.ui.navigation.NavigationViewModelFactory;
import ru.quavinia.android.ui.photo.comments.PhotoCommentsViewModelFactory;
import ru.quavinia.android.ui.profile.ProfileViewModelFactory;
import ru.quavinia.android.ui.search.SearchViewModelFactory;
import ru.quavinia.android.ui.sympathy.MutualSympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.ReceivedSympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.SentSympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.SympathySettingsViewModelFactory;
import ru.quavinia.android.ui.sympathy.SympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyViewModelFactory;
import ru.quavinia.android.ui.visitors.GuestsViewModelFactory;
import ru.quavinia.android.ui.wallet.PaymentMethodViewModelFactory;
import ru.quavinia.android.utils.AppPreferences;

public class Injection {
    /**
     * Combines the settings repository, which needs only the API service, with the user info
     * repository, which also needs the database.
     */
    public static SearchViewModelFactory createSearchViewModelFactory() {
        return new SearchViewModelFactory(getSettingsRepository(), getUserInfoRepository());
    }

    public static ViewModelProvider.Factory createSentSympathyViewModelFactory() {
        return new SentSympathyViewModelFactory(getSympathyRepository());
    }

    public static SettingsRepository getSettingsRepository() {
        return SettingsRepository.getInstance(Application.getApiService());
    }

    /**
     * Seven factory methods here go through this one method, so a change to the sympathy
     * repository's dependencies reaches every sympathy screen, the paid sympathy screen and the
     * profile screen.
     */
    public static SympathyRepository getSympathyRepository() {
        MyLoveDatabase database = Application.getDatabase();
        return SympathyRepository.getInstance(Application.getApiService(), database, getAppExecutors());
    }

    public static SympathySettingsViewModelFactory createSympathySettingsViewModelFactory() {
        return new SympathySettingsViewModelFactory(getSympathyRepository(), getInfoGeoRepository());
    }

    public static ViewModelProvider.Factory createSympathyViewModelFactory() {
        return new SympathyViewModelFactory(getSympathyRepository());
    }

    /**
     * Takes the API service and database but, unlike the sympathy and guests repositories, no
     * executors.
     */
    public static UserInfoRepository getUserInfoRepository() {
        return UserInfoRepository.getInstance(Application.getApiService(), Application.getDatabase());
    }

    private static AppExecutors getAppExecutors() {
        return AppExecutors.getInstance();
    }

    /**
     * Private, so outside code reaches the guests repository only through
     * createGuestsViewModelFactory, and the story repository below only through
     * createMenuViewModelFactory.
     */
    private static GuestsRepository getGuestsRepository() {
        return GuestsRepository.getInstance(Application.getApiService(), Application.getDatabase(), getAppExecutors());
    }

    private static StoryRepository getStoryRepository() {
        return StoryRepository.getInstance(Application.getApiService(), Application.getDatabase(), getAppExecutors());
    }

    /**
     * Needs only preferences and remote config, so it does not read Application's static API or
     * database fields.
     */
    public static AdsRepository getAdsRepository() {
        return AdsRepository.getInstance(AppPreferences.getInstance(), FirebaseRemoteConfig.getInstance());
    }

    /**
     * Calls the Kotlin companion's getInstance and needs an Activity because the Application is
     * obtained through the cast in fromActivity.
     */
    public static BillingRepository getBillingRepository(Activity activity) {
        return BillingRepository.Companion.getInstance(Application.fromActivity(activity), Application.getApiService(), Application.getDatabase(), AppExecutors.getInstance());
    }

    /**
     * The Context is needed only for the util repository, which builds a location client from it.
     */
    public static MessagesChatViewModelFactory createMessagesChatViewModelFactory(Context context) {
        return new MessagesChatViewModelFactory(getMessagesRepository(), getUtilRepository(context));
    }

    /**
     * The same activity serves as the Context for the pay cash repository and as the Activity for
     * the billing repository.
     */
    public static ViewModelProvider.Factory createPaymentMethodViewModelFactory(Activity activity) {
        return new PaymentMethodViewModelFactory(getPayCashRepository(activity), getBillingRepository(activity), getAppPreferences());
    }

    /**
     * Gets the database through MyLoveDatabase.getInstance(context) rather than
     * Application.getDatabase, so the database part does not depend on Application's static field;
     * the API service still does.
     */
    public static PayCashRepository getPayCashRepository(Context context) {
        return PayCashRepository.getInstance(Application.getApiService(), MyLoveDatabase.getInstance(context), getAppPreferences(), getAppExecutors());
    }

    public static AppPreferences getAppPreferences() {
        return AppPreferences.getInstance();
    }

    /**
     * Uses WebBillingRepository, not the BillingRepository from getBillingRepository, and hands
     * the activity itself to the factory along with the repository and preferences.
     */
    public static ViewModelProvider.Factory createBillingViewModelFactory(Activity activity) {
        WebBillingRepository repository = WebBillingRepository.Companion.getInstance(Application.fromActivity(activity), AppPreferences.getInstance(), AppExecutors.getInstance());
        AppPreferences preferences = AppPreferences.getInstance();

        return new BillingViewModelFactory(activity, repository, preferences);
    }

    /**
     * Goes through AppTheme.getInstance, so callers receive the AppThemeImpl instance.
     */
    public static AppTheme getAppTheme() {
        return AppTheme.getInstance();
    }

    public static PhotoCommentsViewModelFactory createPhotoCommentsViewModelFactory(Context context) {
        return new PhotoCommentsViewModelFactory(getUtilRepository(context));
    }

    /**
     * Comet, feedback, login, registration, settings, user and pay super repositories all need
     * only the API service.
     */
    public static CometRepository getCometRepository() {
        return CometRepository.getInstance(Application.getApiService());
    }

    /**
     * Besides the three repositories, the factory also receives the given Context.
     */
    public static ConfirmationFormViewModelFactory createConfirmationFormViewModelFactory(Context context) {
        return new ConfirmationFormViewModelFactory(context, getInfoGeoRepository(), getRegistrationRepository(), getUtilRepository(context));
    }

    /**
     * Every call creates a new fused location client from the context and passes it to
     * getInstance; whether that client or an earlier one is used is up to UtilRepository.
     */
    public static UtilRepository getUtilRepository(Context context) {
        return UtilRepository.getInstance(Application.getApiService(), MyLoveDatabase.getInstance(context), FirebaseRemoteConfig.getInstance(), getAppSchedulers(), getAppExecutors(), LocationServices.getFusedLocationProviderClient(context));
    }

    public static ContactsViewModelFactory createContactsViewModelFactory() {
        return new ContactsViewModelFactory(getMessagesRepository());
    }

    /**
     * Unlike the other getters, this builds a new CounterRepository on each call around the
     * database's counter DAO; it dereferences getDatabase directly, so calling it before
     * Application.onCreate throws NullPointerException.
     */
    public static CounterRepository getCounterRepository() {
        return new CounterRepository(Application.getDatabase().getCounterDao());
    }

    public static FeedbackRepository getFeedbackRepository() {
        return FeedbackRepository.getInstance(Application.getApiService());
    }

    /**
     * Passes AppExecutors.getInstance directly, the same call that getAppExecutors makes.
     */
    public static GalleryRepository getGalleryRepository() {
        return GalleryRepository.getInstance(Application.getApiService(), Application.getDatabase(), AppExecutors.getInstance());
    }

    public static GalleryViewModelFactory createGalleryViewModelFactory() {
        return new GalleryViewModelFactory(getGalleryRepository());
    }

    public static GuestsViewModelFactory createGuestsViewModelFactory() {
        return new GuestsViewModelFactory(getGuestsRepository());
    }

    /**
     * The index factory is the only one here given both the registration and the login
     * repositories.
     */
    public static IndexViewModelFactory createIndexViewModelFactory() {
        return new IndexViewModelFactory(getRegistrationRepository(), getLoginRepository());
    }

    public static InfoGeoRepository getInfoGeoRepository() {
        return InfoGeoRepository.getInstance(Application.getApiService(), Application.getDatabase(), getAppExecutors());
    }

    public static LoginRepository getLoginRepository() {
        return LoginRepository.getInstance(Application.getApiService());
    }

    /**
     * Also receives FirebaseRemoteConfig directly, besides the story, settings and user info
     * repositories.
     */
    public static MenuViewModelFactory createMenuViewModelFactory() {
        return new MenuViewModelFactory(getStoryRepository(), getSettingsRepository(), getUserInfoRepository(), FirebaseRemoteConfig.getInstance());
    }

    public static MessagesRepository getMessagesRepository() {
        return MessagesRepository.getInstance(Application.getApiService(), Application.getDatabase(), getAppExecutors());
    }

    public static ViewModelProvider.Factory createMutualSympathyViewModelFactory() {
        return new MutualSympathyViewModelFactory(getSympathyRepository());
    }

    public static NavigationViewModelFactory createNavigationViewModelFactory() {
        return new NavigationViewModelFactory(getUserRepository(), AppPreferences.getInstance());
    }

    /**
     * Like getAdsRepository and getReviewRepository, this needs only remote config and
     * preferences.
     */
    public static NetworkRepository getNetworkRepository() {
        return NetworkRepository.getInstance(FirebaseRemoteConfig.getInstance(), AppPreferences.getInstance());
    }

    public static PayRepository getPayRepository() {
        return PayRepository.getInstance(Application.getApiService(), FirebaseRemoteConfig.getInstance());
    }

    public static PaySuperRepository getPaySuperRepository() {
        return PaySuperRepository.getInstance(Application.getApiService());
    }

    public static PaySympathyViewModelFactory createPaySympathyViewModelFactory() {
        return new PaySympathyViewModelFactory(getPayRepository(), getSympathyRepository());
    }

    public static ViewModelProvider.Factory createProfileViewModelFactory() {
        // Receives AppPreferences directly in addition to three repositories, as the navigation
        // factory also does.
        return new ProfileViewModelFactory(getSympathyRepository(), getSettingsRepository(), getUserInfoRepository(), AppPreferences.getInstance());
    }

    public static ReceivedSympathyViewModelFactory createReceivedSympathyViewModelFactory() {
        return new ReceivedSympathyViewModelFactory(getSympathyRepository());
    }

    public static RegistrationRepository getRegistrationRepository() {
        return RegistrationRepository.getInstance(Application.getApiService());
    }

    public static ReviewRepository getReviewRepository() {
        return ReviewRepository.getInstance(AppPreferences.getInstance(), FirebaseRemoteConfig.getInstance());
    }

    public static AppSchedulers getAppSchedulers() {
        return AppSchedulers.getInstance();
    }

    public static UserRepository getUserRepository() {
        return UserRepository.getInstance(Application.getApiService());
    }

    /**
     * The overload is picked at compile time from the argument's static type: an Activity-typed
     * argument gets the payment method factory, while a Context-typed one gets the photo comments
     * factory even if it refers to an Activity at run time.
     */
    public static ViewModelProvider.Factory provideViewModelFactory(Activity activity) {
        return createPaymentMethodViewModelFactory(activity);
    }

    public static ViewModelProvider.Factory provideViewModelFactory(Context context) {
        return createPhotoCommentsViewModelFactory(context);
    }

    /**
     * The provide methods from here on only forward to the matching get methods, so both names
     * return the same result.
     */
    public static CometRepository provideCometRepository() {
        return getCometRepository();
    }

    public static CounterRepository provideCounterRepository() {
        return getCounterRepository();
    }

    public static GalleryRepository provideGalleryRepository() {
        return getGalleryRepository();
    }

    public static MessagesRepository provideMessagesRepository() {
        return getMessagesRepository();
    }

    public static PayRepository providePayRepository() {
        return getPayRepository();
    }

    public static PayCashRepository providePayCashRepository(Context context) {
        return getPayCashRepository(context);
    }

    public static AppSchedulers provideSchedulers() {
        return getAppSchedulers();
    }

    public static UserInfoRepository provideUserInfoRepository() {
        return getUserInfoRepository();
    }

    public static UserRepository provideUserRepository() {
        return getUserRepository();
    }

    public static UtilRepository provideUtilRepository(Context context) {
        return getUtilRepository(context);
    }
}
