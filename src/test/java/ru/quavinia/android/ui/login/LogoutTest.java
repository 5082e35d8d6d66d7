/*
 * Covers two ways a session ends. The user confirms logout from the settings list, or the server
 * rejects the session of a deleted account when a screen loads. Both tests expect the index screen
 * to start next and AppPreferences to report no authorization afterwards.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.settings.SettingsFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

/** Logging out from the settings, and the forced logout of a rejected session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LogoutTest {

    @Test
    public void logoutFromTheSettingsEndsTheSessionAndOpensTheIndex() throws Exception {
        SignIn.logIn(SignIn.newUser());
        // SettingsFragment is hosted in a bare FragmentActivity. commitNow adds it synchronously,
        // and the idle after it runs any work it posted.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.settings_list);
        // measure(0, 0) passes UNSPECIFIED specs. The layout to 480x1600 then creates view
        // holders, without which findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The test treats the last row of the settings list as the logout entry, so it depends on
        // that row order.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog is shown through a posted transaction, which is why the looper
        // was idled before this tag lookup.
        QuestionDialog dialog = (QuestionDialog) host.getSupportFragmentManager().findFragmentByTag("logout_dialog_tag");
        dialog.getView().findViewById(R.id.ok).performClick();

        Intent next = SignIn.nextStarted(host);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppPreferences.getInstance().isAuthorized());
    }

    @Test
    public void rejectedSessionLogsOutWithTheServersMessage() throws Exception {
        String login = SignIn.newUser();
        SignIn.logIn(login);
        // The account is closed elsewhere, so the server rejects the session.
        TestApp.SERVER.deleteUser(login);
        // Building the form after the account is deleted is what makes the app run into the
        // rejected session, which the test then expects to end in a forced logout.
        ConfirmationFormActivity form = Robolectric.buildActivity(ConfirmationFormActivity.class).setup().get();

        Intent next = SignIn.nextStarted(form);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Please sign in again.", SignIn.toastText());
        assertFalse(AppPreferences.getInstance().isAuthorized());
    }
}
