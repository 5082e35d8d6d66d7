/*
 * Follows the way from the main screen into settings. It taps the settings entry on the tab opened
 * by openTab(4) and checks that SettingsActivity is started next. It then builds that activity
 * from the recorded intent and taps the privacy row, expecting PrivacySettingsActivity to be
 * started.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.visitors.VisitorsTestSupport;
import ru.twentyfouropen.android.R;

/** The settings menu, opened from the main menu, opens the chosen settings page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SettingsMenuTest {

    @Test
    public void menuOpensSettingsAndTheChosenPage() {
        SettingsTestSupport.signIn();
        ActivityController<NavigationActivity> main = VisitorsTestSupport.openTab(4);
        main.get().findViewById(R.id.settings).performClick();
        Intent settings = SettingsTestSupport.nextStarted(main.get());
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Robolectric only records started intents, so the test builds SettingsActivity itself and
        // idles the main looper so the list gets its rows.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.settings_list);
        // The menu must hold exactly five entries, so adding or removing one breaks this check.
        assertEquals(5, list.getAdapter().getItemCount());
        // row finds the list row by its visible text, here the privacy string.
        VisitorsTestSupport.row(list, screen.getString(R.string.privacy)).performClick();

        assertEquals(PrivacySettingsActivity.class.getName(),
                SettingsTestSupport.nextStarted(screen).getComponent().getClassName());
    }
}
