package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/**
 * Job 92: e-mail notifications are saved and shown again. (The push half waits for the Firebase
 * instance id, which Play services never hand out under Robolectric.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NotificationSettingsTest {

    @Test
    public void emailChoicesAreSavedAndLoadedAgain() {
        SettingsTestSupport.signIn();
        NotificationSettingsActivity screen = SettingsTestSupport.open(NotificationSettingsActivity.class);
        CompoundButton email = screen.findViewById(R.id.email_switch);
        VisitorsTestSupport.await("loaded", email::isChecked);
        ((CompoundButton) screen.findViewById(R.id.email_settings_new_users)).setChecked(true);
        SettingsTestSupport.apply(SettingsTestSupport.content(screen));
        VisitorsTestSupport.await("saved", screen::isFinishing);
        assertEquals(screen.getString(R.string.settings_was_changed), SettingsTestSupport.toastText());

        NotificationSettingsActivity again = SettingsTestSupport.open(NotificationSettingsActivity.class);
        CompoundButton newUsers = again.findViewById(R.id.email_settings_new_users);
        VisitorsTestSupport.await("loaded again", newUsers::isChecked);
    }
}
