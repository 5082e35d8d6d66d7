package ru.quavinia.android.vo;

/**
 * Session data every sign-in response carries.
 */
public interface BaseAuth {

    String getUid();

    String getCookie();

    String getLogin();

    String getMuid();
}
