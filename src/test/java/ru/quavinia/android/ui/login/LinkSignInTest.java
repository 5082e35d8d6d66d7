/*
 * Checks three ways of signing in with an auth key issued by the test server. One opens a mailed
 * /login link as a view intent, one reuses a spent key with QuickAuthActivity, and one delivers
 * the key in an install-referrer broadcast as JSON next to the login. The SignIn helpers start the
 * index screen and wait for whatever it starts next.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.QuickAuthActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;

/** Sign-in by a mailed one-time link, and by the key in the install referrer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LinkSignInTest {

    @Test
    public void mailedLoginLinkSignsIn() throws Exception {
        String login = SignIn.newUser();
        // The same path, "/app/", appears URL-encoded as back_to in the link below.
        String key = TestApp.SERVER.createAuthKey(login, "/app/");
        IndexActivity index = SignIn.startIndex(new Intent(Intent.ACTION_VIEW,
                Uri.parse(TestApp.SERVER.baseUrl() + "/login?auth_key=" + key + "&back_to=%2Fapp%2F")));

        // The index screen hands the link on to QuickAuthActivity rather than finishing the
        // sign-in itself. The test builds that screen from the recorded intent.
        Intent quick = SignIn.nextStarted(index);
        assertEquals(QuickAuthActivity.class.getName(), quick.getComponent().getClassName());
        QuickAuthActivity activity = Robolectric.buildActivity(QuickAuthActivity.class, quick).setup().get();

        Intent next = SignIn.nextStarted(activity);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // The stored login shows the key was exchanged for this account's session.
        assertEquals(login, AppPreferences.getInstance().getLogin());
    }

    @Test
    public void usedLoginLinkShowsTheServersMessageAndTheIndex() throws Exception {
        String key = TestApp.SERVER.createAuthKey(SignIn.newUser(), null);
        Intent quick = new Intent(RuntimeEnvironment.getApplication(), QuickAuthActivity.class).putExtra("token", key);
        // Runs the first exchange to the point where it starts its next screen, so the key is
        // spent before the second run.
        SignIn.nextStarted(Robolectric.buildActivity(QuickAuthActivity.class, quick).setup().get());

        // Same intent and same token, so the second exchange fails. The app goes back to the index
        // screen with the server's message as a toast.
        QuickAuthActivity again = Robolectric.buildActivity(QuickAuthActivity.class, quick).setup().get();
        Intent next = SignIn.nextStarted(again);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("The link is invalid or has expired", SignIn.toastText());
    }

    @Test
    public void installReferrerKeySignsInOnTheIndexScreen() throws Exception {
        String login = SignIn.newUser();
        String key = TestApp.SERVER.createAuthKey(login, null);
        // The broadcast is addressed to the app's own package. utm_content carries URL-encoded
        // JSON of the form {"login":"...","auth":"..."} next to a plain utm_source.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=partner&utm_content="
                        + Uri.encode("{\"login\":\"" + login + "\",\"auth\":\"" + key + "\"}")));
        // Idling lets the receiver handle the broadcast before the index screen is built.
        shadowOf(Looper.getMainLooper()).idle();

        IndexActivity index = SignIn.startIndex(null);
        Intent next = SignIn.nextStarted(index);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(login, AppPreferences.getInstance().getLogin());
        // The stored UTM key is cleared once the index screen has used it.
        assertEquals(null, AppPreferences.getInstance().getUtmAuthKey());
    }
}
