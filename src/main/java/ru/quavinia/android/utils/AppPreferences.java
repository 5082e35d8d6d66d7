/*
 * Keeps app settings and session values in the default SharedPreferences of the application
 * context, behind a process-wide singleton. initialize must run before getInstance, which
 * otherwise returns null. Setters write through apply, so a new value can be read at once while
 * the disk write happens in the background. Several keys can be reached through two names, such as
 * the admin API string and the API URL, tab and selected tab, or the active contest and
 * competition setters. The display name is also mirrored into a LiveData, and whether an admin API
 * string is set is cached until one of its two setters clears the cache.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import ru.quavinia.android.vo.HostsApi;
import ru.quavinia.android.vo.UrlPattern;

public class AppPreferences {

  /**
   * Replaced on each initialize call; an older instance keeps its own name LiveData, so observers
   * of it stop getting updates.
   */
  private static AppPreferences instance;

  private SharedPreferences prefs;
  private MutableLiveData<String> nameLiveData;
  /**
   * Null means not yet computed; filled lazily by hasAdminApi and cleared by both admin API string
   * setters.
   */
  private Boolean cachedHasAdminApi = null;

  public static void initialize(Context context) {
    instance = new AppPreferences(context);
  }

  @NonNull
  public static AppPreferences getInstance() {
    return instance;
  }

  private AppPreferences(@NonNull Context context) {
    // Uses the application context so that no activity is held by the singleton.
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    // Seeded with the stored name; after that it changes only through setName.
    this.nameLiveData = new MutableLiveData<>(getName());
  }

  public void setAuthorized(boolean authorized) {
    this.prefs.edit().putBoolean("is_authorized", authorized).apply();
  }

  public void setLastUserVkId(int vkId) {
    this.prefs.edit().putInt("last_user_vkid", vkId).apply();
  }

  public void setTab(int tab) {
    this.prefs.edit().putInt("tab", tab).apply();
  }

  public void setNewGuests(int count) {
    this.prefs.edit().putInt("new_guests", count).apply();
  }

  /**
   * A null count removes the key instead of storing a value.
   */
  public void setCoinsCount(@Nullable Integer count) {
    (count != null ? this.prefs.edit().putInt("coins_count", count) : this.prefs.edit().remove("coins_count")).apply();
  }

  /**
   * A null position removes the key, so the stored position is cleared rather than set to zero.
   */
  public void setPagePosition(@Nullable Integer position) {
    (position != null ? this.prefs.edit().putInt("page_position", position) : this.prefs.edit().remove("page_position")).apply();
  }

  public void setName(@Nullable String name) {
    this.prefs.edit().putString("name", name).apply();
    // Posts only when the name differs from the LiveData's current value; postValue delivers on
    // the main thread, so setName can be called from any thread.
    if (!ObjectsCompat.equals(nameLiveData.getValue(), name)) {
      nameLiveData.postValue(name);
    }
  }

  public void setSex(@Nullable String sex) {
    this.prefs.edit().putString("sex", sex).apply();
  }

  public void setHideSex(boolean hideSex) {
    this.prefs.edit().putBoolean("hide_sex", hideSex).apply();
  }

  public void setVip(boolean vip) {
    this.prefs.edit().putBoolean("vip", vip).apply();
  }

  public void setInSearch(boolean inSearch) {
    this.prefs.edit().putBoolean("in_search", inSearch).apply();
  }

  public void setEmbedJs(@Nullable String val) {
    this.prefs.edit().putString("embed_js", val).apply();
  }

  public void setVibroEnabled(boolean enabled) {
    this.prefs.edit().putBoolean("vibro", enabled).apply();
  }

  public void setSoundEnabled(boolean enabled) {
    this.prefs.edit().putBoolean("sound", enabled).apply();
  }

  public void setAuth(@Nullable String auth) {
    this.prefs.edit().putString("auth", auth).apply();
  }

  public void setCookie(@Nullable String cookie) {
    this.prefs.edit().putString("cookie", cookie).apply();
  }

  public void setMuid(@Nullable String muid) {
    this.prefs.edit().putString("muid", muid).apply();
  }

  public void setAchtung(boolean achtung) {
    this.prefs.edit().putBoolean("is_achtung", achtung).apply();
  }

  public void setAdminApiString(@Nullable String adminApiString) {
    // A null value makes the put act as a removal, so the key ends up absent. The cache is cleared
    // so the next hasAdminApi call reads the key again.
    this.prefs.edit().remove("admin_api_string").putString("admin_api_string", adminApiString).apply();
    cachedHasAdminApi = null;
  }

  public void setAdminApiCredentials(@Nullable String login,
                                     @Nullable String password) {
    // Login and password go in one editor, so both are applied together.
    this.prefs.edit()
            .putString("admin_api_login", login)
            .putString("admin_api_pass", password)
            .apply();
  }

  public void setAdminWebUrl(@Nullable String adminWebUrl) {
    this.prefs.edit().putString("admin_web_url", adminWebUrl).apply();
  }

  public void setUserContestUrl(@Nullable String userContestUrl) {
    this.prefs.edit().remove("user_contest_url").putString("user_contest_url", userContestUrl).apply();
  }

  public void setPid(@Nullable String pid) {
    this.prefs.edit().putString("pid", pid).apply();
  }

  public void setReviewStartTime(long startTime) {
    this.prefs.edit().putLong("review_start_time", startTime).apply();
  }

  public void setAdminDebugSession(@Nullable String adminDebugSession) {
    this.prefs.edit().remove("admin_debug_session").putString("admin_debug_session", adminDebugSession).apply();
  }

  public void setReviewPreviousCheckTime(long previousCheckTime) {
    this.prefs.edit().putLong("review_previous_check_time", previousCheckTime).apply();
  }

  public void setLogin(@Nullable String login) {
    this.prefs.edit().putString("login", login).apply();
  }

  public void setUserId(@Nullable String userId) {
    this.prefs.edit().putString("user_id", userId).apply();
  }

  public void setLastUsedStickers(boolean lastUsedStickers) {
    this.prefs.edit().remove("last_used_stickers").putBoolean("last_used_stickers", lastUsedStickers).apply();
  }

  @Nullable
  public String getActiveContest() {
    return this.prefs.getString("active_contest", null);
  }

  public boolean isAuthorized() {
    return this.prefs.getBoolean("is_authorized", false);
  }

  public int getTab() {
    return this.prefs.getInt("tab", 0);
  }

  public int getNewGuests() {
    return this.prefs.getInt("new_guests", 0);
  }

  @Nullable
  public String getName() {
    return this.prefs.getString("name", null);
  }

  public String getSex() {
    return this.prefs.getString("sex", "");
  }

  public boolean isHideSex() {
    return this.prefs.getBoolean("hide_sex", true);
  }

  public boolean isVip() {
    return this.prefs.getBoolean("vip", false);
  }

  @Nullable
  public String getUserId() {
    return this.prefs.getString("user_id", null);
  }

  @Nullable
  public HostsApi getHostsApi() {
    String json = this.prefs.getString("hosts_api", null);
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    // Malformed JSON makes Gson throw instead of returning null.
    return new Gson().fromJson(json, HostsApi.class);
  }

  @Nullable
  public String getPid() {
    return this.prefs.getString("pid", null);
  }

  public void setHostsApi(@Nullable HostsApi data) {
    // Null data, or serialised text that is empty, removes the key, so getHostsApi then returns
    // null.
    String json = data != null ? new Gson().toJson(data) : null;
    SharedPreferences.Editor editor = !TextUtils.isEmpty(json)
            ? this.prefs.edit().putString("hosts_api", json)
            : this.prefs.edit().remove("hosts_api");
    editor.apply();
  }

  public boolean hasAdminApi() {
    if (cachedHasAdminApi == null) {
      // Both an empty string and a missing key count as no admin API. Writes made through any
      // other path are not seen until the cache is cleared.
      cachedHasAdminApi = !TextUtils.isEmpty(getAdminApiString());
      return cachedHasAdminApi;
    }
    return cachedHasAdminApi;
  }

  @Nullable
  public Set<String> getSearchInterests() {
    return prefs.getStringSet("search_interests", null);
  }

  public void setSearchInterests(@Nullable Set<String> interests) {
    // A null set removes the key, so getSearchInterests then returns null.
    this.prefs.edit().remove("search_interests").putStringSet("search_interests", interests).apply();
  }

  @Nullable
  public String getActiveContestTitle() {
    return this.prefs.getString("active_contest_title", null);
  }

  public void setActiveContestTitle(@Nullable String activeContestTitle) {
    this.prefs.edit().remove("active_contest_title").putString("active_contest_title", activeContestTitle).apply();
  }

  public void setActiveContest(@Nullable String activeContest) {
    this.prefs.edit().remove("active_contest").putString("active_contest", activeContest).apply();
  }

  public void setActiveContestUrl(@Nullable String activeContestUrl) {
    this.prefs.edit().remove("active_contest_url").putString("active_contest_url", activeContestUrl).apply();
  }

  /**
   * Removes only user id, auth, login, cookie, authorized flag and vip; name, sex, pid, muid and
   * the admin settings stay.
   */
  public void clearSession() {
    this.prefs.edit()
            .remove("user_id")
            .remove("auth")
            .remove("login")
            .remove("cookie")
            .remove("is_authorized")
            .remove("vip")
            .apply();
  }

  public void clearActiveContestTitle() {
    this.prefs.edit().remove("active_contest_title").apply();
  }

  public void clearAuth() {
    this.prefs.edit().remove("auth").apply();
  }

  public void setUrlPatterns(List<UrlPattern> data) {
    this.prefs.edit().putString("url_patterns", new Gson().toJson(data)).apply();
  }

  /**
   * Returns a new empty list when nothing is stored, so callers never get null for a missing key.
   */
  public List<UrlPattern> getUrlPatterns() {
    String json = this.prefs.getString("url_patterns", null);
    if (!TextUtils.isEmpty(json)) {
      return new Gson().fromJson(
              json, new TypeToken<List<UrlPattern>>() {
              }.getType());
    }
    return new ArrayList<>();
  }

  /**
   * Stores the raw number given; getUrlPatternsExpire returns 0 when it was never set.
   */
  public void setUrlPatternsExpire(long data) {
    this.prefs.edit().putLong("url_patterns_expire", data).apply();
  }

  public long getUrlPatternsExpire() {
    return this.prefs.getLong("url_patterns_expire", 0);
  }

  /**
   * The whole map is rewritten as JSON on each call, so callers read the map, change it and write
   * it back.
   */
  public void setUnconsumedInvoices(@NonNull HashMap<String, String> invoices) {
    this.prefs.edit().putString("unconsumed_invoices", new Gson().toJson(invoices)).apply();
  }

  /**
   * Returns a new empty map when nothing is stored; otherwise a new map parsed from the JSON on
   * each call.
   */
  @NonNull
  public HashMap<String, String> getUnconsumedInvoices() {
    String json = this.prefs.getString("unconsumed_invoices", null);
    if (TextUtils.isEmpty(json)) {
      return new HashMap<>();
    }
    return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
    }.getType());
  }

  public int getLastPurchaseMethod() {
    return this.prefs.getInt("last_purchase_method", 0);
  }

  public void markWebInitialized() {
    this.prefs.edit().putBoolean("is_web_init", true).apply();
  }

  public boolean isWebInit() {
    return this.prefs.getBoolean("is_web_init", false);
  }

  @Nullable
  public String getEmbedJs() {
    return this.prefs.getString("embed_js", null);
  }

  public boolean isVibroEnabled() {
    return this.prefs.getBoolean("vibro", true);
  }

  public boolean isSoundEnabled() {
    return this.prefs.getBoolean("sound", true);
  }

  @Nullable
  public String getAuth() {
    return this.prefs.getString("auth", null);
  }

  @Nullable
  public String getCookie() {
    return this.prefs.getString("cookie", null);
  }

  @Nullable
  public String getMuid() {
    return this.prefs.getString("muid", null);
  }

  public boolean isAchtung() {
    return this.prefs.getBoolean("is_achtung", false);
  }

  @Nullable
  public String getAdminApiString() {
    return this.prefs.getString("admin_api_string", null);
  }

  /**
   * Returns null unless both the login and the password are non-empty.
   */
  @Nullable
  public Pair<String, String> getAdminApiCredentials() {
    String login = this.prefs.getString("admin_api_login", null);
    String pass = this.prefs.getString("admin_api_pass", null);
    if (TextUtils.isEmpty(login) || TextUtils.isEmpty(pass)) {
      return null;
    }
    return Pair.create(login, pass);
  }

  @Nullable
  public String getAdminWebUrl() {
    return this.prefs.getString("admin_web_url", null);
  }

  @Nullable
  public String getUserContestUrl() {
    return this.prefs.getString("user_contest_url", null);
  }

  public long getReviewStartTime() {
    return this.prefs.getLong("review_start_time", 0);
  }

  @Nullable
  public String getAdminDebugSession() {
    return this.prefs.getString("admin_debug_session", null);
  }

  public long getReviewPreviousCheckTime() {
    return this.prefs.getLong("review_previous_check_time", 0);
  }

  @Nullable
  public String getLogin() {
    return this.prefs.getString("login", null);
  }

  public boolean isLastUsedStickers() {
    return this.prefs.getBoolean("last_used_stickers", false);
  }

  public void clearAdminDebugSession() {
    this.prefs.edit().remove("admin_debug_session").apply();
  }

  public int getMainSearchTabSelection() {
    return this.prefs.getInt("main_search_tab_selection", 2);
  }

  public void setMainSearchTabSelection(int tab) {
    this.prefs.edit().putInt("main_search_tab_selection", tab).apply();
  }

  public void setCityId(long id) {
    this.prefs.edit().putLong("city_id", id).apply();
  }

  /**
   * Returns id of selected city.
   * <p>-1 value means that city id has invalid type or is empty key in shared preferences.
   */
  public long getCityId() {
    long value = -1L;
    try {
      value = this.prefs.getLong("city_id", -1L);
    } catch (ClassCastException e) {
      // nothing to do
    }
    return value;
  }

  public void setCountryId(long id) {
    this.prefs.edit().putLong("country_id", id).apply();
  }

  /**
   * Returns id of selected country.
   * <p>-1 value means that country id has invalid type or is empty key in shared preferences.
   */
  public long getCountryId() {
    long value = -1L;
    try {
      value = this.prefs.getLong("country_id", -1L);
    } catch (ClassCastException e) {
      // nothing to do
    }
    return value;
  }

  public void setCityName(String name) {
    this.prefs.edit().putString("city_name", name).apply();
  }

  public String getCityName() {
    return this.prefs.getString("city_name", null);
  }

  public void setLastLogin(@Nullable String lastLogin) {
    this.prefs.edit().putString("last_login", lastLogin).apply();
  }

  @Nullable
  public String getLastLogin() {
    return this.prefs.getString("last_login", null);
  }

  public void setCountryName(String name) {
    this.prefs.edit().putString("country_name", name).apply();
  }

  public String getCountryName() {
    return this.prefs.getString("country_name", null);
  }

  /**
   * Returns −1 when the key is missing or was stored with a type other than long, the same rule as
   * for the city and country ids.
   */
  public long getRegionId() {
    long value = -1L;
    try {
      value = this.prefs.getLong("region_id", -1L);
    } catch (ClassCastException e) {
      // nothing to do
    }
    return value;
  }

  public void setRegionId(long id) {
    this.prefs.edit().putLong("region_id", id).apply();
  }

  public boolean isPushBirthday() {
    return this.prefs.getBoolean("push_birthday", true);
  }

  public void setPushBirthday(boolean val) {
    this.prefs.edit().putBoolean("push_birthday", val).apply();
  }

  public boolean isPushPeoples() {
    return this.prefs.getBoolean("push_peoples", true);
  }

  public void setPushPeoples(boolean val) {
    this.prefs.edit().putBoolean("push_peoples", val).apply();
  }

  public boolean isPushSiteBonus() {
    return this.prefs.getBoolean("push_site_bonus", true);
  }

  public boolean isPushSiteGift() {
    return this.prefs.getBoolean("push_site_gift", true);
  }

  public void setPushSiteBonus(boolean val) {
    this.prefs.edit().putBoolean("push_site_bonus", val).apply();
  }

  public void setPushSiteGift(boolean val) {
    this.prefs.edit().putBoolean("push_site_gift", val).apply();
  }

  public boolean isPushVisitors() {
    return this.prefs.getBoolean("push_visitors", true);
  }

  public void setPushVisitors(boolean val) {
    this.prefs.edit().putBoolean("push_visitors", val).apply();
  }

  @Nullable
  public String getPushCommentPhoto() {
    // Returns "n" when the key has never been set.
    return this.prefs.getString("push_comment_photo", "n");
  }

  public void setPushCommentPhoto(@Nullable String val) {
    this.prefs.edit().putString("push_comment_photo", val).apply();
  }

  @Nullable
  public String getPushMessage() {
    return this.prefs.getString("push_message", "n");
  }

  public void setPushMessage(@Nullable String val) {
    this.prefs.edit().putString("push_message", val).apply();
  }

  @Nullable
  public String getPushSurprise() {
    return this.prefs.getString("push_surprise", "n");
  }

  public void setPushSurprise(@Nullable String val) {
    this.prefs.edit().putString("push_surprise", val).apply();
  }

  @Nullable
  public String getPushSympathy() {
    return this.prefs.getString("push_sympathy", "n");
  }

  public void setPushSympathy(@Nullable String val) {
    this.prefs.edit().putString("push_sympathy", val).apply();
  }

  @Nullable
  public String getPushAction() {
    // Defaults to "subscribe" when the key is unset.
    return this.prefs.getString("push_action", "subscribe");
  }

  public void setPushAction(@Nullable String val) {
    this.prefs.edit().putString("push_action", val).apply();
  }

  @NonNull
  public String getHost() {
    // Without an admin API string, or when its host cannot be parsed, the default site host is
    // returned.
    if (hasAdminApi()) {
      try {
        String adminApi = getAdminApiString();
        if (!TextUtils.isEmpty(adminApi)) {
          // The regex strips everything up to the second-to-last dot, keeping the last two labels:
          // a.b.c.d becomes c.d and c.d stays c.d. A URI without a host throws here, and the catch
          // falls back to the default.
          String host = Uri.parse(adminApi).getHost().replaceAll(".*\\.(?=.*\\.)", "");
          return host;
        }
      } catch (Exception e) {
        // nothing to do
      }
    }
    return "site.example";
  }

  /**
   * Same key as getAdminApiString.
   */
  @Nullable
  public String getApiUrl() {
    return this.prefs.getString("admin_api_string", null);
  }

  public void setApiUrl(@Nullable String apiUrl) {
    // Same write as setAdminApiString, including clearing the cached hasAdminApi result.
    this.prefs.edit().remove("admin_api_string").putString("admin_api_string", apiUrl).apply();
    cachedHasAdminApi = null;
  }

  @Nullable
  public String getDebugSession() {
    // Same key as getAdminDebugSession.
    return this.prefs.getString("admin_debug_session", null);
  }

  public void setDebugSession(@Nullable String debugSession) {
    this.prefs.edit().remove("admin_debug_session").putString("admin_debug_session", debugSession).apply();
  }

  public void clearDebugSession() {
    this.prefs.edit().remove("admin_debug_session").apply();
  }

  @Nullable
  public String getUtmAuthKey() {
    // Reads the key written by setAuth and removed by clearAuth and clearSession.
    return this.prefs.getString("auth", null);
  }

  @Nullable
  public String getAuthToken() {
    // Reads the key written by setCookie.
    return this.prefs.getString("cookie", null);
  }

  @Nullable
  public String getPartnerId() {
    // Same key as getPid.
    return this.prefs.getString("pid", null);
  }

  /**
   * Same key and default as getTab.
   */
  public int getSelectedTab() {
    return this.prefs.getInt("tab", 0);
  }

  public void setSelectedTab(int tab) {
    this.prefs.edit().putInt("tab", tab).apply();
  }

  @Nullable
  public String getUserName() {
    // Reads the stored value directly; it can be ahead of the name LiveData while a post is still
    // pending.
    return this.prefs.getString("name", null);
  }

  @Nullable
  public String getAvatarType() {
    // Reads the same key as getSex but returns null when it is unset, where getSex returns an
    // empty string.
    return this.prefs.getString("sex", null);
  }

  @NonNull
  public String getSiteHost() {
    // Same result as getHost, including the fallback.
    return getHost();
  }

  /**
   * Same key and default as isVibroEnabled.
   */
  public boolean isVibrationEnabled() {
    return this.prefs.getBoolean("vibro", true);
  }

  public void setVibrationEnabled(boolean enabled) {
    this.prefs.edit().putBoolean("vibro", enabled).apply();
  }

  public boolean isAdsDisabled() {
    return this.prefs.getBoolean("ads_disabled", false);
  }

  /**
   * Writes the same key as setActiveContestTitle, which getActiveContestTitle reads.
   */
  public void setCompetitionTitle(@Nullable String title) {
    this.prefs.edit().remove("active_contest_title").putString("active_contest_title", title).apply();
  }

  public void setCompetitionUrl(@Nullable String url) {
    this.prefs.edit().remove("active_contest_url").putString("active_contest_url", url).apply();
  }

  /**
   * Writes the same key as setActiveContest, which getActiveContest reads.
   */
  public void setCompetitionPath(@Nullable String path) {
    this.prefs.edit().remove("active_contest").putString("active_contest", path).apply();
  }

  @Nullable
  public String getCompetitionName() {
    // Uses its own key, which among the clear methods only clearCompetition removes.
    return this.prefs.getString("competition_name", null);
  }

  public void setCompetitionName(@Nullable String name) {
    this.prefs.edit().remove("competition_name").putString("competition_name", name).apply();
  }

  /**
   * Removes the four contest and competition keys in one apply.
   */
  public void clearCompetition() {
    this.prefs.edit()
            .remove("active_contest")
            .remove("active_contest_title")
            .remove("active_contest_url")
            .remove("competition_name")
            .apply();
  }

  /**
   * The same LiveData for the life of this instance; it changes only when setName stores a
   * different name.
   */
  public LiveData<String> getNameLiveData() {
    return nameLiveData;
  }
}
