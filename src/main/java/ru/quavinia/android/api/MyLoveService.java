/*
 * Declares the HTTP API as a Retrofit interface. Every endpoint is a GET except the multipart POST
 * in sendFeedback, and arguments travel as query parameters, which Retrofit omits when null.
 * Results come back as LiveData, RxJava Single or a plain Call, so the Retrofit instance needs
 * call adapters for LiveData and RxJava. A Call sends nothing until it is executed or enqueued.
 * Most bodies parse into CommandResponse, three into Response with typed or untyped error data,
 * and three into EmptyResponse.
 */
package ru.quavinia.android.api;

import androidx.lifecycle.LiveData;

import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import ru.quavinia.android.api.vo.ContactInfo;
import ru.quavinia.android.api.vo.Contacts;
import ru.quavinia.android.api.vo.FoldersMessagesCount;
import ru.quavinia.android.api.vo.Guests;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.api.vo.Messages;
import ru.quavinia.android.api.vo.PayCashMethods;
import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.api.vo.Stickers;
import ru.quavinia.android.api.vo.Stories;
import ru.quavinia.android.api.vo.UrlPatterns;
import ru.quavinia.android.api.vo.UserInfoResponse;
import ru.quavinia.android.api.vo.UtilConfiguration;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.vo.Auth;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.InfoGeoCity;
import ru.quavinia.android.vo.InfoGeoCountry;
import ru.quavinia.android.vo.InfoGeoRegion;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.Login;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaySuper;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.PhotoVerifyList;
import ru.quavinia.android.vo.Privacy;
import ru.quavinia.android.vo.Registration;
import ru.quavinia.android.vo.ServerTime;
import ru.quavinia.android.vo.SettingsNotifyEmail;
import ru.quavinia.android.vo.SimpleResult;
import ru.quavinia.android.vo.SympathyList;
import ru.quavinia.android.vo.SympathyMutual;
import ru.quavinia.android.vo.SympathyReceive;
import ru.quavinia.android.vo.SympathySent;
import ru.quavinia.android.vo.SympathySettings;
import ru.quavinia.android.vo.SympathyUsers;

public interface MyLoveService {

    /**
     * Using Response with RegistrationError as the error type gives callers structured error data
     * through ErrorApi.getData. A null pid is left out of the request.
     */
    @GET("1/registration#quick")
    LiveData<Response<Registration, RegistrationError>> registerQuick(
            @Query("email") String email,
            @Query("name") String name,
            @Query("pid") String pid
    );

    /**
     * Both type parameters are Object, so Gson fills result and error data with its generic
     * structures, such as maps, lists and numbers.
     */
    @GET("1/registration#oauth")
    LiveData<Response<Object, Object>> registerOauth(
            @Query("code") String code,
            @Query("service") String service,
            @Query("state") String state,
            @Query("login") String login,
            @Query("email") String email
    );

    /**
     * The LoginError type shapes the data of a failed login, read through getError().getData().
     */
    @GET("1/login")
    LiveData<Response<Login, LoginError>> login(
            @Query("login") String login,
            @Query("password") String password
    );

    @GET("1/user/info")
    LiveData<CommandResponse<UserInfoResponse>> getUserInfo(
            @Query("login") String login
    );

    /**
     * Same path and parameters as loadCityIdByLocation, but it returns a Single that issues the
     * request on each subscription. Both pass longitude before latitude.
     */
    @Deprecated
    @GET("1/util#location-to-city-id")
    Single<CommandResponse<Location>> getCityIdByLocation(
            @Query("lon") Double lon,
            @Query("lat") Double lat
    );

    @GET("1/util#location-to-city-id")
    LiveData<CommandResponse<Location>> loadCityIdByLocation(
            @Query("lon") Double lon,
            @Query("lat") Double lat
    );

    @GET("1/registration#get-confirmation-form")
    LiveData<CommandResponse<RegConfirmation>> getRegConfirmationForm();

    /**
     * birthday reaches the query through Retrofit's string conversion for CalendarDate. A null
     * city or metro id is omitted.
     */
    @GET("1/registration#set-confirmation-form")
    LiveData<CommandResponse<Object>> setRegistrationConfirmationForm(
            @Query("gender") String gender,
            @Query("birthday") CalendarDate birthday,
            @Query("city_id") Long cityId,
            @Query("metro_id") Long metroId
    );

    /**
     * The Boolean is written with its string form, true or false, and a null drops the parameter.
     */
    @GET("1/messages/folders#get-messages-count")
    LiveData<CommandResponse<FoldersMessagesCount>> getFoldersMessagesCount(
            @Query("with-empty-folders") Boolean withEmptyFolders);

    @GET("1/messages/folders#folder-add")
    LiveData<CommandResponse<Folder>> addFolder(
            @Query("folder_name") String folderName
    );

    @GET("1/messages/folders#folder-rename")
    LiveData<CommandResponse<Folder>> renameFolder(
            @Query("sys_name") String sysName,
            @Query("folder_name") String folderName
    );

    /**
     * Suffixes such as :b and :i here are part of the parameter name the server receives.
     */
    @GET("1/messages/folders#folder-delete")
    LiveData<CommandResponse<Object>> deleteFolder(
            @Query("sys_name") String sysName,
            @Query("fate_users:b") Boolean fateUsers
    );

    /**
     * Retrofit repeats the contacts parameter once per element, so [a, b] gives
     * contacts=a&contacts=b. An empty list adds nothing, and null elements are skipped.
     */
    @GET("1/messages/contact-list2#contact-move")
    LiveData<CommandResponse<Object>> moveContacts(
            @Query("folder") String folder,
            @Query("contacts") List<String> contacts
    );

    @GET("1/messages/contact-list2#clear-trash")
    LiveData<CommandResponse<Object>> clearTrash();

    /**
     * Returns a Call, so the caller chooses synchronous execute or asynchronous enqueue. A null
     * lastTmsUnix or filter is omitted.
     */
    @GET("1/guests")
    Call<CommandResponse<Guests>> getGuests(
            @Query("last_tms_unix:i") Long lastTmsUnix,
            @Query("filter") String filter
    );

    @GET("1/util#get-stickers")
    LiveData<CommandResponse<Stickers>> getStickers();

    @GET("1/settings/privacy#enable-user-in-search")
    LiveData<CommandResponse<Object>> enableUserInSearch();

    @GET("1/messages/contact-list2#contact-info")
    Call<CommandResponse<ContactInfo>> getContactInfo(
            @Query("login") String login
    );

    @GET("1/sympathy#send")
    LiveData<CommandResponse<Object>> sendSympathy(
            @Query("login") String login,
            @Query("cancel:b") Boolean cancel,
            @Query("update_search:b") Boolean updateSearch
    );

    /**
     * psNext is passed through as ps_next; null leaves the parameter out.
     */
    @GET("1/sympathy")
    LiveData<CommandResponse<SympathyUsers>> getSympathyUsers(
            @Query("ps_next") String psNext
    );

    @GET("1/sympathy#accept")
    LiveData<CommandResponse<Object>> acceptSympathy(
            @Query("login") String login,
            @Query("cancel:b") Boolean cancel
    );

    @GET("1/sympathy#reject")
    LiveData<CommandResponse<Object>> rejectSympathy(
            @Query("login") String login,
            @Query("cancel:b") Boolean cancel,
            @Query("update_search:b") Boolean updateSearch
    );

    @GET("1/pay/sympathy#pay-info")
    LiveData<CommandResponse<Invoice>> getPayInfo(
            @Query("login") String login
    );

    @GET("1/util#get-url-patterns")
    Call<CommandResponse<UrlPatterns>> getUrlPatterns();

    /**
     * Every argument is an object type, so any null one is left out of the request.
     */
    @GET("1/sympathy#set-settings")
    LiveData<CommandResponse<SympathySettings>> setSympathySettings(
            @Query("age_from:i") Integer ageFrom,
            @Query("age_to:i") Integer ageTo,
            @Query("place_country:i") Long placeCountry,
            @Query("place_region:i") Long placeRegion,
            @Query("place_city:i") Long placeCity,
            @Query("place_metro:i") Long placeMetro,
            @Query("starget") String starget,
            @Query("target") String target
    );

    @GET("1/sympathy#get-settings")
    LiveData<CommandResponse<SympathySettings>> getSympathySettings();

    @GET("1/pay/sympathy")
    LiveData<CommandResponse<PaySympathy>> getPaySympathy();

    /**
     * The body parses into EmptyResponse rather than a CommandResponse.
     */
    @GET("1/pay/cash#hide-bonus-popup")
    Call<EmptyResponse> hidePayBonusPopup();

    @GET("1/pay/cash#methods")
    LiveData<CommandResponse<PayCashMethods>> getPayCashMethods();

    @GET("1/info/geo/country")
    LiveData<CommandResponse<InfoGeoCountry>> getGeoCountries(
            @Query("lang") String lang
    );

    @GET("1/info/geo/region")
    LiveData<CommandResponse<InfoGeoRegion>> getGeoRegions(
            @Query("country") Long countryId,
            @Query("lang") String lang
    );

    @GET("1/info/geo/city")
    LiveData<CommandResponse<InfoGeoCity>> getGeoCities(
            @Query("region") Long regionId,
            @Query("lang") String lang
    );

    /**
     * Sends an invoice id with the receipt data and signature strings. androidPaySympathyInvoice
     * sends the same three values to the sympathy path through LiveData.
     */
    @GET("1/pay/cash#android-pay-invoice")
    Call<CommandResponse<SimpleResult>> androidPayCashInvoice(
            @Query("invoice_id:i") Long invoiceId,
            @Query("receipt_data") String receiptData,
            @Query("receipt_sign") String receiptSign
    );

    /**
     * The three sympathy lists share ps_next and the generic SympathyList wrapper, and differ only
     * in path and item type.
     */
    @GET("1/sympathy#list-sent")
    Call<CommandResponse<SympathyList<SympathySent>>> getSentSympathy(@Query("ps_next") String psNext);

    @GET("1/sympathy#list-mutual")
    Call<CommandResponse<SympathyList<SympathyMutual>>> getMutualSympathy(@Query("ps_next") String psNext);

    @GET("1/sympathy#list-received")
    Call<CommandResponse<SympathyList<SympathyReceive>>> getReceivedSympathy(@Query("ps_next") String psNext);

    /**
     * limit is sent as limit:i, and any of the four values may be null to omit it.
     */
    @GET("1/messages/contact-list2")
    Call<CommandResponse<Contacts>> getContactList(
            @Query("folder") String folder,
            @Query("ps_next") String psNext,
            @Query("limit:i") Integer limit,
            @Query("filter") String filter
    );

    /**
     * Both ServerTime bounds are turned into query strings by Retrofit's string conversion for
     * that type, toString unless a converter factory supplies one. Either bound may be null to
     * omit it.
     */
    @GET("1/messages/chat")
    Call<CommandResponse<Messages>> getChatMessages(
            @Query("contact") String contact,
            @Query("last_tms") ServerTime lastTms,
            @Query("first_tms") ServerTime firstTms,
            @Query("format") String format);

    @GET("1/messages/chat#message-delete")
    LiveData<CommandResponse<MessageDelete>> deleteMessage(@Query("muid:i") Long muid);

    @GET("1/messages/chat#set-messages-readed")
    LiveData<CommandResponse<Object>> setMessagesRead(@Query("contact") String lastContact);

    /**
     * Page number, last item id and version are all optional and omitted when null.
     */
    @GET("1/global/gallery")
    LiveData<CommandResponse<GlobalGallery>> getGlobalGallery(@Query("page:i") Integer page,
                                                              @Query("last_item_id:i") Long lastItemId,
                                                              @Query("version:i") Integer version);

    @GET("1/pay/sympathy#pay-invoice")
    LiveData<CommandResponse<Object>> paySympathyInvoice(@Query("invoice_id") Long invoiceId);

    @GET("1/pay/sympathy#android-pay-invoice")
    LiveData<CommandResponse<SimpleResult>> androidPaySympathyInvoice(
            @Query("invoice_id:i") Long invoiceId,
            @Query("receipt_data") String receiptData,
            @Query("receipt_sign") String receiptSign
    );

    @GET("1/story")
    LiveData<CommandResponse<Stories>> getStories();

    @GET("1/pay/cash")
    Single<CommandResponse<PayCash>> getPayCash();

    @GET("1/pay/super")
    Single<CommandResponse<PaySuper>> getPaySuper();


    /**
     * The image is the only body part, while category and file name still go in the query string.
     * Retrofit requires a multipart method to have at least one part, which the image provides.
     */
    @POST("1/feedback#send")
    @Multipart
    Single<EmptyResponse> sendFeedback(
            @Part MultipartBody.Part image,
            @Query("category_id") String category,
            @Query("file_name") String fileName
    );

    @GET("1/feedback#photo-verify-list")
    Single<CommandResponse<PhotoVerifyList>> getPhotoVerifyList();

    /**
     * Returns a Single, so the request runs on each subscription; a null backTo is omitted.
     */
    @GET("1/login#login-by-auth-key")
    Single<CommandResponse<Auth>> loginByAuthKey(
            @Query("auth_key") String authKey,
            @Query("back_to") String backTo
    );

    @GET("1/util#configuration")
    Single<CommandResponse<UtilConfiguration>> getConfiguration();

    @GET("1/settings/notify#get-mail-settings")
    Single<CommandResponse<SettingsNotifyEmail>> getNotifyEmailSettings();

    @GET("1/settings/privacy#get-settings")
    Single<CommandResponse<Privacy>> getPrivacySettings();

    /**
     * Both flags are Boolean objects, so a null leaves that flag out of the request.
     */
    @GET("1/settings/privacy#set-settings ")
    Single<EmptyResponse> setPrivacySettings(
            @Query("in_search:b") Boolean in_search,
            @Query("blur_photo:b") Boolean blur_photo
    );
}
