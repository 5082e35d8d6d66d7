package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.SnackbarContentLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.search.MainSearchFragment;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.quavinia.android.vo.Sympathy;
import ru.quavinia.android.vo.SympathyList;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import ru.twentyfouropen.android.R;

/** Shared steps of the sympathy tests. */
final class SympathyTestSupport {
    /** Age of the card users; the signed-in user's cards are narrowed to it so other tests' users stay out. */
    static final int CARD_AGE = 76;
    private static int counter;

    private SympathyTestSupport() {
    }

    /** A new man of CARD_AGE on the stand-in server; returns its login. */
    static String cardUser(String name) {
        return cardUser(name, CARD_AGE);
    }

    /** A new man of the given age on the stand-in server; returns its login. */
    static String cardUser(String name, int age) {
        String login = "y" + System.nanoTime() % 1_000_000_000L + "x" + (++counter);
        TestApp.SERVER.createUser(login, "secret1", name, "b", (2026 - age) + "-01-01", 0);
        return login;
    }

    /** Signs in as a new woman whose cards show men of CARD_AGE only. */
    static String signInForCards() {
        String me = VisitorsTestSupport.signIn("Olga");
        value(Application.getApiService().setSympathySettings(CARD_AGE, CARD_AGE, 0L, 0L, 0L, 0L, " ", "b"));
        return me;
    }

    /** The sympathy segment of the search tab, as a user opens it. */
    static SympathyFragment openCards() {
        return openCards(Robolectric.buildActivity(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup());
    }

    /** The sympathy segment of the search tab of a started main screen. */
    static SympathyFragment openCards(ActivityController<NavigationActivity> controller) {
        NavigationActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        MainSearchFragment main = VisitorsTestSupport.find(activity.getSupportFragmentManager(), MainSearchFragment.class);
        main.getView().findViewById(R.id.second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return VisitorsTestSupport.find(main.getChildFragmentManager(), SympathyFragment.class);
    }

    /** The logins in the strip of the cards screen, in order. */
    static List<String> strip(SympathyFragment fragment) {
        RecyclerView strip = fragment.getView().findViewById(R.id.users);
        List<String> logins = new ArrayList<>();
        for (SympathyUserAndPhotos user : ((UsersSympathyAdapter) strip.getAdapter()).getCurrentList()) {
            logins.add(user.getUser().getLogin());
        }
        return logins;
    }

    /** Clicks the action of the shown snackbar with the given message (fake time runs its show/hide animations). */
    static void snackbarAction(Activity activity, int message) {
        String text = activity.getString(message);
        AtomicReference<SnackbarContentLayout> found = new AtomicReference<>();
        VisitorsTestSupport.await("snackbar", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            found.set(snackbar(activity.getWindow().getDecorView(), text));
            return found.get() != null;
        });
        found.get().getActionView().performClick();
    }

    private static SnackbarContentLayout snackbar(View view, String text) {
        if (view instanceof SnackbarContentLayout
                && text.contentEquals(((SnackbarContentLayout) view).getMessageView().getText())) {
            return (SnackbarContentLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SnackbarContentLayout inner = snackbar(((ViewGroup) view).getChildAt(i), text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Waits for a LiveData answer of the app's service. */
    static <T> T value(LiveData<CommandResponse<T>> data) {
        AtomicReference<CommandResponse<T>> result = new AtomicReference<>();
        data.observeForever(result::set);
        VisitorsTestSupport.await("answer", () -> result.get() != null);
        return result.get().getData();
    }

    /** The logins of a list as the server answers the app's call (list-received / mutual / sent). */
    static List<String> logins(Call<? extends CommandResponse<? extends SympathyList<? extends Sympathy>>> call) {
        try {
            List<String> logins = new ArrayList<>();
            for (Sympathy s : call.execute().body().getData().getItems()) {
                logins.add(s.getLogin());
            }
            return logins;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
