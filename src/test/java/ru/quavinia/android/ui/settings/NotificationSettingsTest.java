/*
 * Tests notification settings and push-token registration, with Firebase's instance-id replaced by
 * ShadowFirebaseInstanceId. The first test turns on e-mail and push options and saves them. It
 * waits until TestApp.SERVER holds the shadow's token for the user, then reopens the screen to see
 * the choices loaded back. The second signs in through the login form and waits for the same
 * registration. instrumentedPackages lets Robolectric apply the shadow to the
 * com.google.firebase.iid classes.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.fcm.ShadowFirebaseInstanceId;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** Push and e-mail notifications are saved and shown again, and a sign-in registers the push token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, shadows = ShadowFirebaseInstanceId.class,
        instrumentedPackages = "com.google.firebase.iid")
public class NotificationSettingsTest {

    @Test
    public void pushAndEmailChoicesAreSavedAndLoadedAgain() {
        String login = SettingsTestSupport.signIn();
        NotificationSettingsActivity screen = SettingsTestSupport.open(NotificationSettingsActivity.class);
        CompoundButton email = screen.findViewById(R.id.email_switch);
        // The e-mail switch turns on once the settings load, which serves as the loaded signal.
        VisitorsTestSupport.await("loaded", email::isChecked);
        ((CompoundButton) screen.findViewById(R.id.email_settings_new_users)).setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.push_switch)).setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.push_settings_new_gifts)).setChecked(true);
        SettingsTestSupport.apply(SettingsTestSupport.content(screen));
        VisitorsTestSupport.await("saved", screen::isFinishing);
        assertEquals(screen.getString(R.string.settings_was_changed), SettingsTestSupport.toastText());
        // The server's stored token for this login must equal the one the shadow hands out.
        VisitorsTestSupport.await("subscribed", () -> ShadowFirebaseInstanceId.token().equals(TestApp.SERVER.pushToken(login)));

        NotificationSettingsActivity again = SettingsTestSupport.open(NotificationSettingsActivity.class);
        CompoundButton newUsers = again.findViewById(R.id.email_settings_new_users);
        // Each option is awaited on the new screen because it is loaded from the server again.
        VisitorsTestSupport.await("loaded again", newUsers::isChecked);
        CompoundButton gifts = again.findViewById(R.id.push_settings_new_gifts);
        VisitorsTestSupport.await("push loaded again", gifts::isChecked);
    }

    @Test
    public void signingInRegistersThePushToken() {
        String login = "push" + System.nanoTime() % 1_000_000_000L;
        // Created directly, with city 1001, instead of through signIn, because this test signs in
        // with login and password.
        TestApp.SERVER.createUser(login, "secret1", "Anna", "g", "1990-05-10", 1001L);
        // A sticky broadcast also reaches receivers registered after it is sent, so the app sees a
        // connectivity change when it starts listening.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        IndexActivity index = SettingsTestSupport.open(IndexActivity.class);
        // The login tab is chosen first, before its fields and submit button are used.
        index.findViewById(R.id.login_tab).performClick();
        ((EditText) index.findViewById(R.id.login_login)).setText(login);
        ((EditText) index.findViewById(R.id.login_password)).setText("secret1");
        index.findViewById(R.id.submit_login).performClick();
        VisitorsTestSupport.await("registered", () -> ShadowFirebaseInstanceId.token().equals(TestApp.SERVER.pushToken(login)));
    }
}
