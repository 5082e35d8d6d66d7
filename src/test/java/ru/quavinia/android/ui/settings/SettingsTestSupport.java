package ru.quavinia.android.ui.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;
import stubserver.Mail;

/** Shared steps of the settings and support tests. */
public final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    private static int seq;

    /** Signs in (by a mailed sign-in link's key, with the network up) as a new user living in city 1001. */
    public static String signIn() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String login = "set" + System.nanoTime() % 1_000_000_000L + "x" + (++seq);
        TestApp.SERVER.createUser(login, "secret1", "Anna", "g", "1990-05-10", 1001L);
        Request request = new Request(19);
        request.put("auth_key", TestApp.SERVER.createAuthKey(login, "/"));
        Application.getDataManager().saveAuth(VisitorsTestSupport.call(request));
        return login;
    }

    /** Starts the screen as the system would and idles until it has laid itself out. */
    public static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The fragment the host activity shows in R.id.content. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T content(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps the toolbar's apply (check) item of the fragment. */
    public static void apply(Fragment fragment) {
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.apply));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast (the app's toasts have their own view), or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** The last mail the server sent to the user, or null. */
    public static Mail lastMail(String login) {
        Mail found = null;
        for (Mail mail : TestApp.SERVER.outbox()) {
            if ((login + "@mail.localhost").equals(mail.to)) {
                found = mail;
            }
        }
        return found;
    }

    /** The activity the given one started next (waits for it). */
    public static Intent nextStarted(Activity activity) {
        VisitorsTestSupport.await("next activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
