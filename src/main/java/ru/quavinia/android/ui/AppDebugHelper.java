/*
 * Builds an admin settings dialog that edits values kept in AppPreferences: an API URL, a web URL,
 * a debug session and API login credentials. The dialog is prefilled from stored values. When
 * nothing non-empty is stored, the two URLs and the session fall back to built-in defaults. The OK
 * handler writes the fields back and then runs the caller's callback. Instances are made only
 * through create(), and each one reads the AppPreferences singleton.
 */
package ru.quavinia.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.util.Pair;

import io.reactivex.functions.Action;

import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

class AppDebugHelper {

    /**
     * Singleton obtained once per helper; every read and write in the dialog goes through it.
     */
    private AppPreferences preferences = AppPreferences.getInstance();

    private AppDebugHelper() {
    }

    public static AppDebugHelper create() {
        return new AppDebugHelper();
    }

    /**
     * Show admin settings dialog and save entered values
     *
     * @param context Context
     * @param onOk    callback
     */
    public void showSettingsDialog(Context context, Action onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.page_settings);
        View viewInflated = View.inflate(context, R.layout.dialog_admin_settings, null);
        EditText input = viewInflated.findViewById(R.id.input);
        EditText web = viewInflated.findViewById(R.id.web);
        EditText inputDebugSession = viewInflated.findViewById(R.id.input_debug_session);
        CheckBox checkDebugSession = viewInflated.findViewById(R.id.check_debug_session);
        EditText login = viewInflated.findViewById(R.id.login);
        EditText password = viewInflated.findViewById(R.id.password);
        String apiUrl = getApiUrl();
        String webUrl = getWebUrl();
        String debugSession = getDebugSession();
        if (!TextUtils.isEmpty(apiUrl)) {
            input.setText(apiUrl);
        }
        if (!TextUtils.isEmpty(webUrl)) {
            web.setText(webUrl);
        }
        if (!TextUtils.isEmpty(debugSession)) {
            inputDebugSession.setText(debugSession);
        }

        // Stored credentials may be absent; when this is null the login and password fields stay
        // blank.
        Pair<String, String> creds = preferences.getAdminApiCredentials();
        if (creds != null) {
            login.setText(creds.first);
            password.setText(creds.second);
        }

        builder.setView(viewInflated);
        builder.setNegativeButton(R.string.cancel, null);
        // Runs only on OK; the cancel button has no listener and just closes the dialog without
        // saving anything.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            String url = input.getText().toString();
            String session = inputDebugSession.getText().toString();
            String webUrl1 = web.getText().toString();
            // The API URL, web URL and credentials are saved unconditionally, even when a field
            // was left empty.
            preferences.setAdminApiString(url);
            // Checked with text stores the session, unchecked clears the stored one, and checked
            // with empty text leaves whatever was stored untouched.
            if (checkDebugSession.isChecked()) {
                if (!TextUtils.isEmpty(session)) {
                    preferences.setAdminDebugSession(session);
                }
            } else {
                preferences.clearAdminDebugSession();
            }
            preferences.setAdminWebUrl(webUrl1);
            preferences.setAdminApiCredentials(login.getText().toString(), password.getText().toString());
            // The callback runs only after every value is saved; an exception it throws is printed
            // and swallowed, so it does not leave the click handler.
            if (onOk != null) {
                try {
                    onOk.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.show();

    }

    /**
     * Get API endpoint from preferences
     *
     * @return Url string
     */
    private String getApiUrl() {
        // An empty or absent stored value falls back to a built-in default URL, which then
        // prefills the dialog field.
        if (TextUtils.isEmpty(preferences.getAdminApiString())) {
            return "https://api.app.example";
        } else {
            return preferences.getAdminApiString();
        }
    }

    /**
     * Get debug session id
     *
     * @return Session id
     */
    private String getDebugSession() {
        // Same fallback rule for the session id: the fixed string PHPSTORM is used while nothing
        // non-empty is stored.
        if (TextUtils.isEmpty(preferences.getAdminDebugSession())) {
            return "PHPSTORM";
        } else {
            return preferences.getAdminDebugSession();
        }
    }

    /**
     * Get web url
     *
     * @return Url
     */
    private String getWebUrl() {
        // Same empty-to-default rule as the API URL, with its own default web URL.
        if (TextUtils.isEmpty(preferences.getAdminWebUrl())) {
            return "https://m.app.example";
        } else {
            return preferences.getAdminWebUrl();
        }
    }
}
