/*
 * Runs the comet long poll against TestApp's server: a signed-in user opens NavigationActivity,
 * another user's message is sent through the server, and the test waits until it is in the
 * messages table and the messages counter reads 1. A second test checks that
 * RxReceivers.observeBroadcasts registers no receiver and reports no error for an observer
 * disposed before it subscribes. stop() runs around every test so no poll carries over.
 */
package ru.quavinia.android.comet;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.LiveSession;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.broadcast.RxReceivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RealplexerTest {
    /** The long poll outlives an activity (and a test): stopped as signing out stops it. */
    @Before
    @After
    public void stop() {
        if (Realplexer.instance != null) {
            Realplexer.instance.forceStop();
        }
    }

    /** A message another user sends reaches the signed-in app over the long poll. */
    @Test
    public void messageFromAnotherUserArrivesOverTheLongPoll() {
        LiveSession.clearDatabase();
        String me = LiveSession.newUser("Bob");
        String other = LiveSession.newUser("Alice");
        Intent next = LiveSession.signIn(me);
        Robolectric.buildActivity(NavigationActivity.class, next).setup();
        // The message is sent only once the poll is running, so its arrival has to come through
        // the poll.
        LiveSession.waitUntil("comet started", Realplexer::isRunning);

        TestApp.SERVER.sendMessage(other, me, "Hello over comet");

        LiveSession.waitUntil("message stored", () -> "Hello over comet".equals(
                single("SELECT text FROM messages WHERE contact = '" + other + "'")));
        // getString reads the count column as text, so the stored 1 compares as "1"; while no row
        // exists single returns null and the wait goes on.
        LiveSession.waitUntil("messages counter", () -> "1".equals(
                single("SELECT count FROM counters WHERE type = 'messages'")));
    }

    /** A connectivity subscriber that is gone before it subscribes leaves no receiver and raises no error. */
    @Test
    public void connectivityObserverDisposedBeforeSubscribingLeavesNoReceiver() {
        List<Throwable> errors = new ArrayList<>();
        // Errors Rx cannot deliver to a disposed observer go to this handler, so an empty list
        // means none were raised.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            int registered = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
            TestObserver<Intent> observer = new TestObserver<>();
            observer.dispose();
            RxReceivers.observeBroadcasts(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    RuntimeEnvironment.getApplication()).subscribe(observer);
            assertEquals(new ArrayList<Throwable>(), errors);
            // Compared with the count taken beforehand, so receivers registered elsewhere do not
            // affect the result.
            assertEquals(registered, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        } finally {
            // Removes the handler so later tests get Rx's default error handling.
            RxJavaPlugins.reset();
        }
    }

    private static String single(String sql) {
        try (Cursor cursor = MyLoveDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getOpenHelper().getReadableDatabase().query(sql)) {
            // Only the first column of the first row is read; an empty result gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
