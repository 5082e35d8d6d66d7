package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.twentyfouropen.android.R;

/** Users on the stand-in back end, the app's own sign-in form, and bounded waits. */
public final class LiveSession {
    public static final String PASSWORD = "secret12";
    private static final AtomicInteger next = new AtomicInteger();

    private LiveSession() {
    }

    /** A new user with a finished sign-up form; returns the login. */
    public static String newUser(String name) {
        String login = name.toLowerCase() + System.nanoTime() % 1000000 + next.incrementAndGet();
        TestApp.SERVER.createUser(login, PASSWORD, name, "g", "1995-05-05", 1001);
        return login;
    }

    /** Signs in through the sign-in form; returns the intent the app opens next (NavigationActivity). */
    public static Intent signIn(String login) {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The system's connectivity broadcast, which the form waits for before it sends anything.
        index.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        index.findViewById(R.id.login_tab).performClick();
        ((EditText) index.findViewById(R.id.login_login)).setText(login);
        ((EditText) index.findViewById(R.id.login_password)).setText(PASSWORD);
        index.findViewById(R.id.submit_login).performClick();
        Intent[] next = new Intent[1];
        waitUntil("signed in", () -> (next[0] = shadowOf(index).getNextStartedActivity()) != null);
        assertEquals(NavigationActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Empties the app's database as signing out does (the database outlives one test). */
    public static void clearDatabase() {
        try {
            Executors.newSingleThreadExecutor().submit(() -> MyLoveDatabase
                    .getInstance(RuntimeEnvironment.getApplication()).deleteAllData()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 20 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting: " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
