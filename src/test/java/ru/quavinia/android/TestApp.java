package ru.quavinia.android;

import ru.quavinia.android.utils.AppPreferences;
import stubserver.StubServer;

/**
 * The app as Android starts it, pointed at the stand-in back end through its own settings, the
 * admin API and web addresses, before its onCreate reads them.
 */
public class TestApp extends Application {
    public static final StubServer SERVER = StubServer.start(0);

    @Override
    public void onCreate() {
        AppPreferences.initialize(this);
        AppPreferences.getInstance().setAdminApiString(SERVER.baseUrl());
        AppPreferences.getInstance().setAdminWebUrl(SERVER.baseUrl());
        super.onCreate();
    }
}
