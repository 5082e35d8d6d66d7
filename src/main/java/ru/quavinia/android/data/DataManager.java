package ru.quavinia.android.data;

import android.os.Bundle;
import android.text.TextUtils;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.BaseAuth;
import ru.quavinia.android.vo.Registration;

/**
 * Holds the API session in the preferences: the session cookie (MLSID), muid, login and user id.
 */
public class DataManager {

    private final AppPreferences preferences;

    public DataManager(AppPreferences preferences) {
        this.preferences = preferences;
    }

    private void saveSession(String uid, String cookie, String login, String muid) {
        preferences.setUserId(uid);
        preferences.setCookie(cookie);
        preferences.setLogin(login);
        preferences.setMuid(muid);
        preferences.setAuthorized(true);
    }

    /**
     * Session from the bundle of a DataDroid login operation ("uid", "cookie", "login", "muid").
     */
    public void saveAuth(Bundle bundle) {
        saveSession(bundle.getString("uid"), bundle.getString("cookie"),
                bundle.getString("login"), bundle.getString("muid"));
    }

    public void saveAuth(BaseAuth auth) {
        saveSession(auth.getUid(), auth.getCookie(), auth.getLogin(), auth.getMuid());
    }

    /**
     * Session taken over from the web cookies (muid, MLSID); login and user id are not known there.
     */
    public void saveAuth(String muid, String cookie) {
        preferences.setMuid(muid);
        preferences.setCookie(cookie);
    }

    public void saveRegistration(Registration registration) {
        saveAuth(registration);
    }

    public void clearAuth() {
        preferences.clearSession();
    }

    public String getLogin() {
        return preferences.getLogin();
    }

    public String getUserId() {
        return preferences.getUserId();
    }

    /**
     * True after a login or registration was saved and not cleared.
     */
    public boolean isAuthorized() {
        return preferences.isAuthorized() && !TextUtils.isEmpty(preferences.getCookie());
    }

    /**
     * True while a session cookie is stored (also one taken over from the web).
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(preferences.getCookie());
    }
}
