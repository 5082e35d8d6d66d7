package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ru.quavinia.android.TestApp;
import ru.twentyfouropen.android.R;

/** Shared steps of the sign-in tests: waiting for the stand-in back end, and its accounts. */
final class SignIn {
    static final String PASSWORD = "secret1";
    private static int seq;

    private SignIn() {
    }

    /** Idles the main looper until the condition holds (the server answers on other threads). */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The text of the last toast (the app's toasts have their own view), or null. */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent nextStarted(Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The index screen as the system starts it; the system's sticky connectivity broadcast tells
     * its forms that the network is up.
     */
    static IndexActivity startIndex(Intent intent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    /** Signs in with login and password on the login tab, as a user does. */
    static void logIn(String login) throws Exception {
        IndexActivity index = startIndex(null);
        index.findViewById(R.id.login_tab).performClick();
        ((EditText) index.findViewById(R.id.login_login)).setText(login);
        ((EditText) index.findViewById(R.id.login_password)).setText(PASSWORD);
        index.findViewById(R.id.submit_login).performClick();
        nextStarted(index);
    }

    /** Signs up on the registration tab; returns the screen it opens next. */
    static Intent register(String email) throws Exception {
        IndexActivity index = startIndex(null);
        index.findViewById(R.id.registration_tab).performClick();
        ((EditText) index.findViewById(R.id.signup_name)).setText("Olga");
        ((EditText) index.findViewById(R.id.signup_email)).setText(email);
        index.findViewById(R.id.submit_registration).performClick();
        return nextStarted(index);
    }

    /** A new finished account on the server; returns its login. */
    static String newUser() {
        String login = "user" + (++seq) + System.nanoTime() % 100000;
        TestApp.SERVER.createUser(login, PASSWORD, "Anna", "g", "1990-05-01", 1001L);
        return login;
    }
}
