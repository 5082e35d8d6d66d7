/*
 * Covers the delete-account screen's two modes, each chosen on the type spinner through
 * openWithType. For full deletion the app only sends a mail; the test follows the mailed link into
 * IndexActivity, which must report success in a toast. Hiding from search is saved at once, and a
 * reopened screen must show a different label on the same button.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.DeleteAccountActivity;
import ru.quavinia.android.fragments.DeleteAccountFragment;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** Deleting my profile (confirmed by the mailed link) or hiding it from search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DeleteAccountTest {

    /** The delete screen with the given type chosen, after its settings have loaded. */
    private static DeleteAccountActivity openWithType(String type) {
        DeleteAccountActivity screen = SettingsTestSupport.open(DeleteAccountActivity.class);
        DeleteAccountFragment fragment = SettingsTestSupport.content(screen);
        TextView label = screen.findViewById(R.id.delete_from_search_button);
        // The label stays empty until the screen's settings load, so a non-empty label means the
        // spinner and its codes are ready.
        VisitorsTestSupport.await("loaded", () -> label.getText().length() > 0);
        ((Spinner) screen.findViewById(R.id.delete_type_spinner)).setSelection(java.util.Arrays.asList(fragment.getDeleteTypeCodes()).indexOf(type));
        // Idling delivers the selection to the screen before any button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void fullDeletionIsMailedAndTheLinkDeletes() {
        String login = SettingsTestSupport.signIn();
        DeleteAccountActivity screen = openWithType("full");
        screen.findViewById(R.id.delete_account_button).performClick();
        // The screen closes once the request is done, and the toast reports the instruction mail.
        VisitorsTestSupport.await("sent", screen::isFinishing);
        assertEquals(screen.getString(R.string.instruction_was_sent), SettingsTestSupport.toastText());

        // The body of the newest mail to this login serves as the confirmation link itself.
        String link = SettingsTestSupport.lastMail(login).body;
        assertTrue(link.contains("/confirm/delete/"));
        // An ACTION_VIEW intent for the link on IndexActivity plays the part of tapping it in a
        // mail app.
        IndexActivity index = SettingsTestSupport.open(IndexActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        VisitorsTestSupport.await("confirmed", () ->
                index.getString(R.string.page_delete_message_success).equals(SettingsTestSupport.toastText()));
    }

    @Test
    public void hidingFromSearchSavesTheSettingAndFlipsTheButton() {
        SettingsTestSupport.signIn();
        DeleteAccountActivity screen = openWithType("search");
        TextView button = screen.findViewById(R.id.delete_from_search_button);
        // The label before the click is kept so that the reopened screen can be compared with it.
        String before = button.getText().toString();
        button.performClick();
        VisitorsTestSupport.await("saved", () ->
                screen.getString(R.string.settings_was_changed).equals(SettingsTestSupport.toastText()));

        TextView again = openWithType("search").findViewById(R.id.delete_from_search_button);
        // Awaited because the reopened screen fills its label from the server.
        VisitorsTestSupport.await("flipped", () -> !before.equals(again.getText().toString()));
    }
}
