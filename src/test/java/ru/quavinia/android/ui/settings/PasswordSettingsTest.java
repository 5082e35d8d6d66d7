/*
 * Runs the password settings screen against the test server, starting each test with a fresh user
 * signed in whose password is "secret1". submit fills the old and new password fields and taps
 * apply. One test follows the mailed confirmation link into IndexActivity, then signs in with the
 * new password on the login form. The other checks that a wrong old password leaves an error on
 * its field and keeps the screen open.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** Changing the password; the new one holds once the mailed link is opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PasswordSettingsTest {

    /**
     * Each call opens a new screen, so it has to come after signIn. It returns right after the
     * apply step and leaves all waiting to the caller.
     */
    private static PasswordSettingsActivity submit(String oldPassword, String newPassword) {
        PasswordSettingsActivity screen = SettingsTestSupport.open(PasswordSettingsActivity.class);
        ((EditText) screen.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.new_password)).setText(newPassword);
        SettingsTestSupport.apply(SettingsTestSupport.content(screen));
        return screen;
    }

    @Test
    public void changeIsMailedAndTheLinkSetsTheNewPassword() {
        String login = SettingsTestSupport.signIn();
        PasswordSettingsActivity screen = submit("secret1", "newsecret");
        // The screen finishes only once the save is accepted, so finishing is the sign that the
        // change went through.
        VisitorsTestSupport.await("saved", screen::isFinishing);
        assertEquals(screen.getString(R.string.instruction_was_sent), SettingsTestSupport.toastText());

        String link = SettingsTestSupport.lastMail(login).body;
        assertTrue(link.contains("/confirm/password/"));
        // Handing the link over as an ACTION_VIEW intent starts IndexActivity the way the system
        // would when the link is opened.
        IndexActivity index = SettingsTestSupport.open(IndexActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        VisitorsTestSupport.await("confirmed", () ->
                index.getString(R.string.new_password_message_success).equals(SettingsTestSupport.toastText()));
        // The new password signs in on the login form.
        IndexActivity form = SettingsTestSupport.open(IndexActivity.class);
        form.findViewById(R.id.login_tab).performClick();
        ((EditText) form.findViewById(R.id.login_login)).setText(login);
        ((EditText) form.findViewById(R.id.login_password)).setText("newsecret");
        form.findViewById(R.id.submit_login).performClick();
        // nextStarted waits until the form starts another activity, and that is taken as the
        // sign-in with "newsecret" succeeding; a refused sign-in would start nothing.
        SettingsTestSupport.nextStarted(form);
    }

    @Test
    public void wrongOldPasswordIsRefusedOnItsField() {
        SettingsTestSupport.signIn();
        PasswordSettingsActivity screen = submit("wrong", "newsecret");
        EditText old = screen.findViewById(R.id.old_password);
        // The refusal comes back asynchronously, so the test waits for the field's error before
        // comparing its text.
        VisitorsTestSupport.await("refused", () -> old.getError() != null);
        assertEquals("Wrong password", old.getError().toString());
        // A refused change must leave the screen open so the user can correct the old password.
        assertFalse(screen.isFinishing());
    }
}
