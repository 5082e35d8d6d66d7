package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.vo.Auth;

/** Shared steps of the main-screen tests: a new user signed in as the login form does it. */
final class MainScreen {
    private static int n;

    private MainScreen() {
    }

    /** Creates a user on the stand-in server and signs in as a mailed login link does (login by auth key); returns the login. */
    static String signIn() {
        // A comet left running by an earlier test's session is stopped, as signing out does.
        if (Realplexer.isInitialized()) {
            Realplexer.getInstance(RuntimeEnvironment.getApplication()).forceStop();
        }
        String login = "navuser" + System.nanoTime() % 100000 + (++n);
        TestApp.SERVER.createUser(login, "secret1", "Anna", "g", "1995-05-05", 1001L);
        String key = TestApp.SERVER.createAuthKey(login, "/");
        CommandResponse<Auth> response = Injection.getLoginRepository().login(key, "/").blockingGet();
        assertNotNull(String.valueOf(response.getError()), response.getData());
        Application.getDataManager().saveAuth(response.getData());
        return login;
    }

    /** Opens the main screen on its menu tab, as the app does. */
    static NavigationActivity openMenu() {
        return Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), 4)).setup().get();
    }

    /** Runs the main looper, its clock going along with the real one, until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
