/*
 * Signs in a fresh user, turns the search switch off and the incognito switch on, then saves. It
 * then reopens the privacy screen to check that the server hands back the new states.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** Hiding me from search and blurring my photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PrivacySettingsTest {

    @Test
    public void togglesAreSavedAndShownAgain() {
        SettingsTestSupport.signIn();
        PrivacySettingsActivity screen = SettingsTestSupport.open(PrivacySettingsActivity.class);
        CompoundButton search = screen.findViewById(R.id.is_search);
        // Waiting until the search switch shows checked means the loaded settings are in place
        // before the test changes them.
        VisitorsTestSupport.await("loaded", search::isChecked);
        search.setChecked(false);
        ((CompoundButton) screen.findViewById(R.id.incognito_mode)).setChecked(true);
        SettingsTestSupport.apply(SettingsTestSupport.content(screen));
        VisitorsTestSupport.await("saved", screen::isFinishing);
        assertEquals(screen.getString(R.string.settings_was_changed), SettingsTestSupport.toastText());

        // A new activity instance reads the settings back from the server. Waiting for incognito
        // to show checked proves the load has arrived before the search switch is read.
        PrivacySettingsActivity again = SettingsTestSupport.open(PrivacySettingsActivity.class);
        CompoundButton incognito = again.findViewById(R.id.incognito_mode);
        VisitorsTestSupport.await("loaded", incognito::isChecked);
        assertTrue(!((CompoundButton) again.findViewById(R.id.is_search)).isChecked());
    }
}
