/*
 * Changes the account e-mail through EmailSettingsActivity and follows the confirmation link.
 * Until the link is opened, the screen shows the old address as current and the new one as
 * pending. Afterwards the new address is current and the pending line is gone. openLoaded opens a
 * fresh screen each time and waits for the expected current address, so each check reads data
 * loaded again from the server.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** Changing the e-mail; the new address waits for the mailed link, then replaces the old one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EmailSettingsTest {

    /**
     * Waits for an exact match, so it times out if the current address differs from the one given.
     */
    private static EmailSettingsActivity openLoaded(String email) {
        EmailSettingsActivity screen = SettingsTestSupport.open(EmailSettingsActivity.class);
        TextView current = screen.findViewById(R.id.current_email);
        VisitorsTestSupport.await("loaded", () -> email.equals(current.getText().toString()));
        return screen;
    }

    @Test
    public void newAddressWaitsForTheLinkThenReplacesTheOld() {
        String login = SettingsTestSupport.signIn();
        String email = login + "@mail.localhost";
        EmailSettingsActivity screen = openLoaded(email);
        ((EditText) screen.findViewById(R.id.email)).setText("new" + login + "@mail.localhost");
        // apply is run on the screen's content fragment, and the activity finishing marks the
        // save.
        SettingsTestSupport.apply(SettingsTestSupport.content(screen));
        VisitorsTestSupport.await("saved", screen::isFinishing);

        TextView pending = openLoaded(email).findViewById(R.id.new_email);
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertTrue(pending.getText().toString().contains("new" + login + "@mail.localhost"));

        String link = SettingsTestSupport.lastMail(login).body;
        IndexActivity index = SettingsTestSupport.open(IndexActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        VisitorsTestSupport.await("confirmed", () ->
                index.getString(R.string.new_email_message_success).equals(SettingsTestSupport.toastText()));
        // openLoaded with the new address only returns once the swap shows on the screen.
        assertEquals(View.GONE, openLoaded("new" + login + "@mail.localhost").findViewById(R.id.new_email).getVisibility());
    }
}
