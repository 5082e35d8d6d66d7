/*
 * Checks that the profile name round-trips: a fresh user named "Anna" is renamed to "Maria" and
 * saved, and a reopened screen must show "Maria".
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** Editing the account data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileSettingsTest {

    /**
     * openName returns only once the field holds the expected name, so each call both waits for
     * the load and serves as the check.
     */
    private static EditText openName(String name) {
        ProfileSettingsActivity screen = SettingsTestSupport.open(ProfileSettingsActivity.class);
        EditText field = screen.findViewById(R.id.settings_name);
        VisitorsTestSupport.await("loaded", () -> name.equals(field.getText().toString()));
        return field;
    }

    @Test
    public void newNameIsSavedAndLoadedAgain() {
        SettingsTestSupport.signIn();
        EditText name = openName("Anna");
        name.setText("Maria");
        // The field's context is the hosting ProfileSettingsActivity, which is needed to reach its
        // content fragment and to watch it finish.
        ProfileSettingsActivity screen = (ProfileSettingsActivity) name.getContext();
        SettingsTestSupport.apply(SettingsTestSupport.content(screen));
        VisitorsTestSupport.await("saved", screen::isFinishing);
        assertEquals(screen.getString(R.string.settings_was_changed), SettingsTestSupport.toastText());

        // Reopening the screen, with no assertion of its own, is the check that the server kept
        // the new name.
        openName("Maria");
    }
}
