/*
 * Exercises password reset and deleted-account restore from the sign-in screen's login tab. The
 * test reads the mail the test server records in its outbox. The restore link from that mail is
 * opened on the index screen as a view intent, and the test expects success on the first use and
 * refusal on the second. fromLoginTab and requestRestore hold the steps the tests share.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.RestoreAccountActivity;
import ru.quavinia.android.activities.RestorePasswordActivity;
import stubserver.Mail;
import ru.twentyfouropen.android.R;

/** Password reset, restoring a deleted account, and the mailed link that confirms it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RestoreTest {

    /**
     * Scans the whole outbox and keeps the last match, so the most recent mail to that address
     * wins. It returns null when nothing matches, and callers read .body directly, so a missing
     * mail fails the test with a NullPointerException.
     */
    private static Mail lastMailTo(String email) {
        Mail found = null;
        for (Mail mail : TestApp.SERVER.outbox()) {
            if (email.equals(mail.to)) {
                found = mail;
            }
        }
        return found;
    }

    /** Taps a link on the sign-in screen's login tab and builds the screen it starts. */
    private static <T extends Activity> T fromLoginTab(int linkId, Class<T> screen) throws Exception {
        // With checkActivities on, starting an activity that the manifest does not declare throws,
        // so the link must lead to a real screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IndexActivity index = SignIn.startIndex(null);
        index.findViewById(R.id.login_tab).performClick();
        index.findViewById(linkId).performClick();
        Intent intent = SignIn.nextStarted(index);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Asks for the restore of a deleted account from the sign-in screen; returns the link mailed to its owner. */
    private static String requestRestore(String email) throws Exception {
        RestoreAccountActivity screen = fromLoginTab(R.id.login_restore_account, RestoreAccountActivity.class);
        ((EditText) screen.findViewById(R.id.input_email)).setText(email);
        screen.findViewById(R.id.restore).performClick();
        // Finishing is taken as the sign that the server accepted the request, and the toast
        // confirms which message was shown.
        SignIn.waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.restore_instruction_was_sent), SignIn.toastText());
        return lastMailTo(email).body;
    }

    @Test
    public void passwordResetMailsASignInLink() throws Exception {
        String login = SignIn.newUser();
        RestorePasswordActivity screen = fromLoginTab(R.id.login_restore_password, RestorePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.login)).setText(login);
        screen.findViewById(R.id.restore).performClick();

        SignIn.waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.changing_pass_instruction_was_sent), SignIn.toastText());
        // Accounts from newUser get no e-mail argument. The test relies on the server deriving the
        // address as login + "@mail.localhost".
        assertTrue(lastMailTo(login + "@mail.localhost").body.contains("/login?auth_key="));
    }

    @Test
    public void restoringADeletedAccountMailsAConfirmationLink() throws Exception {
        String login = SignIn.newUser();
        TestApp.SERVER.deleteUser(login);

        // The restore mail must carry a /confirm/restore/ link, unlike the /login?auth_key= link
        // of a password reset.
        assertTrue(requestRestore(login + "@mail.localhost").contains("/confirm/restore/"));
    }

    @Test
    public void mailedRestoreLinkConfirmsTheRestore() throws Exception {
        String login = SignIn.newUser();
        TestApp.SERVER.deleteUser(login);
        String link = requestRestore(login + "@mail.localhost");

        // Opens the mailed link the way a mail app would, as an ACTION_VIEW intent to the index
        // screen.
        IndexActivity index = SignIn.startIndex(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        SignIn.waitUntil(() -> index.getString(R.string.page_restore_message_succes).equals(SignIn.toastText()));
        // Without a session only the message is shown.
        assertNull(shadowOf(index).getNextStartedActivity());
        // The account is open again: its password signs in.
        SignIn.logIn(login);
    }

    @Test
    public void usedRestoreLinkIsRefused() throws Exception {
        String login = SignIn.newUser();
        TestApp.SERVER.deleteUser(login);
        // The same intent is opened twice. The first opening spends the link, so the second gets
        // the failure message.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(requestRestore(login + "@mail.localhost")));
        IndexActivity first = SignIn.startIndex(open);
        SignIn.waitUntil(() -> first.getString(R.string.page_restore_message_succes).equals(SignIn.toastText()));

        IndexActivity second = SignIn.startIndex(open);
        SignIn.waitUntil(() -> second.getString(R.string.page_restore_message_fail).equals(SignIn.toastText()));
    }
}
