/*
 * Sends requests through both client paths of the app to the test server and checks what comes
 * back. Request-number calls go through MyLoveRequestManager to a Recorder, and run() pumps the
 * main looper until that listener has a result, a custom error or a failure. API-service calls
 * return LiveData, which call() observes until the first value arrives. Sessions come from
 * one-time keys and are stored in the shared DataManager. Switching users therefore means saving
 * another session bundle before the next call.
 */
package ru.quavinia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.vo.SympathyList;
import ru.quavinia.android.vo.SympathyReceive;
import ru.twentyfouropen.android.R;

/**
 * The request layer against the stand-in back end: DataDroid requests through MyLoveRequestManager
 * (envelope, result and error bundles on the main thread) and MyLoveService calls through
 * RetrofitClient (the action taken from the URL fragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RequestLayerTest {

    /** Remembers what reached a DefaultRequestListener and on which thread. */
    private static class Recorder extends DefaultRequestListener {
        /**
         * finished and customError hold the bundles of the two answers that end a wait; failure
         * holds a description of a data or connection error.
         */
        Bundle finished;
        Bundle customError;
        Thread thread;
        String failure;

        Recorder(Activity activity) {
            super(activity);
        }

        @Override
        public void onRequestFinished(Request request, Bundle data) {
            // The listener's default handling runs first, and only then are the thread and bundle
            // recorded.
            super.onRequestFinished(request, data);
            thread = Thread.currentThread();
            finished = data;
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            // The thread is recorded for error answers too, so either kind of answer can be
            // checked for where it was delivered.
            thread = Thread.currentThread();
            customError = resultData;
            super.onRequestCustomError(request, resultData);
        }

        @Override
        public void onRequestDataError(Request request) {
            failure = "data error";
            super.onRequestDataError(request);
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            failure = "connection error " + statusCode;
            super.onRequestConnectionError(request, statusCode);
        }

        /**
         * A data or connection error fails at once with its description as the message, instead of
         * waiting out the timeout; otherwise the wait ends when either kind of answer has arrived.
         */
        boolean done() {
            assertNull(failure, failure);
            return finished != null || customError != null;
        }
    }

    /**
     * Each pass runs the tasks queued on the main looper, which is where the answers are delivered
     * (see the thread check in the geo test). It then sleeps 10 ms so background network work can
     * progress, and it fails once 15 s have passed.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Recorder run(Activity activity, Request request) {
        // A new Recorder per request keeps answers from different requests apart.
        Recorder recorder = new Recorder(activity);
        MyLoveRequestManager.getInstance(activity).execute(request, recorder);
        await(recorder::done);
        return recorder;
    }

    private static <T> CommandResponse<T> call(LiveData<CommandResponse<T>> live) {
        AtomicReference<CommandResponse<T>> value = new AtomicReference<>();
        // observeForever needs no lifecycle owner, and the first value delivered ends the wait.
        live.observeForever(value::set);
        await(() -> value.get() != null);
        return value.get();
    }

    /** Signs in with a one-time key (request 19) and keeps the session as the app does. */
    private static Bundle signIn(Activity activity, String login) {
        // The bundle returned for request 19 is what saveAuth stores. Saving it again later makes
        // the following calls run as that user.
        Request request = new Request(19);
        request.put("auth_key", TestApp.SERVER.createAuthKey(login, null));
        Bundle session = run(activity, request).finished;
        assertNotNull(session);
        Application.getDataManager().saveAuth(session);
        return session;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void geoListComesBackOnTheMainThreadInTheAskedLanguage() {
        Request request = new Request(58);
        request.put("lang", "ru");
        request.put("region", "102");

        // Request 58 with lang "ru" and region "102"; the city ids and their names come back as
        // two parallel lists, and their order is compared too.
        Recorder recorder = run(activity(), request);

        assertNull(recorder.customError);
        // Checks that the answer was delivered on the main looper's thread, not the worker that
        // ran the request.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
        assertEquals(Arrays.asList("1003", "1005", "1004"),
                recorder.finished.getStringArrayList("city_ids_additional"));
        assertEquals(Arrays.asList("Подольск", "Мытищи", "Химки"),
                recorder.finished.getStringArrayList("city_names_additional"));
    }

    @Test
    public void errorEnvelopesReachTheListenerAsTheAppHandlesThem() {
        Activity activity = activity();

        // 9: a session the server does not know is rejected, the app forgets it and says why
        Application.getDataManager().saveAuth("no-such-muid", "no-such-session");
        // Request 253 is sent with a session the server does not know, so the answer comes back as
        // a custom error bundle.
        Recorder rejected = run(activity, new Request(253));
        assertEquals(9, rejected.customError.getInt("error_code"));
        String message = rejected.customError.getString("error_message");
        assertFalse(message == null || message.isEmpty());
        // Being logged out afterwards shows that the listener's default handling dropped the
        // stored session.
        assertFalse(Application.getDataManager().isLoggedIn());
        assertEquals(message, toastText());

        // 15: the server's message is shown as it is
        Request restore = new Request(17);
        restore.put("email_or_login", "nobody-" + System.nanoTime());
        Recorder unknown = run(activity, restore);
        assertEquals(15, unknown.customError.getInt("error_code"));
        // No "errors" entry is in this bundle, so the toast shows error_message exactly as the
        // server sent it.
        assertNull(unknown.customError.getString("errors"));
        assertEquals(unknown.customError.getString("error_message"), toastText());
    }

    private static String toastText() {
        // Reads the text view with id text in the latest toast's view, where the listener put the
        // message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void sympathySendAndRejectDifferOnlyInTheActionAndActDifferently() {
        Activity activity = activity();
        // The nanoTime suffix keeps logins unique on a server that keeps users between runs.
        String a = "reqa" + System.nanoTime();
        String b = "reqb" + System.nanoTime();
        TestApp.SERVER.createUser(a, "secret1", "Anna", "g", "1990-01-01", 1001);
        TestApp.SERVER.createUser(b, "secret2", "Boris", "b", "1990-01-01", 1001);
        // Both users are signed in first; the DataManager holds only the session saved last, so
        // each call below saves the needed session before it runs.
        Bundle sessionA = signIn(activity, a);
        Bundle sessionB = signIn(activity, b);

        Application.getDataManager().saveAuth(sessionA);
        // The reject call runs as user a and must succeed; its effect is then read as user b,
        // whose received list stays empty.
        assertNull(call(Application.getApiService().rejectSympathy(b, false, true)).getError());
        Application.getDataManager().saveAuth(sessionB);
        assertEquals(new ArrayList<String>(), receivedBy());

        Application.getDataManager().saveAuth(sessionA);
        // The send call with the same arguments puts a's login into b's received list.
        assertNull(call(Application.getApiService().sendSympathy(b, false, true)).getError());
        Application.getDataManager().saveAuth(sessionB);
        assertEquals(Arrays.asList(a), receivedBy());
    }

    /** The logins in the signed-in user's received sympathy list. */
    private static List<String> receivedBy() {
        try {
            // execute() is the synchronous form of the call, so it runs on the test thread and
            // needs no looper pumping; an IOException is turned into an assertion failure.
            CommandResponse<SympathyList<SympathyReceive>> response =
                    Application.getApiService().getReceivedSympathy(null).execute().body();
            assertNull(response.getError());
            List<String> logins = new ArrayList<>();
            for (SympathyReceive item : response.getResult().getItems()) {
                logins.add(item.getLogin());
            }
            return logins;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
