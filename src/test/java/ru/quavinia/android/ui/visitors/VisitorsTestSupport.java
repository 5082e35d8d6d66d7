package ru.quavinia.android.ui.visitors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;

/** Shared steps of the guests / favourites / blocked tests. */
public final class VisitorsTestSupport {
    private static int counter;

    private VisitorsTestSupport() {
    }

    /** A new account on the stand-in server; returns its login. */
    public static String newUser(String name, String sex) {
        String login = "u" + System.nanoTime() % 1_000_000_000L + "x" + (++counter);
        TestApp.SERVER.createUser(login, "secret1", name, sex, "1990-05-10", 0);
        return login;
    }

    /** Signs in as a new user the way a mailed sign-in link does (login#login-by-auth-key). */
    public static String signIn(String name) {
        String login = newUser(name, "g");
        Request request = new Request(19);
        request.put("auth_key", TestApp.SERVER.createAuthKey(login, "/"));
        Application.getDataManager().saveAuth(call(request));
        return login;
    }

    /** Runs one of the app's own requests and returns its result. */
    public static Bundle call(Request request) {
        AtomicReference<Bundle> result = new AtomicReference<>();
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new RequestManager.RequestListener() {
                    @Override
                    public void onRequestFinished(Request r, Bundle data) {
                        result.set(data);
                    }

                    @Override
                    public void onRequestConnectionError(Request r, int statusCode) {
                        throw new AssertionError(r + ": connection error " + statusCode);
                    }

                    @Override
                    public void onRequestDataError(Request r) {
                        throw new AssertionError(r + ": data error");
                    }

                    @Override
                    public void onRequestCustomError(Request r, Bundle data) {
                        throw new AssertionError(r + ": " + data);
                    }
                });
        await("request " + request.getRequestType(), () -> result.get() != null);
        return result.get();
    }

    /** The logins of my favourites (237) or blocked users (238), as the app reads them. */
    public static java.util.List<String> listed(int type) {
        java.util.List<String> logins = new java.util.ArrayList<>();
        java.util.ArrayList<android.os.Parcelable> users = call(new Request(type)).getParcelableArrayList("users");
        for (android.os.Parcelable user : users) {
            logins.add(((ru.quavinia.android.object.BaseUserInfo) user).getLogin());
        }
        return logins;
    }

    /** A request carrying a login (favourite / block changes). */
    public static Request withLogin(int type, String login) {
        Request request = new Request(type);
        request.put("login", login);
        return request;
    }

    /** The main screen on the given tab (1 = guests, 4 = menu). */
    public static ActivityController<NavigationActivity> openTab(int tab) {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), tab)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Points the app's API at a local port that nothing listens on, so its calls fail to connect. */
    public static void makeApiUnreachable() throws java.io.IOException {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        AppPreferences.getInstance().setAdminApiString("http://127.0.0.1:" + closed.getLocalPort());
    }

    /** Idles the main looper until the condition holds (network calls go to the stand-in server). */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first fragment of the given class anywhere under the manager. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Lays out the list and returns the row showing the text, or null. */
    public static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (contains(child, text)) {
                return child;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
